/*
 * Validates a proposed name first on the device and then with the "register/validate-name"
 * endpoint. An empty name, or one shorter than 3 or longer than 25 characters, fails at once with
 * a localized message and no request is made. Otherwise the name is posted without an access
 * token, and the reply is mapped to a Status kept for getValidationStatus. A non-ok status becomes
 * one exception whose message joins the server's field errors. A null task result means the name
 * was accepted.
 */
package com.cytalix.app.async;

import android.content.Context;
import android.text.TextUtils;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.Status;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ValidateNameTask extends TaskBase<Void, Exception> {
	/**
	 * Null when a local check fails or the request fails before the reply is parsed.
	 */
	public Status getValidationStatus()
	{
		return mStatus;
	}
    private Status mStatus;
	
	private static String message;
	public static String getMessage()
	{
		return message;
	}
	public String getName()
	{
		return mName;
	}
    private String mName;
	
    private Context mContext;
    public ValidateNameTask(Context context, String name)
    {
    	super(context.getResources());

    	mContext = context;
    	mName = name;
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
            	// TextUtils.isEmpty is true for both null and "", so a null name gets the
            	// empty-name message.
            	if (TextUtils.isEmpty(mName)){
            		throw new Exception(mContext.getResources().getString(R.string.confirm_team_error_name_empty));
            	}
            	else
            	{
            		// Accepted lengths run from 3 to 25 chars inclusive: "ab" fails as too short,
            		// "abc" passes, and 26 chars fail as too long.
            		if (mName.length() < 3){
            			throw new Exception(mContext.getResources().getString(R.string.confirm_team_error_name_short));
            		}
            		else if (mName.length() > 25)
            		{
            			throw new Exception(mContext.getResources().getString(R.string.confirm_team_error_name_long));
            		}
            	}
                // Progress is published only after the local checks pass.
                publishProgress(mResources.getString(R.string.task_working));
                
                List<NameValuePair> get_parameters = new ArrayList<NameValuePair>();
                List<NameValuePair> post_parameters = new ArrayList<NameValuePair>();

                // The name is the only value sent, and it goes in the posted list.
                post_parameters.add(new NameValuePair("name", mName));
                
                String response = Requests.sendApiRequest("register/validate-name", get_parameters, post_parameters);  
                
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject != null) 
                {
                	 mStatus = JSONSerializable.deserialize(jsonObject, Status.class);
                	 // The empty branch means an ok status needs no further work.
                	 if ("ok".equals(mStatus.getStatus())){
                	 }
                	 else{
                		 if (mStatus.getErrors() != null){
                			 // Join all validation errors, one per line
                			 String message = "";
                			 // Messages follow the key order of the errors map, e.g. errors {name:
                			 // "Taken", length: "Too long"} give "Taken\nToo long" in that map's
                			 // order.
                			 String[] keys = mStatus.getErrors().keySet().toArray(new String[]{});
                			 for(int i=0;i<keys.length;i++){
                				 if (i != 0){
                					 message += "\n";
                				 }
                				 message += mStatus.getErrors().get(keys[i]);
                			 }
                			 throw new Exception(message);
                		 }
                		 else{
                			 // A non-ok status with no error map still fails, with a generic
                			 // message.
                			 throw new Exception("Unknown error");
                		 }
                	 }
                }
                
            } 
            catch (Exception e) 
            {
            	// Local check failures land here too, so they reach the caller the same way as
            	// server errors.
            	result = e;
            	e.printStackTrace();
            }
        }
    	return result;
    }

}
