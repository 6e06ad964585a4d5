/*
 * Loads the leagues for the stored access token from "league/list" and keeps them for
 * getLeagueList. doInBackground returns null on success and otherwise the Exception that stopped
 * it. The shape of the reply decides the outcome: "code" means a server error, a "status" other
 * than "ok" means a failure, and anything else is read as a LeagueList. An ok status gives success
 * while getLeagueList stays null, so callers should check the list for null.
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
import com.cytalix.app.components.api.leagues.LeagueList;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LeagueListTask extends TaskBase<Void, Exception> {

	private Context mContext;

	// outputs
	private LeagueList mLeagueList;
	
	/**
	 * Null until a successful run whose reply had neither "code" nor "status".
	 */
	public LeagueList getLeagueList() {
		return mLeagueList;
	}
	
	public LeagueListTask(Context context) {
		super(context.getResources());
		this.mContext = context;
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
			
			// Only the token is sent, and the POST body stays empty.
			String access_token = PublicSettings.getSecurePreferenseString("access_token", mContext);
			parameters.add(new NameValuePair("access-token", access_token));
			
			String response = Requests.sendApiRequest("league/list", parameters, postparameters);
			JSONObject jsonObject = new JSONObject(response);
			
			Log.i("RESPONSE", response);
			
			if (jsonObject != null) {
				if (jsonObject.has("code")) {
					Error error = JSONSerializable.deserialize(jsonObject, Error.class);
					if (error != null) {
						throw new EplApiException(error);
					} else {
						// An unreadable error reply is returned like any other failure.
						throw new Exception("Invalid format");
					}
				} else if (jsonObject.has("status")) {
					String status = jsonObject.getString("status");
					// A non-ok status is returned as a failure, with its message when one is given.
					if (!"ok".equals(status)) {
						if (jsonObject.has("message")) {
							String message = jsonObject.getString("message");
							throw new EplException(2000, message);
						} else {
							throw new EplException(2000, status);
						}
					}
				} else {
					// Reached only after both key checks, so a list reply must carry neither
					// "code" nor "status" at its top level.
					mLeagueList = JSONSerializable.deserialize(jsonObject, LeagueList.class);
				}
			}			
		} catch (Exception failure) {
			failure.printStackTrace();
			e = failure;
		}

		return e;
	}
}
