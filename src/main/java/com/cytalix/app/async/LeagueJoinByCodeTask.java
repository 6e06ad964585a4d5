/*
 * Joins a league in the background using an invitation code. doInBackground posts the code to
 * "league/join-by-code", with the access token as a query parameter, and then inspects the reply.
 * A "code" key means a server error, and a "status" other than "ok" means a failure. It returns
 * null on success, including when the reply has neither key, and otherwise the Exception that
 * stopped it. The task has no output beyond that result.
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

public class LeagueJoinByCodeTask extends TaskBase<Void, Exception> {

	private Context mContext;
	/**
	 * The join code, sent unchanged in the POST body.
	 */
	private String mCode;
	
	public LeagueJoinByCodeTask(Context context, String code) {
		super(context.getResources());
		this.mContext = context;
		this.mCode = code;
	}

	@Override
	protected Exception doInBackground(Void... params) {

		if (isCancelled()) {
			return new Exception(mResources.getString(R.string.task_cancelled));
		}

		Exception e = null;

		try {

			publishProgress(mResources.getString(R.string.task_working));

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			List<NameValuePair> postparameters = new ArrayList<NameValuePair>();
			
			String access_token = PublicSettings.getSecurePreferenseString("access_token", mContext);
			parameters.add(new NameValuePair("access-token", access_token));

			// create post-parameters
			postparameters.add(new NameValuePair("code", mCode));
			
			String response = Requests.sendApiRequest("league/join-by-code", parameters, postparameters);
			// A reply that is not a JSON object makes this throw, and the catch below returns that
			// JSONException.
			JSONObject jsonObject = new JSONObject(response);
			
			Log.i("RESPONSE", response);
			
			if (jsonObject != null) {
				// This "code" key is the reply's error field, unrelated to the join code posted
				// above.
				if (jsonObject.has("code")) {
					Error error = JSONSerializable.deserialize(jsonObject, Error.class);
					if (error != null) {
						throw new EplApiException(error);
					} else {
						// An unreadable error reply is reported through the catch below.
						throw new Exception("Invalid format");
					}
				} else if (jsonObject.has("status")) {
					String status = jsonObject.getString("status");
					// A non-ok status without "message" is reported with the status itself.
					if (!"ok".equals(status)) {
						if (jsonObject.has("message")) {
							String message = jsonObject.getString("message");
							throw new EplException(2000, message);
						}
						throw new EplException(2000, status);
					}
				}
			}
		} catch (Exception failure) {
			failure.printStackTrace();
			e = failure;
		}

		return e;
	}
}
