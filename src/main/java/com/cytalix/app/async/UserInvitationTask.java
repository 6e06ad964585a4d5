/*
 * Fetches the user's invitation data in the background, sending the stored access token and the
 * saved interface language, and parses the reply into an Invitation read through getInvitation.
 * Error detection differs from the sibling tasks because a valid invitation reply may itself
 * contain a "code" key.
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

public class UserInvitationTask extends TaskBase<Void, Exception> {
	
	private Context mContext;
	private Invitation mInvitation;

	public Invitation getInvitation() {
		return mInvitation;
	}

	public UserInvitationTask(Context context) {
		super(context.getResources());
		mContext = context;
	}
 
	@Override
	protected Exception doInBackground(Void... params) {
		if (isCancelled()) return new Exception(mResources.getString(R.string.task_cancelled));
		
		try {
			publishProgress(mResources.getString(R.string.task_working));
			
			
			List <NameValuePair> parameters = new ArrayList<NameValuePair>();
			List <NameValuePair> postparameters = new ArrayList<NameValuePair>();
			String access_token = PublicSettings.getSecurePreferenseString("access_token", mContext);
			parameters.add(new NameValuePair("access-token", access_token));
			// The language comes from shared preferences under "curr_language", and is "en" when
			// none is saved.
			parameters.add(new NameValuePair("language", PublicSettings.getSharedPreferenseString("curr_language", "en", mContext)));
			
			String response = Requests.sendApiRequest("user/invitation", parameters, postparameters);
			JSONObject jsonObject = new JSONObject(response);
			
			Log.i("RESPONSE", response);
			
			if (jsonObject != null) {
				// A "code" key alone marks an API error, but "code" together with "url" is treated
				// as invitation data and falls through to parsing.
				if (jsonObject.has("code") && !jsonObject.has("url")) {
					Error error = JSONSerializable.deserialize(jsonObject, Error.class);
					if (error != null) throw new EplApiException(error);
					else throw new Exception("Invalid format");
				}
				// A reply with a "status" key is never parsed as an invitation: even an "ok"
				// status leaves mInvitation null. Only a reply without a status is deserialized
				// below.
				if (jsonObject.has("status")) {
					String status = jsonObject.getString("status");
					if (!"ok".equals(status)) {
						String message = jsonObject.optString("message", status);
						// A non-"ok" status becomes EplException 2000, with its message when the
						// reply has one.
						throw new EplException(2000, message);
					}
				} else
				mInvitation = JSONSerializable.deserialize(jsonObject, Invitation.class);
			}

			
			return null;
		}
		catch (Exception e) {
			e.printStackTrace();
			return e;
		}
	}

}
