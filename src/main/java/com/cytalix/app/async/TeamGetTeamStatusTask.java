/*
 * Loads the logged-in user's team status from "team/status", sending the stored access token as a
 * GET parameter and null as the POST list. The request is tried at most twice: any exception from
 * the first call triggers one identical retry, and an exception from the retry goes to the outer
 * catch and is returned. A body without "code" is deserialized into a TeamStatus for
 * getTeamStatus.
 */
package com.cytalix.app.async;

import android.content.Context;
import android.util.Log;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EplApiException;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.team.TeamStatus;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TeamGetTeamStatusTask extends TaskBase<Void, Exception> {

	private Context mContext;
	private TeamStatus mTeamStatus;

	public TeamStatus getTeamStatus() {
		return mTeamStatus;
	}

	public TeamGetTeamStatusTask(Context context) {
		super(context.getResources());
		mContext = context;
	}

	@Override
	protected Exception doInBackground(Void... params) {
		Exception exception = null;

		if (this.isCancelled()) {
			exception = new Exception(mResources.getString(R.string.task_cancelled));
		} else {

			try {

				this.publishProgress(mResources.getString(R.string.task_working));

				List<NameValuePair> parameters = new ArrayList<NameValuePair>();

				String access_token = PublicSettings.getSecurePreferenseString("access_token", mContext);

				parameters.add(new NameValuePair("access-token", access_token));

				String response;

				// Retry once if the first request fails
				try {
					response = Requests.sendApiRequest("team/status", parameters, null);
				} catch (Exception ex) {
					// The first attempt's exception is discarded; only a failure of this second
					// attempt reaches the caller.
					response = Requests.sendApiRequest("team/status", parameters, null);
				}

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
						// mTeamStatus is assigned only here, so it stays null after any error.
						mTeamStatus = JSONSerializable.deserialize(json, TeamStatus.class);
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
