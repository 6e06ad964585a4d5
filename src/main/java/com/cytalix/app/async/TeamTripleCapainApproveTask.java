/*
 * Asks the server, in the background, to approve the triple-captain option for the user's team,
 * sending only the stored access token. The reply's status is kept for getStrStatus, and its
 * message, when present, for getMessage; both stay null until doInBackground succeeds.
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
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TeamTripleCapainApproveTask extends TaskBase<Void, Exception> {
	
	private Context mContext;
	private String mStrStatus;
	private String mMessage;

	public TeamTripleCapainApproveTask(Context context) {
		super(context.getResources());
		mContext = context;
	}
	
	public String getMessage() {
		return mMessage;
	}
	
	public String getStrStatus() {
		return mStrStatus;
	}
 
	@Override
	protected Exception doInBackground(Void... params) {
		if (isCancelled()) return new Exception(mResources.getString(R.string.task_cancelled));
		
		try {
			publishProgress(mResources.getString(R.string.task_working));
			
			List <NameValuePair> parameters = new ArrayList<NameValuePair>();
			// No fields are added to this list, so the request carries only the token.
			List <NameValuePair> post_parameters = new ArrayList<NameValuePair>();
			String access_token = PublicSettings.getSecurePreferenseString("access_token", mContext);
			parameters.add(new NameValuePair("access-token", access_token));
			
			String response = Requests.sendApiRequest("team/triple-captain-approve", parameters, post_parameters);
			JSONObject jsonObject = new JSONObject(response);
			
			Log.i("RESPONSE", response);
			
			if (jsonObject != null) {
				if (jsonObject.has("code")) {
					Error error = JSONSerializable.deserialize(jsonObject, Error.class);
					if (error != null) throw new EplApiException(error);
					else throw new Exception("Invalid format");
				}
				// getString requires a "status" key: a reply without one raises a JSONException,
				// which the catch below returns as the task's result.
				mStrStatus = jsonObject.getString("status");
				// The message is optional, so mMessage stays null when the reply lacks it.
				if (jsonObject.has("message")) mMessage = jsonObject.getString("message");
				
			}

			
			return null;
		}
		catch (Exception e) {
			e.printStackTrace();
			return e;
		}
	}

}
