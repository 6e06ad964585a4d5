/*
 * Reads the latest Android app version number from the "version/app" endpoint so getVersion can
 * return it. The request is retried once if the first attempt throws, and a second failure becomes
 * the task result. A reply with a "code" key is raised as EplApiException. Any other object reply
 * must hold an integer under "android", which is stored. Every exception is returned rather than
 * thrown.
 */
package com.cytalix.app.async;

import android.content.Context;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EplApiException;
import com.cytalix.app.components.api.Error;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VersionAppTask extends TaskBase<Void, Exception> {
	
	private static String message;
	public static String getMessage()
	{
		return message;
	}
	private Context mContext;
	public int getVersion()
	{
		return mVersion;
	}
	/**
	 * Package-private and 0 until a reply has been read.
	 */
	int mVersion;
	public VersionAppTask(Context context)
    {
    	super(context.getResources());
    	mContext = context;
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
                
                List<NameValuePair> get_parameters = new ArrayList<NameValuePair>();
                String  response;
                // One retry on failure
                try {
                	// No posted values are passed for this call.
                	response = Requests.sendApiRequest("version/app", get_parameters, null); 
				} catch (Exception e) {
					// Runs only when the first call threw; an exception from this second call goes
					// to the outer catch.
					response = Requests.sendApiRequest("version/app", get_parameters, null); 
				}
                JSONObject jsonObject = new JSONObject(response);
                
                if (jsonObject != null) 
                {
                	if (jsonObject.has("code")){
                		Error error = JSONSerializable.deserialize(jsonObject, Error.class);
                		if (error != null){
                			throw new EplApiException(error);
                		}else{
                			// Thrown as an Exception, so the Exception catch below
                			// records it as the result.
                			throw new Exception("Invalid format");
                		}
                	}
                	else
                	{
                		// getInt throws when "android" is missing or not numeric, so such a reply
                		// fails the task and leaves the version at 0.
                		mVersion = jsonObject.getInt("android");
                	}
                }
            } 
            catch (Exception e) 
            {
            	// Network, parse and API errors all end up here as the returned result.
            	result = e;
            	e.printStackTrace();
            }
        }
    	return result;
    }

}
