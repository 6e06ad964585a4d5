/*
 * Lifts suspensions for any number of teams in one league through the "league/suspension-remove"
 * endpoint. The stored access token and the league id go as query parameters. Each team id is
 * posted as a repeated "teams[]" field. The reply is checked only for an error "code" or a
 * non-"ok" "status", and the task returns null from doInBackground when neither appears. getTeams
 * hands back the same id array passed to the constructor.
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

public class LeagueSuspensionRemoveTask extends TaskBase<Void, Exception> {

	private Context mContext;
	private int mLeagueId;
	/**
	 * Holds the varargs array as passed, and getTeams returns this same array.
	 */
	private int[] mTeams;
	
	
	/**
	 * Called with no team ids, this gets an empty array, and the request then posts no teams[]
	 * fields at all.
	 */
	public LeagueSuspensionRemoveTask(Context context, int league_id, int... team_ids) {
		super(context.getResources());
		
		mContext = context;
		mLeagueId = league_id;
		mTeams = team_ids;
	}

	@Override
	protected Exception doInBackground(Void... args) {
		Exception e = null;
		
		if(isCancelled()) {
			e = new Exception(mResources.getString(R.string.task_cancelled));
		} else {
			try	{
				
				publishProgress(mResources.getString(R.string.task_working));
				
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				List<NameValuePair> postparameters = new ArrayList<NameValuePair>();
				
				
				String access_token = PublicSettings.getSecurePreferenseString("access_token", mContext);
				
				parameters.add(new NameValuePair("access-token", access_token));
				
				parameters.add(new NameValuePair("id", Integer
						.toString(mLeagueId)));
				
				
				// Example: ids 4 and 9 post teams[]=4 then teams[]=9; duplicate ids are posted
				// once per occurrence.
				for(int team: mTeams){
					postparameters.add(new NameValuePair("teams[]",
							Integer.toString(team)));
				}
				
				
				String response  = Requests.sendApiRequest("league/suspension-remove", parameters, postparameters);

				// A reply that is not a JSON object throws here and is returned as the task's
				// error.
				JSONObject jsonObject = new JSONObject(response);
				Log.i("RESPONSE",response);
							
				
				if(jsonObject != null){
					
					//If response has errors, throw it
					if(jsonObject.has("code")){
						// An error body that cannot be deserialized into an Error fails with
						// "Invalid format" instead.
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
		
		// Null when the request finished without an error reply; otherwise it holds the caught
		// exception.
		return e;
	}
	
	
	public int[] getTeams(){
		return mTeams;
	}

}
