/*
 * Asks the server to set a new password from a recovery code. doInBackground checks the two
 * password fields locally, then posts phone, password, repeat and code to "default/forgot-code".
 * It turns an error-shaped reply into a thrown exception. The returned value is the task's result:
 * null on success, otherwise the exception that stopped it.
 */
package com.cytalix.app.async;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EplApiException;
import com.cytalix.app.components.EplException;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ForgotCodeTask extends TaskBase<Void, Exception> {

	private Context mContext;
	/**
	 * Raw user input, stored as given; nothing is checked until doInBackground runs.
	 */
	private String mPhone;
	private String mPassword;
	private String mPasswordRepeat;
	private String mCode;

	public ForgotCodeTask(Context context, String phone, String password, String password_repeat, String code)
	{
		super(context.getResources());
		mContext = context;
		mPhone = phone;
		mPassword = password;
		mPasswordRepeat = password_repeat;
		mCode = code;
	}

	@Override
	protected Exception doInBackground(Void ... params)
	{
		// Stays null unless the try block throws, so a reply with neither "code" nor "status"
		// counts as success.
		Exception result = null;
		
		if (isCancelled())
			return new Exception(mResources.getString(R.string.task_cancelled));
		
		try
		{				
			// A null or empty password fails here first, so the equals check below never runs on
			// null. For example, "abc" and "abd" pass this line and then fail the next one with
			// e_pass_match.
			if (TextUtils.isEmpty(mPassword))
				throw new Exception(mContext.getString(R.string.e_new_pass));
			
			if (!mPassword.equals(mPasswordRepeat))
				throw new Exception(mContext.getString(R.string.e_pass_match));
			
			// Progress is published only after both local checks pass, so a mismatch fails without
			// showing the working message.
			publishProgress(mResources.getString(R.string.task_working));

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			
			List<NameValuePair> postparameters = new ArrayList<NameValuePair>();
			String access_token = PublicSettings.getSecurePreferenseString("access_token",mContext);
			postparameters.add(new NameValuePair("phone", mPhone));
			postparameters.add(new NameValuePair("password", mPassword));
			postparameters.add(new NameValuePair("password_repeat", mPasswordRepeat));
			postparameters.add(new NameValuePair("code", mCode));
			String response = null;

			response = Requests.sendApiRequest("default/forgot-code", parameters, postparameters);

			JSONObject jsonObject = new JSONObject(response);
			
			Log.i("RESPONSE", response);
			if (jsonObject != null)
			{
				// Error checking
				if (jsonObject.has("code"))
				{
					// A "code" key marks an error body, which is mapped to an Error object; if
					// that mapping yields null, the generic "Invalid format" exception is thrown
					// instead.
					com.cytalix.app.components.api.Error e = JSONSerializable.deserialize(jsonObject, com.cytalix.app.components.api.Error.class);
					
					if (e != null)
						throw new EplApiException(e);
					else
						throw new Exception("Invalid format");
				}

				if(jsonObject.has("status")){
					final String status = jsonObject.getString("status");
					// A non-"ok" status without a "message" key throws with the status as
					// its message, so the task reports failure.
					if (!"ok".equals(status)) {
						if(jsonObject.has("message")){
							final String message = jsonObject.getString("message");
							throw new EplException(2000, message);
						}
						throw new EplException(2000, status);
					}
				}

			}	
		} 
		catch (Exception e) 
		{
			// Every failure ends here and becomes the return value instead of escaping the task: a
			// local check, the request, JSON parsing or a server status.
			result = e;
			e.printStackTrace();
		}
		
		return result;
	}
}
