/*
 * Deletes a league on the server in the background, using the id given to the constructor.
 * doInBackground sends the stored access token and the id as query parameters to
 * "league/delete-league", with an empty POST body. A reply with a "code" key is a server error,
 * and a "status" other than "ok" is a failure. It returns null when the delete succeeded or when
 * the reply has neither key, and otherwise the Exception that stopped it.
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
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LeagueDeleteLeagueTask extends TaskBase<Void, Exception> {

	private Context mContext;
	private int mLeagueId;

	public LeagueDeleteLeagueTask(Context context, int id) {
		super(context.getResources());
		this.mContext = context;
		this.mLeagueId = id;
	}

	@Override
	protected Exception doInBackground(Void... params) {

		if (isCancelled()) {
			return new Exception(mResources.getString(R.string.task_cancelled));
		}

		Exception e = null;

		try {

			publishProgress(mResources.getString(R.string.task_working));

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			List<NameValuePair> postparameters = new ArrayList<NameValuePair>();
			
			String access_token = PublicSettings.getSecurePreferenseString("access_token", mContext);
			parameters.add(new NameValuePair("access-token", access_token));
			// The id travels in the query, so postparameters stays empty.
			parameters.add(new NameValuePair("id", Integer.toString(mLeagueId)));
			
			String response = Requests.sendApiRequest("league/delete-league", parameters, postparameters);
			JSONObject jsonObject = new JSONObject(response);
			
			Log.i("RESPONSE", response);
			
			if (jsonObject != null) {
				// "code" is checked first, so a reply with both "code" and "status" is treated as
				// an error.
				if (jsonObject.has("code")) {
					Error error = JSONSerializable.deserialize(jsonObject, Error.class);
					if (error != null) {
						throw new EplApiException(error);
					} else {
						throw new Exception("Invalid format");
					}
				} else if (jsonObject.has("status")) {
					String status = jsonObject.getString("status");
					// A non-ok status with no "message" is thrown with the status text instead.
					if (!"ok".equals(status)) {
						if (jsonObject.has("message")) {
							String message = jsonObject.getString("message");
							throw new EplException(2000, message);
						}
						throw new EplException(2000, status);
					}
				}
			}
		} catch (Exception failure) {
			failure.printStackTrace();
			e = failure;
		}

		return e;
	}
}
