/*
 * Sends a transfer request for the user's team in the background: doInBackground posts the stored
 * chips and player ids with the stored access token to "team/transfers" and parses a successful
 * reply into a TransferInfo for getTransferInfo. Failures are returned as the task's result
 * instead of thrown, so a null result means success.
 */
package com.cytalix.app.async;

import android.content.Context;
import android.util.Log;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EplApiException;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.Error;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.team.TransferInfo;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TeamTransfersTask extends TaskBase<Void, Exception> {
	
	private Context mContext;
	private String[] mChips;
	private int[] mPlayers;
	private TransferInfo mTransferInfo;
	private String mMessage;

	
	/**
	 * players is varargs, so callers may pass no ids at all.
	 */
	public TeamTransfersTask(Context context, String[] chips, int... players) {
		super(context.getResources());
		mContext = context;
		mChips = chips;
		mPlayers = players;
	}
	
	
	public String getMessage() {
		return mMessage;
	}
	
	public TransferInfo getTransferInfo() {
		return mTransferInfo;
	}
 
	@Override
	protected Exception doInBackground(Void... params) {
		if (isCancelled()) return new Exception(mResources.getString(R.string.task_cancelled));
		
		try {
			publishProgress(mResources.getString(R.string.task_working));
			
			List <NameValuePair> parameters = new ArrayList<NameValuePair>();
			List <NameValuePair> post_parameters = new ArrayList<NameValuePair>();
			String access_token = PublicSettings.getSecurePreferenseString("access_token", mContext);
			parameters.add(new NameValuePair("access-token", access_token));
			// All chips and then all player ids become separate repeated entries, in array order:
			// chips {"x"} with players 5, 7 gives chips[]=x, players[]=5, players[]=7.
			for (String chip : mChips) {
				post_parameters.add(new NameValuePair("chips[]", chip));
			}
			for (int player : mPlayers) {
				post_parameters.add(new NameValuePair("players[]", Integer.toString(player)));
			}
			
			String response = Requests.sendApiRequest("team/transfers", parameters, post_parameters);
			JSONObject jsonObject = new JSONObject(response);
			
			Log.i("RESPONSE", response);
			
			if (jsonObject != null) {
				// Any reply carrying a "code" key is treated as an API error. If it does not
				// deserialize into Error, a generic "Invalid format" exception is raised instead.
				if (jsonObject.has("code")) {
					Error error = JSONSerializable.deserialize(jsonObject, Error.class);
					if (error != null) throw new EplApiException(error);
					else throw new Exception("Invalid format");
				}
				mTransferInfo = JSONSerializable.deserialize(jsonObject, TransferInfo.class);
				
			}

			
			return null;
		}
		catch (Exception e) {
			e.printStackTrace();
			return e;
		}
	}

}
