/*
 * Saves the user's push notification preferences in the background by posting the list of disabled
 * notification types, with the stored access token, to the "user/push-settings-save" endpoint.
 * Only the error code and status of the reply are checked; a null result means the save was
 * accepted.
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

public class UserPushSettingsSaveTask extends TaskBase<Void, Exception> {
	
	private Context mContext;
	/**
	 * Keys of the notification types to turn off. Each becomes one form field, and null means none
	 * are sent.
	 */
	private List<String> mDisabledSettings;
	private String mRepeatPassword;
	private String mNewPassword;

	public UserPushSettingsSaveTask(Context context, List<String> disabled_settings) {
		super(context.getResources());
		mContext = context;
		mDisabledSettings = disabled_settings;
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
			// A null list skips the loop, so only the token is sent; an empty list has the same
			// effect.
			if (mDisabledSettings != null) {
				for (String item : mDisabledSettings) {
					Log.d("types[]", item);
					// The key is embedded in the field name and the value is always "1": ["goals",
					// "news"] gives types[goals]=1 and types[news]=1.
					postparameters.add(new NameValuePair("types["+item+"]", "1"));
				}
			}
			
			String response = Requests.sendApiRequest("user/push-settings-save", parameters, postparameters);
			JSONObject jsonObject = new JSONObject(response);
			
			Log.i("RESPONSE", response);
			
			if (jsonObject != null) {
				// As in the other tasks, error replies are recognised by a "code" key and are
				// returned as EplApiException results.
				if (jsonObject.has("code")) {
					Error error = JSONSerializable.deserialize(jsonObject, Error.class);
					if (error != null) throw new EplApiException(error);
					else throw new Exception("Invalid format");
				}
				if (jsonObject.has("status")) {
					String status = jsonObject.getString("status");
					// A failed status is raised as EplException 2000, with its message when the
					// body has one.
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
