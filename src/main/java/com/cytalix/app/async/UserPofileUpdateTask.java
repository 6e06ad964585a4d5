/*
 * Saves edits to the user's profile in the background. The constructor stores six field values,
 * and doInBackground posts them with the stored access token to the same "user/profile" endpoint
 * that UserPofileTask calls without fields. Only the reply's error code and status are examined;
 * any other reply data is ignored, and a null result signals success.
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

public class UserPofileUpdateTask extends TaskBase<Void, Exception> {
	
	private Context mContext;
	private String mEmail;
	private String mFirstName;
	private String mLastName;
	private String mSex;
	private String mClubId;
	private String mBirthDate;

	/**
	 * All values are kept as given strings, including club_id and birth_date, which are sent
	 * without any parsing or formatting here.
	 */
	public UserPofileUpdateTask(Context context, String email, String first_name, String last_name, String sex, String club_id, String birth_date) {
		super(context.getResources());
		mContext = context;
		mEmail = email;
		mFirstName = first_name;
		mLastName = last_name;
		mSex = sex;
		mClubId = club_id;
		mBirthDate = birth_date;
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
			// All six entries are added on every call, in this order, whatever their values; no
			// field is skipped when empty.
			postparameters.add(new NameValuePair("email", mEmail));
			postparameters.add(new NameValuePair("first_name", mFirstName));
			postparameters.add(new NameValuePair("last_name", mLastName));
			postparameters.add(new NameValuePair("sex", mSex));
			postparameters.add(new NameValuePair("club_id", mClubId));
			postparameters.add(new NameValuePair("birth_date", mBirthDate));
			
			String response = Requests.sendApiRequest("user/profile", parameters, postparameters);
			JSONObject jsonObject = new JSONObject(response);
			
			Log.i("RESPONSE", response);
			
			if (jsonObject != null) {
				// A "code" key marks an API error. Its deserialized Error is thrown as
				// EplApiException and, like every exception here, returned by the catch below.
				if (jsonObject.has("code")) {
					Error error = JSONSerializable.deserialize(jsonObject, Error.class);
					if (error != null) throw new EplApiException(error);
					else throw new Exception("Invalid format");
				}
				if (jsonObject.has("status")) {
					String status = jsonObject.getString("status");
					// A non-"ok" status is raised as EplException 2000, with its message when the
					// reply has one.
					if (!"ok".equals(status)) {
						String message = jsonObject.optString("message", status);
						throw new EplException(2000, message);
					}
				} 
			}

			
			return null;
		}
		catch (Exception e) {
			e.printStackTrace();
			return e;
		}
	}

}
