/*
 * Fetches the member list of one league from the "league/members" endpoint in the task's
 * background step, and keeps the parsed list for the caller to read through getMembers. The stored
 * access token and the league id go as query parameters, and nothing is posted. A reply that
 * parses as a JSON array becomes the list. Any other reply is read as an object, and it becomes an
 * error when it carries "code" or a "status" other than "ok". Failures come back as the return
 * value of doInBackground, not as thrown exceptions.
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
import com.cytalix.app.components.api.annotations.JsonSerializableField;
import com.cytalix.app.components.api.leagues.Member;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeagueMembersTask extends TaskBase<Void, Exception> {

	private Context mContext;
	private int mLeagueId;
	/**
	 * Stays null unless the reply was an array, so callers should check the task's returned
	 * exception before reading it.
	 */
	private List<Member> mMembers;
	
	public List<Member> getMembers(){
		return mMembers;
	}
	
	
	public LeagueMembersTask(Context context, int league_id) {
		super(context.getResources());
		
		mContext = context;
		mLeagueId = league_id;
	}

	@Override
	protected Exception doInBackground(Void... args) {
		// Null means success; any exception caught below is stored here and returned instead.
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
				
				
				String response  = Requests.sendApiRequest("league/members", parameters, postparameters);

				// The array parse is tried first, and a failure in either the parse or the
				// deserialization falls through to the object-based error check.
				try{
					JSONArray jsonArr = new JSONArray(response);
					mMembers = JSONSerializable.deserializeArray(jsonArr, JsonSerializableField.Type.JSON_OBJECT, Member.class);
				} catch(Exception ex){
					// If the reply is not a JSON object either, this throws, and the outer catch
					// returns that parse error.
					JSONObject jsonObject = new JSONObject(response);
					Log.i("RESPONSE",response);
								
					
					// An object with "status":"ok", or with neither key, raises no error, yet
					// mMembers stays null.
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
							// Example: {"status":"fail"} with no "message" fails with EplException
							// code 2000 and message "fail".
							String status = jsonObject.getString("status");
							if(!"ok".equals(status)){
								String message = jsonObject.optString("message", status);
								throw new EplException(2000,message);
							}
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
