/*
 * Logs the user out on the server in the background by sending the stored access token to the
 * "user/logout" endpoint; no reply data is kept. The stored token is only read, not cleared, by
 * this task.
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

public class UserLogoutTask extends TaskBase<Void, Exception> {
	
	private Context mContext;
 
	public UserLogoutTask(Context context) {
		super(context.getResources());
		mContext = context;
	}
 
	@Override
	protected Exception doInBackground(Void... params) {
		if (isCancelled()) return new Exception(mResources.getString(R.string.task_cancelled));
		
		try {
			publishProgress(mResources.getString(R.string.task_working));
			
			
			List <NameValuePair> parameters = new ArrayList<NameValuePair>();
			// This list stays empty; the token travels in the first list.
			List <NameValuePair> postparameters = new ArrayList<NameValuePair>();
			String access_token = PublicSettings.getSecurePreferenseString("access_token", mContext);
			parameters.add(new NameValuePair("access-token", access_token));
			
			String response = Requests.sendApiRequest("user/logout", parameters, postparameters);
			JSONObject jsonObject = new JSONObject(response);
			
			Log.i("RESPONSE", response);
			
			if (jsonObject != null) {
				// A "code" key means the server returned an error object. The parsed Error is
				// wrapped in EplApiException, which the catch below hands back as the result.
				if (jsonObject.has("code")) {
					Error error = JSONSerializable.deserialize(jsonObject, Error.class);
					if (error != null) throw new EplApiException(error);
					else throw new Exception("Invalid format");
				}
				if (jsonObject.has("status")) {
					String status = jsonObject.getString("status");
					// A failed status is reported, with its "message" when the reply has one.
					if (!"ok".equals(status)) {
						// With no "message" key, the status text itself becomes the exception
						// message: status "expired" gives EplException(2000, "expired").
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
