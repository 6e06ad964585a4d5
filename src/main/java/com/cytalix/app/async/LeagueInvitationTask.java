/*
 * Fetches an invitation for one league, in the language stored in the app's preferences, and keeps
 * it for getInvitation. doInBackground queries "league/invitation" with the access token, league
 * id and language. The reply is an error when it has "code" but no "url", and a failure when its
 * "status" is not "ok". Any other reply is read as an Invitation. A null return means success, but
 * getInvitation stays null after an ok status, since only the last branch fills it.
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
import com.cytalix.app.components.api.leagues.Invitation;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LeagueInvitationTask extends TaskBase<Void, Exception> {

	private Context mContext;
	private int mLeagueId;
	
	// outputs
	private Invitation mInvitation;
	
	public Invitation getInvitation() {
		return mInvitation;
	}
	
	public LeagueInvitationTask(Context context, int leagueId) {
		super(context.getResources());
		this.mContext = context;
		this.mLeagueId = leagueId;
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
			// Falls back to "en" when no language is stored.
			parameters.add(new NameValuePair("language", PublicSettings.getSharedPreferenseString("curr_language", "en", mContext)));
			
			String response = Requests.sendApiRequest("league/invitation", parameters, postparameters);
			JSONObject jsonObject = new JSONObject(response);
			
			Log.i("RESPONSE", response);
			
			if (jsonObject != null) {
				// A reply with both "code" and "url" is not treated as an error here. It goes on
				// to the status check or the Invitation branch.
				if (jsonObject.has("code") && !jsonObject.has("url")) {
					Error error = JSONSerializable.deserialize(jsonObject, Error.class);
					if (error != null) {
						throw new EplApiException(error);
					} else {
						// Reported through the catch below like any other failure.
						throw new Exception("Invalid format");
					}
				} else if (jsonObject.has("status")) {
					String status = jsonObject.getString("status");
					// A non-ok status without "message" is reported with the status itself.
					if (!"ok".equals(status)) {
						if (jsonObject.has("message")) {
							String message = jsonObject.getString("message");
							throw new EplException(2000, message);
						} else {
							throw new EplException(2000, status);
						}
					}
				} else {
					// Reached only when the reply has no "status" and is not an error, for example
					// an object holding "url" and "code".
					mInvitation = JSONSerializable.deserialize(jsonObject, Invitation.class);
				}
			}
		} catch (Exception failure) {
			failure.printStackTrace();
			e = failure;
		}

		return e;
	}
}
