/*
 * Fetches the suspended members of one league and keeps them for getMembers. doInBackground
 * requests "league/members-suspended" with the access token and league id, then first tries to
 * read the reply as a JSON array of Member objects. If that fails, the reply is parsed as an
 * object: "code" means a server error and a "status" other than "ok" means a failure. The result
 * is null on success and otherwise the Exception that ended the call.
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
import com.cytalix.app.components.api.annotations.JsonSerializableField;
import com.cytalix.app.components.api.leagues.Member;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeagueMembersSuspendedTask extends TaskBase<Void, Exception> {

	private Context mContext;
	private int mLeagueId;
	
	// outputs
	private List<Member> mMembers;
	
	/**
	 * Null unless the reply was an array that deserialized. An object reply with status "ok"
	 * leaves it null yet returns success.
	 */
	public List<Member> getMembers() {
		return mMembers;
	}
	
	public LeagueMembersSuspendedTask(Context context, int leagueId) {
		super(context.getResources());
		this.mContext = context;
		this.mLeagueId = leagueId;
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
			parameters.add(new NameValuePair("id", Integer.toString(mLeagueId)));
			
			String response = Requests.sendApiRequest("league/members-suspended", parameters, postparameters);
			// Stays null on the array path; only the fallback below fills it.
			JSONObject jsonObject = null;
			
			Log.i("RESPONSE", response);
			
			// a JSON array is the member list; anything else is parsed as an error object
			try {
				JSONArray jsonArr = new JSONArray(response);
				// Each element is read as a JSON object into a Member. An exception here also
				// sends control to the fallback, even when the text was a valid array.
				mMembers = JSONSerializable.deserializeArray(jsonArr, JsonSerializableField.Type.JSON_OBJECT, Member.class);
			} catch (Exception failure) {
				// If the text is not a JSON object, this throws and the outer catch returns that
				// parse error. The exception from the array attempt is dropped.
				jsonObject = new JSONObject(response);
				if (jsonObject != null) {
					if (jsonObject.has("code")) {
						Error error = JSONSerializable.deserialize(jsonObject, Error.class);
						if (error != null) {
							throw new EplApiException(error);
						} else {
							// An error object that cannot be read is returned as a plain failure.
							throw new Exception("Invalid format");
						}
					} else if (jsonObject.has("status")) {
						String status = jsonObject.getString("status");
						// A non-ok status fails, with its "message" when the reply has one.
						if (!"ok".equals(status)) {
							if (jsonObject.has("message")) {
								String message = jsonObject.getString("message");
								throw new EplException(2000, message);
							}
							throw new EplException(2000, status);
						}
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
