/*
 * Posts an empty POST list to "team/transfer-approve", with the stored access token as a GET
 * parameter. Unless the body carries "code", it records the "status" string and the optional
 * "message" for getStrStatus and getMessage. A status other than "ok" is not thrown, so callers
 * must inspect getStrStatus even when doInBackground returns null.
 */
package com.cytalix.app.async;

import android.content.Context;
import android.util.Log;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EplApiException;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Used for approving the pending transfers of the current logged user.
 * 
 */
public class TeamTransfersApproveTask extends TaskBase<Void, Exception> {

	private Context mContext;

	/**
	 * Stays null when the response has no "message" key or an error occurred.
	 */
	private String mMessage;
	/**
	 * Holds the raw status text exactly as the server sent it, without comparing it to "ok".
	 */
	private String mStrStatus;

	public TeamTransfersApproveTask(Context context) {
		super(context.getResources());
		mContext = context;
	}

	public String getMessage() {
		return mMessage;
	}

	public String getStrStatus() {
		return mStrStatus;
	}

	@Override
	protected Exception doInBackground(Void... params) {
		Exception exception = null;

		if (this.isCancelled()) {
			// Set the exception with predefined message.
			exception = new Exception(mResources.getString(R.string.task_cancelled));
		} else {

			try {

				this.publishProgress(mResources.getString(R.string.task_working));

				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				List<NameValuePair> post_parameters = new ArrayList<NameValuePair>();

				String access_token = PublicSettings.getSecurePreferenseString("access_token", mContext);

				parameters.add(new NameValuePair("access-token", access_token));

				String response;
				response = Requests.sendApiRequest("team/transfer-approve", parameters, post_parameters);

				JSONObject json = new JSONObject(response);
				Log.i("RESPONSE", response);
				if (json != null) {

					// A "code" key marks an error body; it becomes an EplApiException, or "Invalid
					// format" when it cannot be deserialized.
					if (json.has("code")) {
						com.cytalix.app.components.api.Error err = JSONSerializable.deserialize(json,
								com.cytalix.app.components.api.Error.class);
						if (err != null) {
							throw new EplApiException(err);
						} else {
							throw new Exception("Invalid format");
						}
					} else {

						// getString throws if "status" is missing, so a body with neither "code"
						// nor "status" is returned as an exception and leaves mMessage unset.
						mStrStatus = json.getString("status");

						if (json.has("message")) {
							mMessage = json.getString("message");
						}
					}
				}
			} catch (Exception ex) {
				exception = ex;
				ex.printStackTrace();
			}
		}
		// A null result means the response was parsed, not that the approval succeeded.
		return exception;
	}
}
