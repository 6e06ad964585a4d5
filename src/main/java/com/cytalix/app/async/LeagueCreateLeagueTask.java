/*
 * Creates a league on the server in the background. The constructor stores the name and starting
 * gameweek, and doInBackground posts them, with the stored access token, to
 * "league/create-league". The new league's id is kept for getLeagueId. doInBackground returns null
 * on success and otherwise the Exception that stopped it, so callers should read the id only after
 * a null result. A reply with "code" is a server error, a "status" other than "ok" is a failure,
 * and "ok" carries the id.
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

public class LeagueCreateLeagueTask extends TaskBase<Void, Exception> {

	/**
	 * Kept so the access token can be read from preferences when the task runs.
	 */
	private Context mContext;
	private String mName;
	private int mStartGameweek;
	
	// outputs
	private int mLeagueId;

	/**
	 * Stays 0 unless the reply had status "ok"; a reply with neither "code" nor "status" also
	 * leaves it 0 while returning null.
	 */
	public int getLeagueId() {
		return mLeagueId;
	}
	
	public LeagueCreateLeagueTask(Context context, String name, int start_gameweek) {
		super(context.getResources());
		this.mContext = context;
		this.mName = name;
		this.mStartGameweek = start_gameweek;
	}

	/**
	 * Every exception thrown below becomes the return value instead of propagating, including a
	 * JSON parse error and a missing "id".
	 */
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
			
			// The token goes in the query parameters, while the league fields go in the POST body.
			String access_token = PublicSettings.getSecurePreferenseString("access_token", mContext);
			parameters.add(new NameValuePair("access-token", access_token));

			// create post-parameters
			postparameters.add(new NameValuePair("name", mName));
			// The gameweek is sent as decimal text; for example, 5 becomes "5".
			postparameters.add(new NameValuePair("start_gameweek", Integer.toString(mStartGameweek)));
			
			String response = Requests.sendApiRequest("league/create-league", parameters, postparameters);
			JSONObject jsonObject = new JSONObject(response);
			
			Log.i("RESPONSE", response);
			
			if (jsonObject != null) {
				// An error reply is recognised by its "code" key, which is checked before
				// "status".
				if (jsonObject.has("code")) {
					Error error = JSONSerializable.deserialize(jsonObject, Error.class);
					if (error != null) {
						throw new EplApiException(error);
					} else {
						// An unreadable error object is thrown as an Exception, so the catch below
						// returns it.
						throw new Exception("Invalid format");
					}
				} else if (jsonObject.has("status")) {
					String status = jsonObject.getString("status");
					if (!"ok".equals(status)) {
						if (jsonObject.has("message")) {
							String message = jsonObject.getString("message");
							// A non-ok status without "message" is reported with the status text.
							throw new EplException(2000, message);
						} else {
							throw new EplException(2000, status);
						}
					} else {
						// getInt throws when "id" is absent, so an ok reply without it is returned
						// as a failure and mLeagueId stays 0.
						mLeagueId = jsonObject.getInt("id");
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
