/*
 * Creates a new team by posting its name and each player id as a repeated "players[]" field to
 * "team/newteam", with the stored access token as a GET parameter. The response is deserialized
 * into a Status kept for getValidationStatus. A status other than "ok" becomes an Exception whose
 * message joins the error values with newlines, or the localized unknown-error text when there is
 * no error map. Success is signalled only by doInBackground returning null.
 */
package com.cytalix.app.async;

import android.content.Context;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.Status;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TeamNewTeamTask extends TaskBase<Void, Exception> {

	private Context mContext;
	private static String message;
	private String mPhone;
	private Status mStatus;
	private String mName;
	private int[] mPlayers;

	public String getPhone() {
		return mPhone;
	}

	public Status getValidationStatus() {
		return mStatus;
	}

	public static String getMessage() {
		return message;
	}

	/**
	 * players must not be null: its length drives the loop, and a null array throws inside the
	 * try, so the task returns that exception before any request.
	 */
	public TeamNewTeamTask(Context context, String name, int[] players) {
		super(context.getResources());
		mContext = context;
		mName = name;
		mPlayers = players;
	}

	@Override
	protected Exception doInBackground(Void... params) {
		Exception exception = null;

		if (this.isCancelled()) {
			exception = new Exception(mResources.getString(R.string.task_cancelled));
		} else {

			try {

				this.publishProgress(mResources.getString(R.string.task_working));

				List<NameValuePair> get_parameters = new ArrayList<NameValuePair>();
				List<NameValuePair> post_parameters = new ArrayList<NameValuePair>();

				// The name is posted first, then the players in array order.
				post_parameters.add(new NameValuePair("name", mName));

				String access_token = PublicSettings.getSecurePreferenseString("access_token", mContext);

				get_parameters.add(new NameValuePair("access-token", access_token));

				// E.g. players {10, 22} add "players[]=10" then "players[]=22".
				for (int i = 0; i < mPlayers.length; i++) {
					post_parameters.add(new NameValuePair("players[]", Integer.toString(mPlayers[i])));
				}

				String response;

				response = Requests.sendApiRequest("team/newteam", get_parameters, post_parameters);

				JSONObject json = new JSONObject(response);

				if (json != null) {

					// Stored before the check so the caller can inspect the errors after a
					// failure.
					mStatus = JSONSerializable.deserialize(json, Status.class);
					if (!"ok".equals(mStatus.getStatus())) {
						// With no error map, the only message available is the generic localized
						// one.
						if (mStatus.getErrors() == null) {
							throw new Exception(mContext.getString(R.string.unknown_error));
						}

						// Errors are joined in key-set order, one per line, e.g. two entries give
						// "first\nsecond".
						String err = "";
						String[] errorkeys = mStatus.getErrors().keySet().toArray(new String[0]);
						for (int i = 0; i < errorkeys.length; i++) {
							if (i != 0) {
								err += "\n";
							}
							err += mStatus.getErrors().get(errorkeys[i]);
						}
						throw new Exception(err);
					}
				}
			} catch (Exception ex) {
				exception = ex;
				ex.printStackTrace();
			}
		}
		return exception;
	}
}
