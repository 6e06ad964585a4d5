/*
 * Reads one league's settings from the "league/settings" endpoint, sending the stored access token
 * and the league id as query parameters. A JSON object reply carrying "code" becomes an
 * EplApiException, and one with a "status" other than "ok" becomes an EplException. A reply with
 * neither key is deserialized into the Settings that getSettings exposes. All failures are
 * returned by doInBackground instead of being thrown.
 */
package com.cytalix.app.async;

import android.content.Context;
import android.util.Log;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EplApiException;
import com.cytalix.app.components.EplException;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.leagues.Settings;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LeagueSettingsTask extends TaskBase<Void, Exception> {
	
	private int mLeagueId;
	private Context mContext;
	/**
	 * Null until a reply without "code" or "status" has been deserialized, and also after any
	 * failure, so check the returned exception first.
	 */
	private Settings mSettings;
	
	public Settings getSettings(){
		return mSettings;
	}

	public LeagueSettingsTask(Context context, int league_id) {
		super(context.getResources());
		mContext = context;
		mLeagueId = league_id;
	}

	@Override
	protected Exception doInBackground(Void... args) {
		// Null means success; otherwise it holds the caught exception.
		Exception e = null;
		
		// When cancelled before it starts, the task makes no request and returns a cancellation
		// exception with localized text.
		if (isCancelled()) {
			e = new Exception(mResources.getString(R.string.task_cancelled));
		} else {
			try {
				
				publishProgress(mResources.getString(R.string.task_working));
				
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				List<NameValuePair> postparameters = new ArrayList<NameValuePair>();
				
				
				// The token comes from secure preferences at run time, where LoginTask stores it.
				String access_token = PublicSettings.getSecurePreferenseString("access_token", mContext);
				
				parameters.add(new NameValuePair("access-token", access_token));
				
				parameters.add(new NameValuePair("id", Integer
						.toString(mLeagueId)));
				
				
				String response  = Requests.sendApiRequest("league/settings", parameters, postparameters);

				// A reply that is not a JSON object throws here and becomes the returned error.
				JSONObject jsonObject = new JSONObject(response);
				Log.i("RESPONSE",response);
							
				
				if(jsonObject != null){
					
					//If response has errors, throw it
					if(jsonObject.has("code")){
						com.cytalix.app.components.api.Error error = JSONSerializable.deserialize(jsonObject, com.cytalix.app.components.api.Error.class);
						if(error != null){
							throw new EplApiException(error);
						} else {
							throw new Exception("Invalid format");
						}
					} else if(jsonObject.has("status")){
						// Example: {"status":"denied"} without "message" fails with EplException
						// code 2000 and message "denied".
						String status = jsonObject.getString("status");
						if(!"ok".equals(status)){
							String message = jsonObject.optString("message", status);
							throw new EplException(2000,message);
						}
					} else {
											
						// Reached only when neither "code" nor "status" is present; an
						// {"status":"ok"} reply leaves mSettings null.
						mSettings = JSONSerializable.deserialize(jsonObject, Settings.class);					
					}			
				}	
				
			} catch (Exception ex) {
				e = ex;
				ex.printStackTrace();
			}
		}
		
		return e;
	}

}
