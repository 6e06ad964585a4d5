/*
 * Changes the user's password by posting the current, new and repeated passwords to
 * "user/update-password", with the stored access token in the other parameter list. Nothing from
 * the reply is kept, so a caller learns the outcome only from the returned exception. A null
 * result means success. A reply with a "code" key fails as EplApiException, and a non-ok "status"
 * fails as EplException with code 2000. An object reply with neither key, or with status "ok",
 * counts as success. Request, parse and API failures are all caught and returned as the result.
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
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserUpdatePasswordTask extends TaskBase<Void, Exception> {
	
    private Context mContext;
    
    /**
     * The three passwords are posted as "password", "newpassword" and "password_repeat"; this task
     * does not compare them, so a mismatch is reported only by the server.
     */
    private String mCurrentPassword;
    private String mNewPassword;
    private String mRepeatPassword;
    public UserUpdatePasswordTask(Context context, String current_password, String new_password, String repeat_password)
    {
    	super(context.getResources());

    	mContext = context;
    	mCurrentPassword = current_password;
    	mNewPassword = new_password;
    	mRepeatPassword = repeat_password;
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
                List<NameValuePair> postparameters = new ArrayList<NameValuePair>();

                // The token comes from secure preferences and rides in the first list, apart from
                // the posted passwords.
                String access_token = PublicSettings.getSecurePreferenseString("access_token", mContext);
                parameters.add(new NameValuePair("access-token", access_token));
                postparameters.add(new NameValuePair("password", mCurrentPassword));
                postparameters.add(new NameValuePair("newpassword", mNewPassword));
                postparameters.add(new NameValuePair("password_repeat", mRepeatPassword));

                String  response = Requests.sendApiRequest("user/update-password", parameters, postparameters);    
                // A reply that is not a JSON object throws here and becomes the task result.
                JSONObject jsonObject = new JSONObject(response);
                
                Log.i("RESPONSE", response);
                if (jsonObject != null) 
                {
                	// "code" is tested first, so a reply carrying both "code" and "status" is
                	// treated as an API error.
                	if (jsonObject.has("code")){
                		Error error = JSONSerializable.deserialize(jsonObject, Error.class);
                		if (error != null){
                			throw new EplApiException(error);
                		}else{
                			// An error object that cannot be read is reported as an exception
                			// and becomes the task result.
                			throw new Exception("Invalid format");
                		}
                	}
                	else if (jsonObject.has("status"))
                	{
                		// getString throws if "status" holds null, which also fails the task.
                		String status = jsonObject.getString("status");        		
                		// A non-ok status is raised, with the server message when one is
                		// given.
                		if (!"ok".equals(status)){
                			if (jsonObject.has("message")){
                    			String message = jsonObject.getString("message");
                    			throw new EplException(2000, message);
                    		}
                    		// Without a "message", the status text becomes the error message, e.g.
                    		// "denied" gives EplException(2000, "denied").
                    		throw new EplException(2000, status);
                		}
                	}
                }
            } 
            catch (Exception e) 
            {
            	// The exception is returned, not rethrown, so the caller gets it as the task
            	// result.
            	result = e;
            	e.printStackTrace();
            }
        }
    	return result;
    }

}
