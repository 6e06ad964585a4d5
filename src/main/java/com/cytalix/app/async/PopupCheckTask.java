/*
 * Asks popup/check whether there is a popup for the user and keeps the parsed Popup for the
 * caller. Only the stored access token is sent, using the two-argument request method. A reply
 * with a "code" key is an API error. Any other object, even one carrying a status field, is parsed
 * as a Popup. doInBackground returns null on success or the exception it caught.
 */
package com.cytalix.app.async;

import android.content.Context;
import android.util.Log;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EplApiException;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.Error;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.widgets.Popup;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PopupCheckTask extends TaskBase<Void, Exception> {
    private Context mContext;

    private Popup mPopup;
    private static String message;

    public Popup getPopup() {
        return mPopup;
    }

    public static String getMessage() {
        return message;
    }

    public PopupCheckTask(Context context) {
        super(context.getResources());
        this.mContext = context;
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        // A cancelled task skips the request and returns a cancellation exception.
        if (this.isCancelled())
            return new Exception(this.mResources.getString(R.string.task_cancelled));
        try {
            publishProgress(this.mResources.getString(R.string.task_working));

            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            String access_token = PublicSettings.getSecurePreferenseString("access_token", this.mContext);
            parameters.add(new NameValuePair("access-token", access_token));
            // No POST list is passed here, so the token travels as the only parameter.
            String response = Requests.sendApiRequest("popup/check", parameters);
            JSONObject obj = new JSONObject(response);
            Log.i("RESPONSE", response);

            if (obj != null) {
                if (obj.has("code")) {
                    Error error = JSONSerializable.deserialize(obj, Error.class);
                    if (error != null) {
                        throw new EplApiException(error);
                    } else {
                        // A "code" reply that cannot be read as an Error fails with a generic
                        // format message.
                        throw new Exception("Invalid format");
                    }
                } else {
                    // Every reply without "code" lands here, so a successful task may still hold a
                    // popup whose fields are empty.
                    mPopup = JSONSerializable.deserialize(obj, Popup.class);
                }
            }

            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return ex;
        }
    }

    void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);
        fileOrDirectory.delete();
    }
}
