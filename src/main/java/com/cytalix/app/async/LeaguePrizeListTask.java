/*
 * Loads the prize-league list from the "league/prize-list" endpoint, sending only the stored
 * access token as a query parameter. The reply must be a single JSON object. With "code" it
 * becomes an EplApiException, and with a non-"ok" "status" it becomes an EplException. Otherwise
 * the whole object is deserialized into the PrizeLeagueList that getPrizeLeagueList returns.
 * Network, parse and API errors are all returned by doInBackground rather than thrown.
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
import com.cytalix.app.components.api.leagues.PrizeLeagueList;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LeaguePrizeListTask extends TaskBase<Void, Exception> {
	
	private Context mContext;
	/**
	 * Null until a reply with neither "code" nor "status" has been deserialized; an
	 * {"status":"ok"} reply leaves it null without error.
	 */
	private PrizeLeagueList mPrizeLeagueList;
	
	public PrizeLeagueList getPrizeLeagueList(){
		return mPrizeLeagueList;
	}
	
	public LeaguePrizeListTask(Context context) {
		super(context.getResources());
		
		mContext = context;
	}

	@Override
	protected Exception doInBackground(Void... args) {
		// Null on success; otherwise it holds the exception caught below.
		Exception e = null;
		
		// A task cancelled before it runs sends no request and returns an exception with the
		// localized cancellation text.
		if (isCancelled()) {
			e = new Exception(mResources.getString(R.string.task_cancelled));
		} else {
			try {
				
				publishProgress(mResources.getString(R.string.task_working));
				
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				List<NameValuePair> postparameters = new ArrayList<NameValuePair>();
				
				
				String access_token = PublicSettings.getSecurePreferenseString("access_token", mContext);
				
				parameters.add(new NameValuePair("access-token", access_token));
				
				
				String response  = Requests.sendApiRequest("league/prize-list", parameters, postparameters);

				// A reply that is not a JSON object, such as an array, throws here and is returned
				// as the task's error.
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
						// The comparison is exact and case-sensitive, so "OK" fails; the message
						// falls back to the status text, so {"status":"closed"} fails with
						// "closed".
						String status = jsonObject.getString("status");
						if(!"ok".equals(status)){
							String message = jsonObject.optString("message", status);
							throw new EplException(2000,message);
						}
					} else {
											
						// Reached only when neither key is present, so a successful reply must not
						// carry a top-level "code" or "status" field.
						mPrizeLeagueList = JSONSerializable.deserialize(jsonObject, PrizeLeagueList.class);					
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
