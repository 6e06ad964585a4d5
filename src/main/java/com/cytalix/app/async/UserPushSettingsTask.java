/*
 * Fetches the user's push notification settings from the "user/push-settings" endpoint and keeps
 * them as a list of PushSettingsItem for getSettings. doInBackground sends the stored access token
 * and a league id as request parameters, then first tries to read the reply as a JSON array of
 * settings. If that parse fails, it reads the reply as an object and turns an error "code" or a
 * non-ok "status" into an exception. Any exception is returned as the task result instead of being
 * thrown, so a null result means nothing failed.
 */
package com.cytalix.app.async;

import android.content.Context;
import android.util.Log;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EplApiException;
import com.cytalix.app.components.EplException;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.Error;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;
import com.cytalix.app.components.api.user.PushSettingsItem;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPushSettingsTask extends TaskBase<Void, Exception> {
	
	/**
	 * League id sent to the server as the "id" parameter.
	 */
	private int mLeagueId;
	/**
	 * Stays null unless the reply was a JSON array, so read it only after the task has finished
	 * with a null result.
	 */
	public List<PushSettingsItem> getSettings()
	{
		return mSettings;
	}
    private List<PushSettingsItem> mSettings;
	
    private Context mContext;
    public UserPushSettingsTask(Context context)
    {
    	super(context.getResources());
    	mContext = context;
    }
    
    @Override
    protected Exception doInBackground(Void... params) 
    {
    	// Stays null on success; the catch at the end replaces it with whatever exception stopped
    	// the work.
    	Exception result = null;
        // Cancellation is checked once here, before any network work starts.
        if(isCancelled()) 
        {
            result = new Exception(mResources.getString(R.string.task_cancelled));
        } 
        else 
        {
            try
            {   
                publishProgress(mResources.getString(R.string.task_working));
                
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                // The second list is for posted values and stays empty for this call.
                List<NameValuePair> postparameters = new ArrayList<NameValuePair>();

                // The token is read from secure preferences under "access_token" and sent under
                // the key "access-token".
                String access_token = PublicSettings.getSecurePreferenseString("access_token", mContext);
                parameters.add(new NameValuePair("access-token", access_token));
                parameters.add(new NameValuePair("id", Integer.toString(mLeagueId)));
                
                String response = Requests.sendApiRequest("user/push-settings", parameters, postparameters);  
                
                try {
                	// JSONArray throws when the reply is not an array, which sends control to the
                	// object handling in the catch below.
                	JSONArray jsonArr = new JSONArray(response);
                	this.mSettings = JSONSerializable.deserializeArray(jsonArr, JsonSerializableField.Type.JSON_OBJECT, PushSettingsItem.class);
				} catch (Exception e) {
					// Not an array: the response is an error or status object
					JSONObject jsonObject = new JSONObject(response);
		            
		            Log.i("RESPONSE", response);
		            // An object reply with neither "code" nor "status", or with status "ok", ends
		            // without error and leaves the settings null.
		            if (jsonObject != null) 
		            {
		            	if (jsonObject.has("code")){
		            		// A "code" key marks an API error body, which is mapped to Error and
		            		// raised as EplApiException.
		            		Error error = JSONSerializable.deserialize(jsonObject, Error.class);
		            		if (error != null){
		            			throw new EplApiException(error);
		            		}else{
		            			throw new Exception("Invalid format");
		            		}
		            	}
		            	else if (jsonObject.has("status"))
		            	{
		            		String status = jsonObject.getString("status");        		
		            		// A non-ok status fails, with its "message" when the reply has one.
		            		if (!"ok".equals(status)){
		            			if (jsonObject.has("message")){
			            			String message = jsonObject.getString("message");
			            			throw new EplException(2000, message);
			            		}
		            			// Without a "message", the status text itself becomes the message,
		            			// e.g. status "failed" gives EplException(2000, "failed").
		            			throw new EplException(2000, status);
		            		}
		            	}
		            }
				}
            } 
            catch (Exception e) 
            {
            	// This also catches a JSONException thrown when the reply is neither an array nor
            	// an object.
            	result = e;
            	e.printStackTrace();
            }
        }
    	return result;
    }

}
