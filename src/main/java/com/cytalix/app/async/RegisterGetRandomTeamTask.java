/*
 * Requests a randomly assembled team from the "register/random-team" endpoint on a background
 * thread, sending each id given to the constructor as a repeated "picked[]" POST field and no GET
 * parameters. doInBackground returns null on success after storing the parsed Team for getTeam, or
 * returns the exception it caught. A response body carrying "code" is treated as an API error.
 * Callers should read getTeam only after the task finished without an exception.
 */
package com.cytalix.app.async;

import android.content.Context;
import android.util.Log;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EplApiException;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.widgets.Team;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RegisterGetRandomTeamTask extends TaskBase<Void, Exception> {

	private Context mContext;
	private static String message;
	private Team mTeam;
	private int[] mPicked;

	public Team getTeam() {
		return mTeam;
	}

	public static String getMessage() {
		return message;
	}

	/**
	 * picked is a varargs array; with no ids, no "picked[]" field is posted at all.
	 */
	public RegisterGetRandomTeamTask(Context context, int... picked) {
		super(context.getResources());
		mContext = context;
		mPicked = picked;
	}

	@Override
	protected Exception doInBackground(Void... params) {
		Exception exception = null;

		// Cancellation is checked only once, before the request; a cancelled task sends nothing
		// and returns a cancelled exception.
		if (this.isCancelled()) {
			exception = new Exception(mResources.getString(R.string.task_cancelled));
		} else {

			try {

				this.publishProgress(mResources.getString(R.string.task_working));

				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				List<NameValuePair> postparameters = new ArrayList<NameValuePair>();

				// Ids are posted in array order, e.g. picked 3 and 7 give "picked[]=3" then
				// "picked[]=7".
				for (int id : mPicked) {
					postparameters.add(new NameValuePair("picked[]", Integer.toString(id)));
				}

				String response;

				response = Requests.sendApiRequest("register/random-team", parameters, postparameters);

				// A body that is not a JSON object makes this constructor throw, which the catch
				// below turns into the return value.
				JSONObject json = new JSONObject(response);

				Log.i("RESPONSE", response);

				if (json != null) {
					// A "code" key marks an error body; it becomes an EplApiException, or a plain
					// "Invalid format" exception when it cannot be deserialized.
					if (json.has("code")) {
						com.cytalix.app.components.api.Error err = JSONSerializable.deserialize(json,
								com.cytalix.app.components.api.Error.class);
						if (err != null) {
							throw new EplApiException(err);
						} else {
							throw new Exception("Invalid format");
						}
					} else {
						mTeam = JSONSerializable.deserialize(json, Team.class);
					}
				}
			} catch (Exception ex) {
				// Every failure, network or parsing, is returned rather than thrown, so the caller
				// must check the result.
				exception = ex;
				ex.printStackTrace();
			}
		}
		return exception;
	}
}
