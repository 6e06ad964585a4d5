/*
 * Asks the server, through "user/request-phone-code", to send a verification code to a phone
 * number. The country and phone are posted, and the access token goes in the other parameter list.
 * The JSON reply is checked the same way as in the other tasks: an error "code" becomes
 * EplApiException and a non-ok "status" becomes EplException 2000. On an ok status the phone held
 * by the task is replaced with the one the server returns, and "left" is stored. Exceptions become
 * the task result, and getPhone and getLeft should be read once the task has finished.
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

public class UserRequestPhoneCodeTask extends TaskBase<Void, Exception> {
	/**
	 * Holds the "left" value from an ok reply and is 0 until one arrives.
	 */
	public int getLeft()
	{
		return mLeft;
	}
    private int mLeft;
	/**
	 * Before completion this returns the phone passed to the constructor; after an ok reply it
	 * returns the phone the server sent back.
	 */
	public String getPhone()
	{
		return mPhone;
	}
    private String mPhone;
	
    private Context mContext;
    
    /**
     * Country number, posted as its decimal text under "country".
     */
    private int mCountry;
    public UserRequestPhoneCodeTask(Context context, int country, String phone)
    {
    	super(context.getResources());

    	mContext = context;
    	mCountry = country;
    	mPhone = phone;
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

                String access_token = PublicSettings.getSecurePreferenseString("access_token", mContext);
                parameters.add(new NameValuePair("access-token", access_token));
                postparameters.add(new NameValuePair("country", Integer.toString(mCountry)));
                postparameters.add(new NameValuePair("phone", mPhone));

                String  response = Requests.sendApiRequest("user/request-phone-code", parameters, postparameters);    
                // JSONObject throws if the reply is not an object, and the catch below records
                // that exception.
                JSONObject jsonObject = new JSONObject(response);
                
                Log.i("RESPONSE", response);
                if (jsonObject != null) 
                {
                	// An error body is recognised by its "code" key, and this check comes before
                	// "status".
                	if (jsonObject.has("code")){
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
                			// When there is no "message", the status text is used, so a reply with
                			// status "sent" fails with message "sent".
                			throw new EplException(2000, status);
                		}
                		else
                		{
                			// getString and getInt throw if a key is missing; if only "left" is
                			// absent, the phone has already been replaced when the task fails.
                			mPhone = jsonObject.getString("phone");
                			mLeft = jsonObject.getInt("left");
                		}
                	}
                }
            } 
            catch (Exception e) 
            {
            	// Every failure, whether network, parse or API, lands here and is returned instead
            	// of thrown.
            	result = e;
            	e.printStackTrace();
            }
        }
    	return result;
    }

}
