/*
 * Fetches one page of the team's payment history from payment/history and keeps the parsed result
 * for the caller. The request carries the stored access token, an optional page number and the
 * saved interface language, which defaults to "en". A reply is read in one of three ways. A "code"
 * key is an API error, and a "status" key is a result flag that fails unless it is "ok". Any other
 * object is parsed as the history. doInBackground returns null on success or the exception it
 * caught.
 */
package com.cytalix.app.async;

import android.content.Context;
import android.util.Log;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EplApiException;
import com.cytalix.app.components.EplException;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.Error;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.balance.PaymentHistory;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PaymentHistoryTask extends TaskBase<Void, Exception> {
    private Context mContext;

    private PaymentHistory mPaymentHistory;
    private Integer mPage;

    public PaymentHistory getPaymentHistory() {
        return mPaymentHistory;
    }

    /**
     * A null page leaves out the page parameter, so the server chooses which page to send.
     */
    public PaymentHistoryTask(Context context, Integer page) {
        super(context.getResources());
        this.mContext = context;
        this.mPage = page;
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        // A task that is already cancelled reports cancellation before any request is made.
        if (this.isCancelled())
            return new Exception(this.mResources.getString(R.string.task_cancelled));
        try {
            publishProgress(this.mResources.getString(R.string.task_working));

            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            // The POST list stays empty. It is passed only so that the three-argument request
            // method is used.
            List<NameValuePair> postparameters = new ArrayList<NameValuePair>();

            String access_token = PublicSettings.getSecurePreferenseString("access_token", this.mContext);
            parameters.add(new NameValuePair("access-token", access_token));
            if (this.mPage != null) {
                parameters.add(new NameValuePair("page", Integer.toString(this.mPage)));
            }
            // The language comes from shared preferences, so changing the app language changes the
            // history text on the next request.
            parameters.add(new NameValuePair("language", PublicSettings.getSharedPreferenseString("curr_language", "en", this.mContext)));


            String response = Requests.sendApiRequest("payment/history", parameters, postparameters);
            JSONObject obj = new JSONObject(response);
            Log.i("RESPONSE", response);

            if (obj != null) {
                if (obj.has("code")) {
                    Error error = JSONSerializable.deserialize(obj, Error.class);
                    if (error != null) {
                        throw new EplApiException(error);
                    } else {
                        throw new Exception("Invalid format");
                    }
                } else if (obj.has("status")) {
                    String status = obj.getString("status");
                    // A status of "ok" leaves mPaymentHistory null while still returning null.
                    // Callers have to null-check the getter.
                    if (!"ok".equals(status)) {
                        // For example, {"status":"fail"} fails with "fail" as its message, while
                        // {"status":"fail","message":"x"} fails with "x". Both use code 2000.
                        if (obj.has("message")) {
                            String message = obj.getString("message");
                            throw new EplException(2000, message);
                        }
                        throw new EplException(2000, status);
                    }
                } else {
                    this.mPaymentHistory = JSONSerializable.deserialize(obj, PaymentHistory.class);
                }
            }

            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            // The caught exception is returned as the task's result, so the caller must check it
            // before calling getPaymentHistory.
            return ex;
        }
    }
}
