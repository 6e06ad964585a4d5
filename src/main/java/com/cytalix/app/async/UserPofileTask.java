/*
 * Loads the user's profile in the background with the stored access token, parses a reply that has
 * no status into a Profile for getProfile, and saves the profile's phone number, prefixed with
 * "+", to shared preferences under "phone_num". Saving the phone is best effort and never changes
 * the task's result.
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
import com.cytalix.app.components.api.user.Profile;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserPofileTask extends TaskBase<Void, Exception> {
	
	private Context mContext;
	private Profile mProfile;

	public Profile getProfile() {
		return mProfile;
	}

	public UserPofileTask(Context context) {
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
			
			String response = Requests.sendApiRequest("user/profile", parameters, postparameters);
			JSONObject jsonObject = new JSONObject(response);
			
			Log.i("RESPONSE", response);
			
			if (jsonObject != null) {
				if (jsonObject.has("code")) {
					Error error = JSONSerializable.deserialize(jsonObject, Error.class);
					if (error != null) throw new EplApiException(error);
					else throw new Exception("Invalid format");
				}
				// A reply carrying "status" is treated as a status report, not profile data: a
				// failing status throws, and an "ok" status leaves mProfile null.
				if (jsonObject.has("status")) {
					String status = jsonObject.getString("status");
					if (!"ok".equals(status)) {
						String message = jsonObject.optString("message", status);
						throw new EplException(2000, message);
					}
				} else
				mProfile = JSONSerializable.deserialize(jsonObject, Profile.class);
			}

			// Any failure while saving is swallowed, including mProfile still being null after a
			// status reply, so the task still returns null.
			try {
				// The phone is stored with a leading "+": a profile phone of "123" is saved as
				// "+123".
				PublicSettings.setSharedPreferenseString("phone_num", "+"+mProfile.getPhone(), mContext);
			} catch (Exception e) {} 
			
			return null;
		}
		catch (Exception e) {
			e.printStackTrace();
			return e;
		}
	}

}
