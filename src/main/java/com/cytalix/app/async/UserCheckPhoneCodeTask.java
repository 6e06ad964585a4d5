/*
 * Sends a confirmation code for the user's phone to the server in the background, together with
 * the stored access token, and reports the outcome only through doInBackground's result. Nothing
 * is stored on success. A caller tells outcomes apart by a null result for success, an
 * EplApiException for API errors, an EplException for a rejected status, or any other exception
 * from the request or parsing.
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

public class UserCheckPhoneCodeTask extends TaskBase<Void, Exception> {
	
	private Context mContext;
	/**
	 * The code is posted unchanged as the "code" form field.
	 */
	private String mCode;
 
	public UserCheckPhoneCodeTask(Context context, String code) {
		super(context.getResources());
		mContext = context;
		mCode = code;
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
			postparameters.add(new NameValuePair("code", mCode));
			
			String response = Requests.sendApiRequest("user/check-phone-code", parameters, postparameters);
			JSONObject jsonObject = new JSONObject(response);
			
			Log.i("RESPONSE", response);
			
			if (jsonObject != null) {
				if (jsonObject.has("code")) {
					Error error = JSONSerializable.deserialize(jsonObject, Error.class);
					if (error != null) throw new EplApiException(error);
					else throw new Exception("Invalid format");
				}
				// A reply with neither a "code" nor a "status" key counts as success.
				if (jsonObject.has("status")) {
					String status = jsonObject.getString("status");
					// A non-"ok" status fails, with its "message" when the reply has one.
					if (!"ok".equals(status)) {
						// optString falls back to the status itself: {"status":"invalid"} with no
						// message yields EplException(2000, "invalid").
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
