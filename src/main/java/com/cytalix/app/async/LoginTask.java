/*
 * Logs a user in through the "default/login" endpoint. The country id, username and password are
 * posted, while the device registration id and the current language go as query parameters. The
 * reply is parsed into a Status, which getValidationStatus exposes. On "ok", the access token is
 * saved in secure preferences and the team name in shared preferences, and the league tasks read
 * that token on their later runs. On any other status, the reply's "newUser" flag is recorded for
 * isNewUser.
 */
package com.cytalix.app.async;

import android.content.Context;

import com.cytalix.app.R;
import com.cytalix.app.SplashScreen;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginTask extends TaskBase<Void, Exception>
{
	private Context mContext;
	private String mUsername;
	private String mPassword;
	private int mCountryId;	
	private com.cytalix.app.components.api.Status mStatus;
	/**
	 * Stays false unless a non-"ok" reply carries "newUser":true.
	 */
	private boolean mNewUser = false;

	private static String message;

	/**
	 * Example: country 7 and username "12345" give "7-12345".
	 */
	public String getPhone(){
		return mCountryId+"-"+mUsername;
	}
	
	public LoginTask(Context context, int country_id, String username, String password)
	{
		super(context.getResources());

		mContext = context;
		mCountryId = country_id;
		mUsername = username;
		mPassword = password;
		
	}

	public boolean isNewUser(){
		return mNewUser;
	}
	
	public com.cytalix.app.components.api.Status getValidationStatus(){
		return mStatus;
	}

	public static String getMessage()
	{
		return message;
	}

	@Override
	protected Exception doInBackground(Void... args)
	{
		Exception e = null;

		if (isCancelled())
		{
			e = new Exception(mResources.getString(R.string.task_cancelled));
		} else
		{
			try
			{
				publishProgress(mResources.getString(R.string.task_working));

				// Here, unlike the league tasks, the credentials are posted and only device and
				// language details go in the query.
				List<NameValuePair> get_parameters = new ArrayList<NameValuePair>();
				List<NameValuePair> post_parameters = new ArrayList<NameValuePair>();

				post_parameters.add(new NameValuePair("country", Integer
						.toString(mCountryId)));
				post_parameters.add(new NameValuePair("username", mUsername));
				post_parameters.add(new NameValuePair("password", mPassword));

				
				get_parameters.add(new NameValuePair("udid", SplashScreen.getRegistrationId(mContext)));
				// Falls back to "en" when no language has been stored.
				get_parameters.add(new NameValuePair("language", 
						PublicSettings.getSharedPreferenseString("curr_language", "en", mContext)));
				
				String response = Requests.sendApiRequest("default/login",
						get_parameters, post_parameters);

				JSONObject jsonObject = new JSONObject(response);
				
				if(jsonObject != null){
					
					// Kept even when the status is not "ok", so callers can inspect why the login
					// failed.
					mStatus = JSONSerializable.deserialize(jsonObject, com.cytalix.app.components.api.Status.class);
					
					// Only an exact "ok" saves credentials; any other status takes the new-user
					// branch.
					if("ok".equals(mStatus.getStatus())){
						// SAVE ACCESS-TOKEN
						String access_token = jsonObject
								.getString("access-token");
						String team_name = jsonObject
								.getString("team-name");
						
						// Each league task reads this key on its next run, so saving it here is
						// what authorizes those later requests.
						PublicSettings.setSecurePreferenseString("access_token", access_token, mContext);
						PublicSettings.setSharedPreferenseString("team_name", team_name, mContext);
						

					} else {
						// getBoolean throws if "newUser" is absent, and that exception becomes the
						// task's error, leaving mNewUser false.
						mNewUser = jsonObject.getBoolean("newUser");
					}
				}
				

			} catch (Exception ex)
			{
				e = ex;
				ex.printStackTrace();
			}
		}

		// Null when the login request and parsing completed; the caller then reads the outcome
		// from getValidationStatus.
		return e;
	}
}
