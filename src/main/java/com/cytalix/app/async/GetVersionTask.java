/*
 * Fetches version settings from "version" and clears the on-disk image cache when the server's
 * cache number is newer than the stored one. It then publishes the settings through CytaLixClient.
 * LanguageTranslationsTask reads those shared settings to decide whether its cached translations
 * are stale, so that comparison happens only after this task has set them.
 */
package com.cytalix.app.async;

import android.content.Context;
import android.util.Log;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.CytaLixClient;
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

public class GetVersionTask extends TaskBase<Void, Exception> {

	private VersionSettings mSettings;
	private Context mContext;
	
	public VersionSettings getVersionSettings(){
		return mSettings;
	}

	private static String message;

	public static String getMessage(){
		return message;
	}
	
	public GetVersionTask(Context context)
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

			response = Requests.sendApiRequest("version", parameters);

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

				mSettings = JSONSerializable.deserialize(jsonObject, VersionSettings.class);
				
				// -1 is the default when nothing is stored, so a first run always counts as older
				// than any non-negative server cache number.
				int current = PublicSettings.getSharedPreferenseInt("cache_version", -1, mContext);

				// Example: stored 3 and server 4 clears the cache and stores 4; stored 4 and
				// server 4 does nothing.
				if(current < mSettings.getCache()){
					try {
						// Newer cache version on the server: clear cached images

						String path = "/cache/images";

						// The path is joined under getFilesDir, giving files/cache/images; mkdirs
						// makes sure it exists as a directory before the delete walks it.
						File dir = new File(mContext.getFilesDir(), path);
						dir.mkdirs();
						DeleteRecursive(dir);

						// The new number is stored only after the deletion returns, so an
						// exception during deletion keeps the old number and the next run tries
						// again.
						PublicSettings.setSharedPreferenseInt("cache_version", mSettings.getCache(), mContext);

						Log.i("DELETE CACHE", "Success");

					}
					catch(Exception e){
						e.printStackTrace();
					}
				}

				// Runs whether or not the cache was cleared.
				CytaLixClient.getInstance(mContext).setVersionSettings(mSettings);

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
	 * Removes a directory only after its children, because File.delete removes only empty
	 * directories.
	 */
	void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				DeleteRecursive(child);

		fileOrDirectory.delete();
	}
}
