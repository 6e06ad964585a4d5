/*
 * Loads the translation table for one language and hands the parsed object to the shared
 * CytaLixClient. The table comes from a cached translations.json file while that file is still
 * current, and from "language/translations" otherwise. Freshness is judged by comparing the stored
 * "lang_version" with the language number in the client's version settings, which GetVersionTask
 * fills in. Without those settings, any non-empty cached file is used.
 */
package com.cytalix.app.async;

import android.content.Context;
import android.text.TextUtils;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.EplApiException;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.io.IOUtilities;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LanguageTranslationsTask extends TaskBase<Void, Exception> {

	private JSONObject mTranslations;
	private Context mContext;
	private String mLanguage;
	/**
	 * The file under which fetched translations are saved and from which they are read back.
	 */
	public static String FILE_NAME = "translations.json";

	CytaLixClient mClient;
	
	public JSONObject getTranslations(){
		return mTranslations;
	}

	private static String message;

	public static String getMessage(){
		return message;
	}
	
	public LanguageTranslationsTask(Context context, String language)
	{
		super(context.getResources());
		this.mContext = context;
		this.mLanguage = language;
		mClient = CytaLixClient.getInstance(mContext);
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

			List<NameValuePair> get_parameters = new ArrayList<NameValuePair>();
			
			String response = null;
			String old_response = IOUtilities.getJSONTextFromFile(mContext, FILE_NAME);
			// True only when this run fetched from the server; it decides whether the file and the
			// version number are written afterwards.
			boolean set = false;
			
			int ver = PublicSettings.getSharedPreferenseInt("lang_version", -1, mContext);

			// With a null language nothing is fetched, and only the cached text is parsed.
			if(mLanguage != null) {

				// Drop the cached file when the server has a different language version
				if(mClient.getVersionSettings() != null){
					// Example: stored 2 and server 3 discards the cache and fetches. A stored -1
					// (nothing saved yet) differs from any other server number, so a first run
					// fetches too.
					if(ver != mClient.getVersionSettings().getLanguage()){
						old_response = "";
					}
				}

				if(TextUtils.isEmpty(old_response)){
					get_parameters.add(new NameValuePair("language", mLanguage));
					response = Requests.sendApiRequest("language/translations", get_parameters);
					set = true;
				}
			}

			// If neither the fetched nor the cached text parses as a JSON object, the exception
			// becomes the task's result.
			JSONObject jsonObject = new JSONObject(response != null ? response : old_response);
			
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
				
				mTranslations = jsonObject;

				// The client receives the table before it is written to disk, so a failed save
				// still leaves the translations set on the client, though the task then returns
				// the failure.
				mClient.setTranslations(mTranslations);

				// An error reply has already thrown above, so only a usable table is saved.
				// lang_version is stored only when version settings are known; otherwise the next
				// run compares against the old number.
				if(set) {
					IOUtilities.saveJSONTextToFile(mContext, response, FILE_NAME);
					if(mClient.getVersionSettings()!=null) {
						PublicSettings.setSharedPreferenseInt("lang_version", mClient.getVersionSettings().getLanguage(), mContext);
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
