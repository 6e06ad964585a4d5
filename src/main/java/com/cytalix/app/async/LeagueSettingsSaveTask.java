/*
 * Sends edited league settings to the "league/settings-save" endpoint. The access token and league
 * id go as query parameters, while the name, starting gameweek and closed flag are posted in the
 * body. The task keeps no result: a null return from doInBackground means success. The reply is
 * checked only for an error "code" or a non-"ok" "status", so any other object, including one with
 * neither key, counts as success.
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
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LeagueSettingsSaveTask extends TaskBase<Void, Exception> {

	private Context mContext;
	private int mLeagueId;
	private String mName;
	private int mStartGameweek;
	/**
	 * Sent as "1" or "0", not as true or false.
	 */
	private boolean mClosed;

	
	
	/**
	 * All values are captured here, so the request sends them as they were at construction.
	 */
	public LeagueSettingsSaveTask(Context context, int league_id, String name, int start_gameweek, boolean closed) {
		super(context.getResources());
		
		mContext = context;
		mLeagueId = league_id;
		mName = name;
		mStartGameweek = start_gameweek;
		mClosed = closed;
	}

	@Override
	protected Exception doInBackground(Void... args) {
		Exception e = null;
		
		if (isCancelled()) {
			e = new Exception(mResources.getString(R.string.task_cancelled));
		} else {
			try {
				
				publishProgress(mResources.getString(R.string.task_working));
				
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				List<NameValuePair> postparameters = new ArrayList<NameValuePair>();
				
				// The token is read from secure preferences on each run, so a token saved after
				// construction, as LoginTask does, is still used.
				String access_token = PublicSettings.getSecurePreferenseString("access_token", mContext);
				
				parameters.add(new NameValuePair("access-token", access_token));
				
				parameters.add(new NameValuePair("id", Integer
						.toString(mLeagueId)));
				
				// These fields go in the posted body, unlike the league id, which is a query
				// parameter.
				postparameters.add(new NameValuePair("name", mName));
				// Example: a start gameweek of 5 is posted as the text "5".
				postparameters.add(new NameValuePair("start_gameweek", Integer
						.toString(mStartGameweek)));
				// Example: closed true posts closed=1, and false posts closed=0.
				postparameters.add(new NameValuePair("closed", mClosed?"1":"0"));
				
				
				String response  = Requests.sendApiRequest("league/settings-save", parameters, postparameters);
				
				// Throws if the reply is not a JSON object, and the outer catch returns that
				// exception as the task's result.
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
						// Example: {"status":"error","message":"Name taken"} fails with
						// EplException(2000, "Name taken").
						String status = jsonObject.getString("status");
						if(!"ok".equals(status)){
							String message = jsonObject.optString("message", status);
							throw new EplException(2000,message);
						}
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
