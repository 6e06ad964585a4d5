/*
 * Leaves the league with the given id for the account whose access token is stored. doInBackground
 * sends the token and id as query parameters to "league/leave-league", with an empty POST body. A
 * reply with "code" is thrown as a server error, and a "status" other than "ok" is thrown as a
 * failure with code 2000. The result is null on success or when the reply has neither key, and
 * otherwise the Exception that ended the call, after it is printed.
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

public class LeagueLeaveLeagueTask extends TaskBase<Void, Exception> {

	private Context mContext;
	private int mLeagueId;
	
	public LeagueLeaveLeagueTask(Context context, int id) {
		super(context.getResources());
		this.mContext = context;
		this.mLeagueId = id;
	}

	@Override
	protected Exception doInBackground(Void... params) {

		// Checked once before any work, so a cancel during the request is not seen here.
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
			parameters.add(new NameValuePair("id", Integer.toString(mLeagueId)));
			
			String response = Requests.sendApiRequest("league/leave-league", parameters, postparameters);
			// A reply that is not a JSON object makes this throw, and that JSONException becomes
			// the result.
			JSONObject jsonObject = new JSONObject(response);
			
			Log.i("RESPONSE", response);
			
			if (jsonObject != null) {
				if (jsonObject.has("code")) {
					Error error = JSONSerializable.deserialize(jsonObject, Error.class);
					if (error != null) {
						throw new EplApiException(error);
					} else {
						// A reply that cannot be read as an error is caught and returned below.
						throw new Exception("Invalid format");
					}
				} else if (jsonObject.has("status")) {
					String status = jsonObject.getString("status");
					// A non-ok status fails the leave, with "message" when the reply has one.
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
