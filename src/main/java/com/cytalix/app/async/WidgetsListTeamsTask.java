/*
 * Fetches the team list from "widgets/list-teams" in the background, with the preferred language
 * as a parameter and a single retry if the request throws. An array body is deserialized into
 * FilterItem objects, kept for getTeams and also passed to the shared CytaLixClient through
 * setClubs. A body that is not an array is reparsed as an object and read either as an API error
 * with a "code" or as a status reply. Failures are returned as the task's Exception result.
 */
package com.cytalix.app.async;

import android.content.Context;
import android.util.Log;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.EplApiException;
import com.cytalix.app.components.EplException;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.Error;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;
import com.cytalix.app.components.api.widgets.players.FilterItem;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WidgetsListTeamsTask extends TaskBase<Void, Exception> {

	private Context mContext;
	private List<FilterItem> mTeams;

	public List<FilterItem> getTeams() {
		return mTeams;
	}

	public WidgetsListTeamsTask(Context context) {
		super(context.getResources());
		mContext = context;
	}

	@Override
	protected Exception doInBackground(Void... params) {
		Exception rv = null;
		if (isCancelled()) {
			rv = new Exception(mResources.getString(R.string.task_cancelled));
		} else {
			try {
				publishProgress(mResources.getString(R.string.task_working));
				List<NameValuePair> params_ = new ArrayList<NameValuePair>();
				params_.add(new NameValuePair("language",PublicSettings.getSharedPreferenseString("curr_language", "en", mContext)));
				String response = null;
				try {
					// A first failure is retried once with the same parameters; a second failure
					// propagates to the outer catch.
					response = Requests.sendApiRequest("widgets/list-teams", params_,null);
				} catch (Exception ex) {
					response = Requests.sendApiRequest("widgets/list-teams", params_,null);
				}
				try {
					final JSONArray jsonArr = new JSONArray(response);
					mTeams = JSONSerializable.deserializeArray(jsonArr, JsonSerializableField.Type.JSON_OBJECT, FilterItem.class);
					
					// mTeams is assigned before this step, so it stays set even if the client
					// update below throws.
					CytaLixClient client = CytaLixClient.getInstance(mContext);
					client.setClubs(mTeams);
				} catch (Exception ex) {
					final JSONObject jsonObject = new JSONObject(response);
					
					// The raw body is logged before it is inspected, which shows what an
					// unexpected reply looked like.
					Log.i("RESPONSE",response);
					
					if (jsonObject != null) {
						if (jsonObject.has("code")) {
							final Error error = JSONSerializable.deserialize(jsonObject, Error.class);
							if (error != null) {
								throw new EplApiException(error);
							} else {
								throw new Exception("Invalid format");
							}
						}
						// A non-"ok" status, or a body with neither code nor status, raises an
						// error; the server message is used when present.
						if (jsonObject.has("status")) {
							final String status = jsonObject.getString("status");
							// With status "ok" nothing is thrown, so {"status":"ok"} ends the task
							// with a null result and mTeams left null.
							if (!"ok".equals(status)) {
								if (jsonObject.has("message")) {
									final String message = jsonObject.getString("message");
									// Both cases use code 2000: {"status":"fail","message":"x"}
									// yields "x", and without "message" the text is "fail".
									throw new EplException(2000, message);
								}
								throw new EplException(2000, status);
							}
						} else {
							throw ex;
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				rv = e;
			}
		}
		return rv;
	}
}
