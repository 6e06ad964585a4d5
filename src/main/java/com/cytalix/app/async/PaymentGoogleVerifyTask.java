/*
 * Sends a Google Play purchase's data and signature to the server's payment/google-verify
 * endpoint. doInBackground reads the stored access token, posts the request and then branches on
 * the reply. A "code" key becomes an API exception. An "ok" status records whether the payment was
 * approved and the returned balance; when approved, that balance is also written to the shared
 * client's team status. The billing service is then asked to consume the purchase by its token.
 * Failures are returned rather than thrown, so the caller checks the result first and only then
 * reads isApproved and getBalance.
 */
package com.cytalix.app.async;

import android.content.Context;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.EplApiException;
import com.cytalix.app.components.EplException;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.Error;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PaymentGoogleVerifyTask extends TaskBase<Void, Exception> {
    private boolean mApproved;
    private Context mContext;

    private String mData;
    private final String mSignature;
    IInAppBillingService mService;

    private double mBalance;
    private com.cytalix.app.components.api.Status mStatus;
    private static String message;

    public com.cytalix.app.components.api.Status getValidationStatus() {
        return mStatus;
    }

    public boolean isApproved() {
        return mApproved;
    }

    public double getBalance() {
        return mBalance;
    }

    public static String getMessage() {
        return message;
    }

    /**
     * data is expected to be purchase JSON holding a "purchaseToken" field, and service is used
     * only after an "ok" reply.
     */
    public PaymentGoogleVerifyTask(Context context, String data, String signature, IInAppBillingService service) {
        super(context.getResources());
        this.mContext = context;
        this.mData = data;
        this.mSignature = signature;
        this.mService = service;
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        // A task that is already cancelled returns a cancellation exception and sends nothing.
        if (this.isCancelled())
            return new Exception(this.mResources.getString(R.string.task_cancelled));
        try {
            publishProgress(this.mResources.getString(R.string.task_working));

            List<NameValuePair> get_parameters = new ArrayList<NameValuePair>();
            List<NameValuePair> post_parameters = new ArrayList<NameValuePair>();
            // The access token goes in the query string, while data and signature go in the POST
            // body.
            String access_token = PublicSettings.getSecurePreferenseString("access_token", this.mContext);
            get_parameters.add(new NameValuePair("access-token", access_token));
            post_parameters.add(new NameValuePair("data", this.mData));
            post_parameters.add(new NameValuePair("signature", this.mSignature));
            String response = Requests.sendApiRequest("payment/google-verify", get_parameters, post_parameters);

            JSONObject obj = new JSONObject(response);
            Log.i("RESPONSE", response);

            if (obj != null) {
                // An error reply is recognised by its "code" key. If that reply cannot be read as
                // an Error, a generic format error is raised instead.
                if (obj.has("code")) {
                    Error error = JSONSerializable.deserialize(obj, Error.class);
                    if (error != null) {
                        throw new EplApiException(error);
                    } else {
                        throw new UnknownError("Invalid format");
                    }
                } else if (obj.has("status")) {
                    String status = obj.getString("status");
                    if ("ok".equals(status)) {
                        // approved is read as an integer, so only 1 counts as approved. A value
                        // such as 0 leaves mApproved false, but the balance is still stored.
                        this.mApproved = obj.getInt("approved") == 1;
                        this.mBalance = obj.getDouble("balance");
                        if (this.mApproved)
                            CytaLixClient.getInstance(this.mContext).getTeamStatus().setBalance(mBalance);
                        // consume the purchased item
                        try {
                            // Consumption runs whether or not the payment was approved. Its own
                            // catch means a bad purchase JSON or a failed billing call is only
                            // logged and never becomes the task's result. The result code from
                            // consumePurchase is only logged.
                            JSONObject jo = new JSONObject(mData);
                            String sku = jo.getString("purchaseToken");
                            Log.d("CONSUME", "token: " + sku);
                            int result = mService.consumePurchase(3, mContext.getPackageName(), jo.getString("purchaseToken"));
                            Log.d("CONSUME", "result: " + result);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (obj.has("message")) {
                        String message = obj.getString("message");
                        throw new EplException(2000, message);
                    }
                }
            }

            // null tells the caller the request succeeded.
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return ex;
        }
    }
}
