/*
 * Downloads the default configuration from "default/config" and maps the whole reply onto a
 * Configuration, which getConfiguration exposes after the task has finished. An error-shaped reply
 * or any exception is returned as the task's result.
 */
package com.cytalix.app.async;

import android.content.Context;
import android.util.Log;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EplApiException;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;
import com.cytalix.app.settings.Configuration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetDefaultConfigurationTask extends TaskBase<Void, Exception> {

	private Configuration mConfig;
	private Context mContext;
	
	/**
	 * Null until a reply has been deserialized.
	 */
	public Configuration getConfiguration(){
		return mConfig;
	}

	private static String message;

	public static String getMessage(){
		return message;
	}
	
	public GetDefaultConfigurationTask(Context context)
	{
		super(context.getResources());
		this.mContext = context;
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
			
			String response = null;

			response = Requests.sendApiRequest("default/config", parameters);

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

				// There is no "status" check here: any reply without a "code" key is passed whole
				// to the deserializer.
				mConfig = JSONSerializable.deserialize(jsonObject, Configuration.class);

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
