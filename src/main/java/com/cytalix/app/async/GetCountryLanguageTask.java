/*
 * Fetches the server's suggested language from "default/country-language". It stores that language
 * under "curr_language" only when nothing is stored there yet, so an existing value is never
 * replaced. Error replies become the returned exception; a reply without a "language" key is not
 * an error.
 */
package com.cytalix.app.async;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EplApiException;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;
import com.cytalix.app.settings.VersionSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetCountryLanguageTask extends TaskBase<Void, Exception> {

	private VersionSettings mSettings;
	private Context mContext;
	
	public VersionSettings getVersionSettings(){
		return mSettings;
	}

	private static String message;

	public static String getMessage(){
		return message;
	}
	
	public GetCountryLanguageTask(Context context)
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

			response = Requests.sendApiRequest("default/country-language", parameters);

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

				// Both conditions must hold: the reply has "language", and the stored value is
				// null or empty.
				if(jsonObject.has("language") && TextUtils.isEmpty(PublicSettings.getSharedPreferenseString("curr_language", mContext))){
					// Failures while reading or storing the language are caught here. A bad
					// "language" value is only logged, and the task still returns null.
					try{
						String language = jsonObject.getString("language");

						PublicSettings.setSharedPreferenseString("curr_language", language, mContext);
					}
					catch(Exception e) {
						e.printStackTrace();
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
	/**
	 * Deletes depth-first, removing children before their directory, because File.delete removes
	 * only empty directories. Its boolean results are ignored.
	 */
	void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				DeleteRecursive(child);

		fileOrDirectory.delete();
	}
}
