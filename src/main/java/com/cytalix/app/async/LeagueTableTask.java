/*
 * Fetches one page of a league's table from the "league/table" endpoint, sending the stored access
 * token, the league id and the page number as query parameters. A JSON object reply with "code"
 * becomes an EplApiException, and one with a "status" other than "ok" becomes an EplException.
 * Otherwise the whole object is deserialized into the LeagueTable that getLeagueTable returns.
 * Failures are returned by doInBackground rather than thrown.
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
import com.cytalix.app.components.api.leagues.LeagueTable;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LeagueTableTask extends TaskBase<Void, Exception>{
	
	private Context mContext;
	private int mLeagueId;
	/**
	 * Sent as given, with no range check here.
	 */
	private int mPage;
	/**
	 * Null until a reply without "code" or "status" has been deserialized.
	 */
	private LeagueTable mLeagueTable;
	
	public LeagueTable getLeagueTable(){
		return mLeagueTable;
	}
	
	public LeagueTableTask(Context context, int league_id, int page) {
		super(context.getResources());
		
		mContext = context;
		mLeagueId = league_id;
		mPage = page;
	}

	@Override
	protected Exception doInBackground(Void... args) {
		// Null on success; otherwise it holds the caught exception.
		Exception e = null;
		
		// A task cancelled before it runs makes no request and returns the localized cancellation
		// exception.
		if (isCancelled()) {
			e = new Exception(mResources.getString(R.string.task_cancelled));
		} else {
			try {
				
				publishProgress(mResources.getString(R.string.task_working));
				
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				List<NameValuePair> postparameters = new ArrayList<NameValuePair>();
				
				
				String access_token = PublicSettings.getSecurePreferenseString("access_token", mContext);
				
				parameters.add(new NameValuePair("access-token", access_token));
				parameters.add(new NameValuePair("id", Integer
						.toString(mLeagueId)));
				// Example: league 12, page 3 sends id=12 and page=3 as query parameters.
				parameters.add(new NameValuePair("page", Integer
						.toString(mPage)));
				
				
				String response  = Requests.sendApiRequest("league/table", parameters, postparameters);

				// A reply that is not a JSON object throws here, and that exception becomes the
				// result.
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
						// Example: {"status":"fail","message":"No access"} fails with
						// EplException(2000, "No access").
						String status = jsonObject.getString("status");
						if(!"ok".equals(status)){
							String message = jsonObject.optString("message", status);
							throw new EplException(2000,message);
						}
					} else {
											
						// Reached only when neither key is present, so an {"status":"ok"} reply
						// leaves the table null.
						mLeagueTable = JSONSerializable.deserialize(jsonObject, LeagueTable.class);					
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
