/*
 * Fetches the fixtures for a game week from the "widgets/fixtures" endpoint, in the user's chosen
 * language, and keeps them as a Fixtures object. The game week parameter is sent only when one was
 * given. The request is retried once if the first attempt throws. A reply with a "code" key
 * becomes EplApiException; any other object reply is deserialized. Exceptions are returned as the
 * task result, and a null result means the fixtures were loaded.
 */
package com.cytalix.app.async;

import android.content.Context;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EplApiException;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.Error;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.widgets.Fixtures;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WidgetsGetFixturesTask extends TaskBase<Void, Exception> {
	
	private static String message;
	public static String getMessage()
	{
		return message;
	}
	private Context mContext;
	public Fixtures getFixtures()
	{
		return mFixtures;
	}
	/**
	 * Null until a reply without "code" has been deserialized.
	 */
	private Fixtures mFixtures;
	/**
	 * An Integer so that null can mean no week was given, in which case the "gameweek" parameter
	 * is left out.
	 */
	private Integer mGameWeek;
	public WidgetsGetFixturesTask(Context context, Integer game_week)
    {
    	super(context.getResources());
    	mContext = context;
    	mGameWeek = game_week;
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
        		if (mGameWeek != null){
        			get_parameters.add(new NameValuePair("gameweek", mGameWeek.toString()));
        		}
                // Language comes from shared preferences under "curr_language" and falls back to
                // "en" when unset.
                get_parameters.add(new NameValuePair("language",  PublicSettings.getSharedPreferenseString("curr_language", "en", mContext)));
                String  response;
                try {
                	// Uses the two-argument request form with the parameters built above.
                	response = Requests.sendApiRequest("widgets/fixtures", get_parameters); 
				} catch (Exception e) {
					// One retry; an exception from this call goes to the outer catch.
					response = Requests.sendApiRequest("widgets/fixtures", get_parameters); 
				}
                // A reply that is not a JSON object throws here and becomes the result.
                JSONObject jsonObject = new JSONObject(response);
                
                if (jsonObject != null) 
                {
                	if (jsonObject.has("code")){
                		Error error = JSONSerializable.deserialize(jsonObject, Error.class);
                		if (error != null){
                			throw new EplApiException(error);
                		}else{
                			// An unreadable error body is reported through the Exception catch below.
                			throw new Exception("Invalid format");
                		}
                	}
                	else
                	{
                		mFixtures = JSONSerializable.deserialize(jsonObject, Fixtures.class);
                	}
                }
            } 
            catch (Exception e) 
            {
            	// Network, parse and API errors are all returned here instead of thrown.
            	result = e;
            	e.printStackTrace();
            }
        }
    	return result;
    }

}
