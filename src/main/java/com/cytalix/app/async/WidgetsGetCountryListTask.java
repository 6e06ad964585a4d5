/*
 * Loads the country list from the "widgets/country-list" endpoint and maps it into a CountryList
 * for getCountryList. The request is retried once if the first attempt throws. A reply carrying a
 * "code" key is raised as EplApiException. Otherwise the reply is deserialized, and when it came
 * from the network its raw text is saved to the app file FILE_NAME. Any exception becomes the task
 * result instead of being thrown.
 */
package com.cytalix.app.async;

import android.content.Context;
import android.text.TextUtils;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EplApiException;
import com.cytalix.app.components.api.Error;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.widgets.CountryList;
import com.cytalix.app.io.IOUtilities;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WidgetsGetCountryListTask extends TaskBase<Void, Exception> {
	private static String message;
	public static String getMessage()
	{
		return message;
	}
	private Context mContext;
	/**
	 * Name of the file the raw country-list JSON is written to through IOUtilities.
	 */
	public static String FILE_NAME = "country_list.json";
	public CountryList getCountryList()
	{
		return mCountryList;
	}
	/**
	 * Null until a non-error reply has been deserialized.
	 */
	private CountryList mCountryList;
	public WidgetsGetCountryListTask(Context context)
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

                IOUtilities.getJSONTextFromFile(mContext, FILE_NAME);
                String  response = "";
                // Marks a reply that came from the network; only such replies are written to the
                // file.
                boolean downloaded = false;
                if (TextUtils.isEmpty(response))
                {
	                try {
	                	// The two-argument request form is used here, with an empty parameter
	                	// list.
	                	response = Requests.sendApiRequest("widgets/country-list", get_parameters); 
					} catch (Exception e) {
		                // The single retry; if it also throws, the outer catch returns that
		                // exception.
		                response = Requests.sendApiRequest("widgets/country-list", get_parameters);
					}
	                downloaded = true;
                }
                // Parsing throws if the reply is not a JSON object, and the catch below records
                // it.
                JSONObject jsonObject = new JSONObject(response);
                
                if (jsonObject != null) 
                {
                	if (jsonObject.has("code")){
                		Error error = JSONSerializable.deserialize(jsonObject, Error.class);
                		if (error != null){
                			throw new EplApiException(error);
                		}else{
                			// An Exception, so the catch below turns it into the task result.
                			throw new Exception("Invalid format");
                		}
                	}
                	else
                	{
                		// Deserialization happens before the save, so a reply that fails here is
                		// not written to the file.
                		mCountryList = JSONSerializable.deserialize(jsonObject, CountryList.class);
                		if (downloaded){
                			// Saved only after a successful parse, so error replies never replace
                			// the stored file.
                			IOUtilities.saveJSONTextToFile(mContext, response, FILE_NAME);	
                		}
                	}
                }
            } 
            catch (Exception e) 
            {
            	// The exception is returned as the result, with no retry beyond the one above.
            	result = e;
            	e.printStackTrace();
            }
        }
    	return result;
    }

}
