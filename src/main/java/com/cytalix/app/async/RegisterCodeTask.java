/*
 * Confirms a registration code for a phone number through register/code. On success it stores the
 * returned access token securely, so that the other tasks can send it later. The reply is always
 * parsed as a Status. A non-ok status becomes an exception whose message joins all of the server's
 * error texts. An ok status must carry "access-token". doInBackground returns null on success or
 * the caught exception.
 */
package com.cytalix.app.async;

import android.content.Context;

import com.cytalix.app.R;
import com.cytalix.app.SplashScreen;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RegisterCodeTask extends TaskBase<Void, Exception> {
    private String mCode;
    private String mPhone;
    private Context mContext;

    private com.cytalix.app.components.api.Status mStatus;
    private static String message;

    public com.cytalix.app.components.api.Status getValidationStatus() {
        return mStatus;
    }

    public static String getMessage() {
        return message;
    }

    public String getCode() {
        return mCode;
    }

    public RegisterCodeTask(Context context, String code, String phone) {
        super(context.getResources());
        this.mContext = context;
        this.mCode = code;
        this.mPhone = phone;
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        // A task that is already cancelled reports cancellation and sends nothing.
        if (this.isCancelled())
            return new Exception(this.mResources.getString(R.string.task_cancelled));
        try {
            publishProgress(this.mResources.getString(R.string.task_working));

            List<NameValuePair> get_parameters = new ArrayList<NameValuePair>();
            List<NameValuePair> post_parameters = new ArrayList<NameValuePair>();

            post_parameters.add(new NameValuePair("code", this.mCode));
            post_parameters.add(new NameValuePair("phone", this.mPhone));
            // The device registration id goes in the query string as udid, while code and phone go
            // in the POST body.
            get_parameters.add(new NameValuePair("udid", SplashScreen.getRegistrationId(this.mContext)));

            String response = Requests.sendApiRequest("register/code", get_parameters, post_parameters);

            JSONObject obj = new JSONObject(response);
            if (obj != null) {
                // The Status is stored before it is checked, so getValidationStatus exposes the
                // server's errors even when the task fails.
                this.mStatus = JSONSerializable.deserialize(obj,
                        com.cytalix.app.components.api.Status.class);
                if (!"ok".equals(this.mStatus.getStatus())) {
                    if (this.mStatus.getErrors() == null) {
                        // A non-ok reply with no errors map fails with the app's generic
                        // unknown-error text.
                        throw new Exception(this.mContext.getString(R.string.unknown_error));
                    }
                    // Error texts are joined with newlines in the order the errors map yields its
                    // keys. For example, two errors "Invalid" and "Expired" give
                    // "Invalid\nExpired", or the reverse order.
                    String key = "";
                    String[] errorsArray = this.mStatus.getErrors().keySet().toArray(new String[0]);
                    for (int k = 0; k < errorsArray.length; k++) {
                        if (k != 0) key += "\n";
                        key += this.mStatus.getErrors().get(errorsArray[k]);
                    }
                    throw new Exception(key);
                } else {
                    // If an ok reply has no "access-token", getString throws. The token is then
                    // not stored and the task fails.
                    String access_token = obj.getString("access-token");
                    PublicSettings.setSecurePreferenseString("access_token", access_token, this.mContext);
                }
            }

            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return ex;
        }
    }
}
