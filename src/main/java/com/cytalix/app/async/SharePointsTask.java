/*
 * Fetches a share URL for the user's points from "share/points", authenticated by the stored
 * access token sent as the "access-token" GET parameter and optionally limited to one matchweek.
 * The response is handled in three ways: a "code" key gives an EplApiException, a "status" other
 * than "ok" gives an EplException with code 2000, and "ok" stores "url" for getUrl. A body with
 * neither key leaves mUrl null and returns no exception.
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

public class SharePointsTask extends TaskBase<Void, Exception> {

	private Context mContext;
	private String mUrl;
	/**
	 * An Integer so that null can mean no matchweek parameter is sent.
	 */
	private Integer mMatchweek;

	public String getUrl() {
		return mUrl;
	}

	public SharePointsTask(Context context, Integer matchweek) {
		super(context.getResources());
		mContext = context;
		mMatchweek = matchweek;
	}

	@Override
	protected Exception doInBackground(Void... params) {
		Exception exception = null;

		if (this.isCancelled()) {
			exception = new Exception(mResources.getString(R.string.task_cancelled));
		} else {

			try {

				this.publishProgress(mResources.getString(R.string.task_working));

				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				List<NameValuePair> postparameters = new ArrayList<NameValuePair>();

				// The token is read on every run, so the latest stored value is used.
				String access_token = PublicSettings.getSecurePreferenseString("access_token", mContext);

				parameters.add(new NameValuePair("access-token", access_token));

				if (mMatchweek != null) {
					// E.g. matchweek 5 adds "matchweek=5" after the token.
					parameters.add(new NameValuePair("matchweek", Integer.toString(mMatchweek)));
				}

				String response;

				response = Requests.sendApiRequest("share/points", parameters, postparameters);

				JSONObject json = new JSONObject(response);

				Log.i("RESPONSE", response);

				if (json != null) {

					if (json.has("code")) {
						com.cytalix.app.components.api.Error err = JSONSerializable.deserialize(json,
								com.cytalix.app.components.api.Error.class);
						if (err != null) {
							throw new EplApiException(err);
						} else {
							throw new Exception("Invalid format");
						}
					} else if (json.has("status")) {
						String status = json.getString("status");
						if (!"ok".equals(status)) {
							if (json.has("message")) {
								String message = json.getString("message");
								throw new EplException(2000, message);
							} else {
								throw new EplException(2000, status);
							}
						} else {
							// getString throws if "url" is missing, so an "ok" body without it is
							// returned as an exception.
							mUrl = json.getString("url");
						}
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
