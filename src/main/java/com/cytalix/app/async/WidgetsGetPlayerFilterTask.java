/*
 * Fetches the player filter options from the "widgets/player-filter" endpoint and stores them both
 * in this task and on the shared client from CytaLixClient.getInstance. The register flag decides
 * which filter slot the client receives and whether a "register" parameter is sent. After storing
 * the filter, the client's performPlayerFilterLoaded is called. The request is retried once, a
 * reply with a "code" key becomes EplApiException, and any exception is returned as the task
 * result.
 */
package com.cytalix.app.async;

import android.content.Context;
import android.util.Log;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.EplApiException;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.Error;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.widgets.PlayerFilter;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WidgetsGetPlayerFilterTask extends TaskBase<Void, Exception> {
	
	private static String message;
	public static String getMessage()
	{
		return message;
	}
	/**
	 * Null until a reply without "code" has been deserialized.
	 */
	public PlayerFilter getPlayerFilter()
	{
		return mFilter;
	}
	private PlayerFilter mFilter;
    private Context mContext;
    /**
     * True adds "register"="true" to the request and stores the result with setPlayerFilter; false
     * omits the parameter and uses setPlayerFilterFull.
     */
    private boolean mRegister;
    public WidgetsGetPlayerFilterTask(Context context, boolean register)
    {
    	super(context.getResources());
    	mContext = context;
    	mRegister = register;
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
                if (mRegister){
                	parameters.add(new NameValuePair("register", Boolean.toString(mRegister)));
                }
                // Language comes from shared preferences under "curr_language", defaulting to
                // "en".
                parameters.add(new NameValuePair("language", PublicSettings.getSharedPreferenseString("curr_language", "en", mContext)));
                String response;
                try {
                	response = Requests.sendApiRequest("widgets/player-filter", parameters); 
				} catch (Exception e) {
					// The single retry; a second failure reaches the outer catch.
					response = Requests.sendApiRequest("widgets/player-filter", parameters); 
				} 
                JSONObject jsonObject = new JSONObject(response);
                
                // The raw reply is logged under "RESPONSE" before any checks.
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
                		// Despite its field-style name, this is a local that holds the client from
                		// getInstance.
                		CytaLixClient mClient = CytaLixClient.getInstance(mContext);
                		mFilter = JSONSerializable.deserialize(jsonObject, PlayerFilter.class);
                		// Only one of the two client slots is updated per run, chosen by the same
                		// flag that shaped the request.
                		if (mRegister){
                			mClient.setPlayerFilter(mFilter);	
                		}
                		else{
                			mClient.setPlayerFilterFull(mFilter);
                		}
                		// Called only after the filter is stored in a slot, and it is skipped when
                		// deserialization or an earlier step throws.
                		mClient.performPlayerFilterLoaded();
                	}
                }
            } 
            catch (Exception e) 
            {
            	// Any failure, including one from the client calls above, is returned as the
            	// result.
            	result = e;
            	e.printStackTrace();
            }
        }
    	return result;
    }

}
