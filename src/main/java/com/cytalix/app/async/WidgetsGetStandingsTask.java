/*
 * Loads the standings list from the "widgets/standings" endpoint in the background, sending the
 * language saved in shared preferences, or "en" when none is saved. If the first request throws,
 * it is sent a second time. A JSON array body is deserialized into Standing objects. A body that
 * cannot be parsed that way is reparsed as an object to extract an API error. Every failure ends
 * up as the task's returned Exception.
 */
package com.cytalix.app.async;

import android.content.Context;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EplApiException;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.Error;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;
import com.cytalix.app.components.api.widgets.Standing;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WidgetsGetStandingsTask extends TaskBase<Void, Exception> {

	private Context mContext;
	private List<Standing> mStandings;
	
	public List<Standing> getStandings() {
		return mStandings;
	}
	
	public WidgetsGetStandingsTask(Context context) {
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
				List<NameValuePair> get_parameters = new ArrayList<NameValuePair>();
				get_parameters.add(new NameValuePair("language", PublicSettings.getSharedPreferenseString("curr_language", "en", mContext)));
				String response;
				try {
					// A failed first request is retried once; if the retry also throws, that
					// exception reaches the outer catch and becomes the result.
					response = Requests.sendApiRequest("widgets/standings", get_parameters);
				} catch (Exception ex) {
					response = Requests.sendApiRequest("widgets/standings", get_parameters);
				}
				try {
					// A successful reply is an array and an error reply is an object, so a failed
					// array parse is what sends control to the error branch.
					final JSONArray jsonObject = new JSONArray(response);
					if (jsonObject != null) {
						mStandings = JSONSerializable.deserializeArray(jsonObject, JsonSerializableField.Type.JSON_OBJECT, Standing.class);
					}
				} catch (Exception ex) {
					// If the body is not a valid object either, this constructor throws its own
					// JSONException, which replaces the array parse error as the result.
					final JSONObject jsonObject = new JSONObject(response);
					// An object without "code" returns the original parse error.
					if (jsonObject.has("code")) {
						final Error error = JSONSerializable.deserialize(jsonObject, Error.class);
						if (error != null) {
							throw new EplApiException(error);
						} else {
							throw new Exception("Invalid format");
						}
					} else {
						throw ex;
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
