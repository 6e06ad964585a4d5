/*
 * Creates a new team through register/create-team. It posts the name, phone, country, password and
 * chosen player ids, plus the install referrer's campaign values when they were saved. The reply
 * is parsed as a Status. A non-ok status fails with the joined error texts. An ok status returns
 * the phone and a "left" count and saves the team name locally. After a successful reply the saved
 * referrer is cleared. doInBackground returns null on success or the caught exception.
 */
package com.cytalix.app.async;

import android.content.Context;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RegisterCreateTeamTask extends TaskBase<Void, Exception> {
    private String mName;
    private String mPhone;
    private String mCountry;
    private String mPassword;
    private int[] mPlayers;
    private Context mContext;

    private int mLeft;
    private com.cytalix.app.components.api.Status mStatus;
    private static String message;

    public String getPhone() {
        return mPhone;
    }

    public int getLeft() {
        return mLeft;
    }

    public String getName() {
        return mName;
    }

    public com.cytalix.app.components.api.Status getValidationStatus() {
        return mStatus;
    }

    public static String getMessage() {
        return message;
    }

    /**
     * players holds the chosen player ids. Each one is sent as a repeated "players[]" field.
     */
    public RegisterCreateTeamTask(Context context, String name, String phone, String country, String password, int[] players) {
        super(context.getResources());
        this.mContext = context;
        this.mName = name;
        this.mPhone = phone;
        this.mCountry = country;
        this.mPassword = password;
        this.mPlayers = players;
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        // A task that is already cancelled returns a cancellation exception before building any
        // request.
        if (this.isCancelled())
            return new Exception(this.mResources.getString(R.string.task_cancelled));
        try {
            publishProgress(this.mResources.getString(R.string.task_working));

            List<NameValuePair> get_parameters = new ArrayList<NameValuePair>();
            List<NameValuePair> post_parameters = new ArrayList<NameValuePair>();

            post_parameters.add(new NameValuePair("name", this.mName));
            post_parameters.add(new NameValuePair("phone", this.mPhone));
            post_parameters.add(new NameValuePair("country", this.mCountry));
            post_parameters.add(new NameValuePair("password", this.mPassword));
            // pass the install referrer's utm values along, if present
            String referrer = PublicSettings.getSharedPreferenseString("install_referrer", this.mContext.getApplicationContext());
            // The referrer is read as a query string: it is split on "&", each piece is split on
            // "=", and both sides are URL-decoded. For example, "utm_source=a&utm_medium=b" sends
            // media_source=a and campaign=b. A missing key sends a null value.
            if (referrer != null) {
                try {
                    String[] referrers = referrer.split("&");
                    HashMap<String, String> values = new HashMap<String, String>();
                    for (String referrerValue : referrers) {
                        String[] keyValue = referrerValue.split("=");
                        values.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
                    }
                    post_parameters.add(new NameValuePair("media_source", values.get("utm_source")));
                    post_parameters.add(new NameValuePair("campaign", values.get("utm_medium")));
                } catch (Exception ex) {
                }
            }
            // An empty players array sends no "players[]" fields.
            for (int k = 0; k < this.mPlayers.length; k++) {
                post_parameters.add(new NameValuePair("players[]", Integer.toString(this.mPlayers[k])));
            }

            String response = Requests.sendApiRequest("register/create-team", get_parameters, post_parameters);

            JSONObject obj = new JSONObject(response);
            if (obj != null) {
                // The Status is kept before the check, so a caller can show field errors from
                // getValidationStatus after a failure.
                this.mStatus = JSONSerializable.deserialize(obj,
                        com.cytalix.app.components.api.Status.class);
                if (!"ok".equals(this.mStatus.getStatus())) {
                    if (this.mStatus.getErrors() == null) {
                        throw new Exception(this.mContext.getString(R.string.unknown_error));
                    }
                    String key = "";
                    String[] errorsArray = this.mStatus.getErrors().keySet().toArray(new String[0]);
                    // Error texts are joined with newlines, in the order the errors map yields its
                    // keys.
                    for (int k = 0; k < errorsArray.length; k++) {
                        if (k != 0) key += "\n";
                        key += this.mStatus.getErrors().get(errorsArray[k]);
                    }
                    throw new Exception(key);
                } else {
                    // On success, the phone in the reply replaces the one that was sent, and
                    // "left" is stored for getLeft. A missing key throws, and the task fails.
                    this.mPhone = obj.getString("phone");
                    this.mLeft = obj.getInt("left");
                    PublicSettings.setSharedPreferenseString("team_name", this.mName, this.mContext);
                }
            }

            // This line is reached only when no exception was thrown above, so a failed
            // registration keeps the referrer for the next attempt. A failure to clear it is
            // ignored.
            try {
                PublicSettings.setSharedPreferenseString("install_referrer", null, this.mContext.getApplicationContext());
            } catch (Exception ex) {
            }

            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            // The caught exception becomes the task's result, and the getters keep whatever was
            // set before the failure.
            return ex;
        }
    }
}
