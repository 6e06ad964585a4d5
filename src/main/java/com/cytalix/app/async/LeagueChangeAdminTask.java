/*
 * Asks the server to give a league's admin role to another user id. The league id and access token
 * go in the query string of "league/change-admin", and the new admin id goes in the POST body. A
 * reply with a "code" key or a non-"ok" status becomes the returned exception; null means the
 * server accepted the change.
 */
package com.cytalix.app.async;

import android.content.Context;
import android.util.Log;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EplApiException;
import com.cytalix.app.components.EplException;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LeagueChangeAdminTask extends TaskBase<Void, Exception> {

	private Context mContext;

	private int mLeagueId;
	private int mAdminId;


	/**
	 * The ids are kept as given; no range or sign check happens before they are sent.
	 */
	public LeagueChangeAdminTask(Context context, int league_id, int admin_id)
	{
		super(context.getResources());
		this.mContext = context;

		this.mLeagueId = league_id;
		this.mAdminId = admin_id;
	}

	@Override
	protected Exception doInBackground(Void ... params)
	{
		Exception result = null;

		if (isCancelled())
			return new Exception(mResources.getString(R.string.task_cancelled));

		try
		{

			publishProgress(mResources.getString(R.string.task_working));

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();

			List<NameValuePair> postparameters = new ArrayList<NameValuePair>();

			String access_token = PublicSettings.getSecurePreferenseString("access_token",mContext);
			parameters.add(new NameValuePair("access-token", access_token));
			// Example: league 12 and admin 34 are sent as id=12 in the query and admin_id=34 in
			// the body.
			parameters.add(new NameValuePair("id", Integer.toString(mLeagueId)));

			postparameters.add(new NameValuePair("admin_id", Integer.toString(mAdminId)));

			String response = null;

			response = Requests.sendApiRequest("league/change-admin", parameters, postparameters);

			// A reply that is not a JSON object throws here and becomes the task's result, as does
			// any exception from sendApiRequest.
			JSONObject jsonObject = new JSONObject(response);

			Log.i("RESPONSE", response);
			if (jsonObject != null)
			{
				// Error checking
				if (jsonObject.has("code"))
				{
					com.cytalix.app.components.api.Error e = JSONSerializable.deserialize(jsonObject, com.cytalix.app.components.api.Error.class);

					if (e != null)
						throw new EplApiException(e);
					else
						throw new Exception("Invalid format");
				}

				if(jsonObject.has("status")){
					final String status = jsonObject.getString("status");
					// A non-"ok" status throws, using the "message" value when present.
					if (!"ok".equals(status)) {
						if(jsonObject.has("message")){
							final String message = jsonObject.getString("message");
							throw new EplException(2000, message);
						}
						throw new EplException(2000, status);
					}
				}

			}
		}
		catch (Exception e)
		{
			// Nothing is rethrown; callers learn of a failure only from this return value.
			result = e;
			e.printStackTrace();
		}

		return result;
	}

}
