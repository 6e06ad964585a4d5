/*
 * Fetches details for one player, chosen by id, from the "widgets/player-info" endpoint in the
 * user's chosen language, and keeps them as a PlayerInfo. The request is retried once if the first
 * attempt throws. A reply with a "code" key becomes EplApiException; any other object reply is
 * deserialized. Every exception is returned as the task result, so a null result means the info is
 * ready.
 */
package com.cytalix.app.async;

import android.content.Context;
import android.util.Log;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EplApiException;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.Error;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.widgets.PlayerInfo;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WidgetsGetPlayerInfoTask extends TaskBase<Void, Exception> {
	private static String message;
	public static String getMessage()
	{
		return message;
	}
	
	public PlayerInfo getPlayerInfo()
	{
		return mPlayerInfo;
	}
	/**
	 * Null until a reply without "code" has been deserialized.
	 */
	private PlayerInfo mPlayerInfo;
	private Context mContext;
	/**
	 * Player id, sent as its decimal text under "id".
	 */
	private int mId;
	
	public WidgetsGetPlayerInfoTask(Context context, int id)
    {
    	super(context.getResources());
    	mContext = context;
    	mId = id;
    }
    
    @Override
    protected Exception doInBackground(Void... params) 
    {
    	Exception result = null;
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
                
                parameters.add(new NameValuePair("id", Integer.toString(mId)));
                // Language comes from shared preferences under "curr_language", defaulting to
                // "en".
                parameters.add(new NameValuePair("language", PublicSettings.getSharedPreferenseString("curr_language", "en", mContext)));
                
                String response;
                try {
                	response = Requests.sendApiRequest("widgets/player-info", parameters); 
				} catch (Exception e) {
					// Runs only when the first call threw; its own failure goes to the outer
					// catch.
					response = Requests.sendApiRequest("widgets/player-info", parameters); 
				}
                JSONObject jsonObject = new JSONObject(response);
                
                // The raw reply is logged under "RESPONSE" before being checked.
                Log.i("RESPONSE", response);
                if (jsonObject != null) 
                {
                	if (jsonObject.has("code")){
                		Error error = JSONSerializable.deserialize(jsonObject, Error.class);
                		if (error != null){
                			throw new EplApiException(error);
                		}else{
                			throw new Exception("Invalid format");
                		}
                	}
                	else
                	{
                		// An object reply without "code" is taken as player data.
                		mPlayerInfo = JSONSerializable.deserialize(jsonObject, PlayerInfo.class);	
                	}
                }
            } 
            catch (Exception e) 
            {
            	// Network, parse and API errors are returned here rather than thrown.
            	result = e;
            	e.printStackTrace();
            }
        }
    	return result;
    }

}
