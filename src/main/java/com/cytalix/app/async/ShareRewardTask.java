package com.cytalix.app.async;

import android.content.Context;
import android.util.Log;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EplApiException;
import com.cytalix.app.components.EplException;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Used for claiming the share reward for the current logged user.
 * 
 */
public class ShareRewardTask extends TaskBase<Void, Exception> {

	/**
	 * Holds the context used to read the stored access token.
	 */
	private Context mContext;

	/**
	 * Constructor of the task.
	 * 
	 * @param context
	 *            The context the task is running in, through which it can access the current theme, UI, etc.
	 */
	public ShareRewardTask(Context context) {
		super(context.getResources());
		mContext = context;
	}

	/**
	 * Code that should run on a non-UI thread.
	 * 
	 * @param params
	 *            The parameters of the task.
	 */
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
				List<NameValuePair> postparameters = new ArrayList<NameValuePair>();

				String access_token = PublicSettings.getSecurePreferenseString("access_token", mContext);

				parameters.add(new NameValuePair("access-token", access_token));

				String response;
				response = Requests.sendApiRequest("share/reward", parameters, postparameters);

				JSONObject json = new JSONObject(response);
				Log.i("RESPONSE", response);
				if (json != null) {

					// An error body carries "code"; it is turned into an EplApiException, or a
					// plain Exception if it cannot be parsed.
					if (json.has("code")) {
						com.cytalix.app.components.api.Error err = JSONSerializable.deserialize(json,
								com.cytalix.app.components.api.Error.class);
						if (err != null) {
							throw new EplApiException(err);
						} else {
							throw new Exception("Invalid format");
						}
					} else if (json.has("status")) {
						String status = json.getString("status");
						if (!"ok".equals(status)) {
							// A failed status is reported with its message, or with the status
							// itself when no message is given.
							if (json.has("message")) {
								String message = json.getString("message");
								throw new EplException(2000, message);
							} else {
								throw new EplException(2000, status);
							}
						}
					}
				}
			} catch (Exception ex) {
				exception = ex;
				ex.printStackTrace();
			}
		}
		return exception;
	}
}
