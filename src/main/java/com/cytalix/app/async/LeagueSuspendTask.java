/*
 * Asks the "league/suspend" endpoint to suspend one team in one league. The stored access token
 * and league id go as query parameters, and the team id is posted. The task stores no reply data,
 * and success is signalled by a null return from doInBackground. getTeamId returns the team id
 * given at construction, so a caller handling the finished task can read back which team it acted
 * on.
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

public class LeagueSuspendTask extends TaskBase<Void, Exception> {

	private Context mContext;
	private int mLeagueId;
	/**
	 * Set once in the constructor and posted as "team_id".
	 */
	private int mTeamId;
	
	
	public int getTeamId(){
		return mTeamId;
	}
	public LeagueSuspendTask(Context context, int league_id, int team_id) {
		super(context.getResources());
		
		mContext = context;
		mLeagueId = league_id;
		mTeamId = team_id;
	}

	@Override
	protected Exception doInBackground(Void... args) {
		// Null on success; otherwise it holds the exception caught below.
		Exception e = null;
		
		if(isCancelled()) {
			e = new Exception(mResources.getString(R.string.task_cancelled));
		} else {
			try	{
				
				publishProgress(mResources.getString(R.string.task_working));
				
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				List<NameValuePair> postparameters = new ArrayList<NameValuePair>();
				
				
				// Read from secure preferences on every run, where LoginTask saves it after a
				// successful login.
				String access_token = PublicSettings.getSecurePreferenseString("access_token", mContext);
				
				parameters.add(new NameValuePair("access-token", access_token));
				
				parameters.add(new NameValuePair("id", Integer
						.toString(mLeagueId)));
				
				 
				// The team goes in the posted body, while the league id travels as the "id" query
				// parameter.
				postparameters.add(new NameValuePair("team_id",
						Integer.toString(mTeamId)));
				
				
				String response  = Requests.sendApiRequest("league/suspend", parameters, postparameters);

				// A reply that is not a JSON object throws here, and the outer catch returns that
				// exception.
				JSONObject jsonObject = new JSONObject(response);
				Log.i("RESPONSE",response);
							
				
				if(jsonObject != null){
					
					//If response has errors, throw it
					if(jsonObject.has("code")){
						// An error reply that cannot be deserialized into an Error fails with the
						// plain "Invalid format" exception instead.
						com.cytalix.app.components.api.Error error = JSONSerializable.deserialize(jsonObject, com.cytalix.app.components.api.Error.class);
						if(error != null){
							throw new EplApiException(error);
						} else {
							throw new Exception("Invalid format");
						}
					} else if(jsonObject.has("status")){
						// A non-"ok" status fails, with its "message" when the reply has one.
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
