/*
 * Fetches one page of players from the "widgets/players" API endpoint in the background and keeps
 * the parsed result for the caller. The constructor only stores the query options. doInBackground
 * turns each non-empty option into a request parameter, sends the request, and either deserializes
 * the JSON body into Players or raises an error when the body carries a "code" key. Any failure,
 * including cancellation before the work starts, is returned as the task's Exception result
 * instead of being thrown.
 */
package com.cytalix.app.async;

import android.content.Context;
import android.text.TextUtils;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EplApiException;
import com.cytalix.app.components.api.Error;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.widgets.Players;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WidgetsGetPlayersTask extends TaskBase<Void, Exception> {

	private Context                mContext;
	private Players         mPlayers;
	private String               mView;
	private String               mSort ;
	private String            mMaxPrice;
	private String[]           mFilters;
	private int                   mPage;

	/**
	 * Stays null until doInBackground parses a response without a "code" key.
	 */
	public Players getPlayers() {
		return mPlayers;
	}

	private static String message;
	public static String getMessage () {
		return message;
	}
	
	public WidgetsGetPlayersTask(
			Context context, 
			String view,
			String sort,
			String max_price,
			String[] filters,
			int page
			) {
		super(context.getResources());
		mContext   = context;
		mView      = view;
		mSort      = sort;
		mMaxPrice  = max_price;
		mFilters   = filters;
		mPage      = page;
	}
	
	@Override
	protected Exception doInBackground(Void... params) {
		Exception rv = null;
		// Cancellation is checked only once, before the request is built; a cancel during the
		// network call does not stop it here.
		if (isCancelled()) {
			rv = new Exception(mResources.getString(R.string.task_cancelled));
		} else {
			try {
				publishProgress(mResources.getString(R.string.task_working));
				List<NameValuePair> get_parameters = new ArrayList<NameValuePair>();
				if (!TextUtils.isEmpty(mView)) {
					get_parameters.add(new NameValuePair("view", mView));
				}
				if (!TextUtils.isEmpty(mSort)) {
					get_parameters.add(new NameValuePair("sort", mSort));
				}
				if (!TextUtils.isEmpty(mMaxPrice)) {
					get_parameters.add(new NameValuePair("maxprice", mMaxPrice));
				}
				// Each filter becomes its own repeated "filter[]" pair, so {"a","b"} adds two
				// pairs; a null array adds none.
				if (mFilters != null) {
					for (String filter : mFilters) {
						get_parameters.add(new NameValuePair("filter[]", filter));
					}
				}
				// The page is always sent, even 0, while the string options above are dropped when
				// null or empty.
				get_parameters.add(new NameValuePair("page",   Integer.toString(mPage)));
				
				final String response = Requests.sendApiRequest("widgets/players", get_parameters);
				final JSONObject jsonObject = new JSONObject(response);
				if (jsonObject != null) {
					// A "code" key marks an error body: it becomes an EplApiException, or a plain
					// "Invalid format" exception when it cannot be read as an Error.
					if (jsonObject.has("code")) {
						final Error error = JSONSerializable.deserialize(jsonObject, Error.class);
						if (error != null) {
							throw new EplApiException(error);
						} else {
							throw new Exception("Invalid format");
						}
					} else {
						mPlayers = JSONSerializable.deserialize(jsonObject, Players.class);
					}
				}
			} catch (Exception e) {
				// A null result means success; any other outcome is handed back as the returned
				// exception.
				e.printStackTrace();
				rv = e;	
			}
		}
		return rv;
	}
	
}
