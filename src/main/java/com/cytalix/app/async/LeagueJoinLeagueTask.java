/*
 * Asks the server to join the league with the given id and records the reply's "status" and
 * "hasProfile" for the caller. doInBackground sends the access token and id to
 * "league/join-league". A reply with "code" is thrown as a server error, and a "status" other than
 * "ok" is examined further. A non-ok status does not always fail here: it returns null when
 * "hasProfile" is false or when no "message" is present. The caller then decides from
 * getJoinStatus and isHasProfile.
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

public class LeagueJoinLeagueTask extends TaskBase<Void, Exception> {

	private Context mContext;
	private int mLeagueId;
	
	// outputs
	private boolean mHasProfile;
	/**
	 * Set from every reply that has "status", whether or not it is "ok"; otherwise it stays null.
	 */
	private String mJoinStatus;
	
	public int getLeagueId() {
		return mLeagueId;
	}
	
	/**
	 * False unless a non-ok reply carried "hasProfile" as true.
	 */
	public boolean isHasProfile() {
		return mHasProfile;
	}
	
	public String getJoinStatus() {
		return mJoinStatus;
	}
	
	public LeagueJoinLeagueTask(Context context, int id) {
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
			parameters.add(new NameValuePair("id", Integer.toString(mLeagueId)));
			
			String response = Requests.sendApiRequest("league/join-league", parameters, postparameters);
			JSONObject jsonObject = new JSONObject(response);
			
			Log.i("RESPONSE", response);
			
			if (jsonObject != null) {
				if (jsonObject.has("code")) {
					Error error = JSONSerializable.deserialize(jsonObject, Error.class);
					if (error != null) {
						throw new EplApiException(error);
					} else {
						throw new Exception("Invalid format");
					}
				} else if (jsonObject.has("status")) {
					String status = jsonObject.getString("status");
					this.mJoinStatus = status;
					if (!"ok".equals(status)) {
						if (jsonObject.has("hasProfile")) {
							// A "hasProfile" value that is not a boolean is logged and ignored,
							// and the message check below still runs.
							try {
								mHasProfile = jsonObject.getBoolean("hasProfile");
								if (!mHasProfile) {
									// e is still null here, so a non-ok status with "hasProfile"
									// false reports success. In that case the status is set and
									// mHasProfile is false.
									return e;
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}								
						}
						// With "hasProfile" true or absent, only a "message" turns the non-ok
						// status into an exception; without one, the task returns null.
						if (jsonObject.has("message")) {
							String message = jsonObject.getString("message");
							throw new EplException(2000, message);
						}
					}
				}
			}
		} catch (Exception failure) {
			// All caught failures are returned.
			failure.printStackTrace();
			e = failure;
		}

		return e;
	}
}
