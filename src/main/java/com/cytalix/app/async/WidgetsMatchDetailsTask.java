/*
 * Loads the details of one match, chosen by the id given to the constructor, from
 * "widgets/match-details" in the background, with the preferred language as a second parameter. If
 * the first request throws, it is sent once more. The JSON object body is deserialized into
 * MatchDetails unless it holds a "code" key, which marks an API error. Exceptions are returned as
 * the task's result, and getMatchDetails stays null unless parsing succeeded.
 */
package com.cytalix.app.async;

import android.content.Context;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EplApiException;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.Error;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.widgets.MatchDetails;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WidgetsMatchDetailsTask extends TaskBase<Void, Exception> {

	private Context                mContext;
	private int                           mId;
	private MatchDetails     mMatchDetails;
	public MatchDetails getMatchDetails() {
		return mMatchDetails;
	}

	private static String message;
	public static String getMessage () {
		return message;
	}
	
	public WidgetsMatchDetailsTask(Context context, int id) {
		super(context.getResources());
		mContext  = context;
		mId = id;
	}
	
	@Override
	protected Exception doInBackground(Void... params) {
		Exception rv = null;
		if (isCancelled()) {
			rv = new Exception(mResources.getString(R.string.task_cancelled));
		} else {
			try {
				publishProgress(mResources.getString(R.string.task_working));
				List<NameValuePair> get_parameters = new ArrayList<NameValuePair>();
				// The id is sent as decimal text, so 42 becomes "42"; no range check is made.
				get_parameters.add(new NameValuePair("id", Integer.toString(mId)));
				get_parameters.add(new NameValuePair("language", PublicSettings.getSharedPreferenseString("curr_language", "en", mContext)));
				
				String response;
				try {
					// One retry on failure; if the second request also throws, its exception
					// becomes the result.
					response = Requests.sendApiRequest("widgets/match-details", get_parameters, null);
				} catch (Exception ex) {
					response = Requests.sendApiRequest("widgets/match-details", get_parameters, null);
				}
				
				// The body is parsed only as an object, so an array or malformed reply fails here
				// with a JSONException that becomes the result.
				final JSONObject jsonObject = new JSONObject(response);
				if (jsonObject != null) {
					if (jsonObject.has("code")) {
						final Error error = JSONSerializable.deserialize(jsonObject, Error.class);
						if (error != null) {
							throw new EplApiException(error);
						} else {
							throw new Exception("Invalid format");
						}
					} else {
						mMatchDetails = JSONSerializable.deserialize(jsonObject, MatchDetails.class);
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
