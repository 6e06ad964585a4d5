/*
 * Fetches the team's triple-captain data in the background with the stored access token and parses
 * a non-error reply into a TripleCaptain, exposed through getTripleCaptain. The getter returns
 * null until doInBackground has parsed a reply, and also after any failure, which is returned as
 * the task's result rather than thrown.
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
import com.cytalix.app.components.api.team.TripleCaptain;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TeamTripleCapainTask extends TaskBase<Void, Exception> {
	
	private Context mContext;
	private TripleCaptain mTripleCaptain;

	public TripleCaptain getTripleCaptain() {
		return mTripleCaptain;
	}

	public TeamTripleCapainTask(Context context) {
		super(context.getResources());
		mContext = context;
	}
 
	@Override
	protected Exception doInBackground(Void... params) {
		if (isCancelled()) return new Exception(mResources.getString(R.string.task_cancelled));
		
		try {
			publishProgress(mResources.getString(R.string.task_working));
			
			List <NameValuePair> parameters = new ArrayList<NameValuePair>();
			String access_token = PublicSettings.getSecurePreferenseString("access_token", mContext);
			parameters.add(new NameValuePair("access-token", access_token));
			// Unlike the other requests in these tasks, null is passed instead of a field list, so
			// only the token list goes to sendApiRequest.
			String response = Requests.sendApiRequest("team/triple-captain", parameters, null);
			JSONObject jsonObject = new JSONObject(response);
			
			Log.i("RESPONSE", response);
			
			if (jsonObject != null) {
				if (jsonObject.has("code")) {
					Error error = JSONSerializable.deserialize(jsonObject, Error.class);
					if (error != null) throw new EplApiException(error);
					else throw new Exception("Invalid format");
				}
				// Any reply without a "code" key is taken as the TripleCaptain payload; no status
				// field is checked.
				mTripleCaptain = JSONSerializable.deserialize(jsonObject, TripleCaptain.class);
			}

			
			return null;
		}
		catch (Exception e) {
			e.printStackTrace();
			return e;
		}
	}

}
