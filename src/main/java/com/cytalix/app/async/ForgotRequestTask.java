/*
 * Starts password recovery for a phone number. doInBackground requires a phone and posts it with
 * the country id to "default/forgot-request". On an "ok" status it stores the reply's "phone" and
 * "left" values, which callers read through getPhone and getLeft once the task has finished. Any
 * failure is returned as the task's result rather than thrown.
 */
package com.cytalix.app.async;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EplApiException;
import com.cytalix.app.components.EplException;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ForgotRequestTask extends TaskBase<Void, Exception> {

	private Context mContext;
	private String mPhone;
	private int mCountry;

	/**
	 * Stays 0 until an "ok" reply has been parsed.
	 */
	public int getLeft() {
		return mLeft;
	}

	/**
	 * Before a successful run this is the phone passed in; after an "ok" reply it is the server's
	 * "phone" value.
	 */
	public String getPhone() {
		return mPhone;
	}

	private int mLeft;

	public ForgotRequestTask(Context context, int country, String phone)
	{
		super(context.getResources());
		mContext = context;
		mCountry = country;
		mPhone = phone;
	}

	@Override
	protected Exception doInBackground(Void ... params)
	{
		Exception result = null;
		
		if (isCancelled())
			return new Exception(mResources.getString(R.string.task_cancelled));
		
		try
		{				
			publishProgress(mResources.getString(R.string.task_working));

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			
			List<NameValuePair> postparameters = new ArrayList<NameValuePair>();
			// This check comes after publishProgress, so an empty phone still shows the working
			// message before failing.
			if (TextUtils.isEmpty(mPhone))
				throw new Exception(mContext.getString(R.string.e_phone));

			// The country id is sent as decimal text, so 7 becomes "7".
			postparameters.add(new NameValuePair("country", Integer.toString(mCountry)));
			postparameters.add(new NameValuePair("phone", mPhone));

			String response = null;

			response = Requests.sendApiRequest("default/forgot-request", parameters, postparameters);

			JSONObject jsonObject = new JSONObject(response);
			
			Log.i("RESPONSE", response);
			if (jsonObject != null)
			{
				// Error checking
				if (jsonObject.has("code"))
				{
					com.cytalix.app.components.api.Error e = JSONSerializable.deserialize(jsonObject, com.cytalix.app.components.api.Error.class);
					
					if (e != null)
						throw new EplApiException(e);
					else
						throw new Exception("Invalid format");
				}

				if(jsonObject.has("status")){
					final String status = jsonObject.getString("status");
					if (!"ok".equals(status)) {
						if(jsonObject.has("message")){
							final String message = jsonObject.getString("message");
							throw new EplException(2000, message);
						}
						throw new EplException(2000, status);
					}
					else{
						// Both keys are read with getString and getInt, so an "ok" reply missing
						// either one throws a JSONException and the task still fails.
						mPhone = jsonObject.getString("phone");
						mLeft = jsonObject.getInt("left");
					}
				}

			}	
		} 
		catch (Exception e) 
		{
			result = e;
			e.printStackTrace();
		}
		
		return result;
	}

}
