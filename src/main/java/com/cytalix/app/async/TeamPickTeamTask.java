/*
 * Saves the user's lineup through "team/pick-team", posting an optional captain id and, when a
 * team is given, each player's placement as a field keyed "players[<id>]". Field players get an
 * empty value; bench players get the name of their slot: "gk", "first", "second" or "third". A
 * "code" body gives an EplApiException, and a "status" other than "ok" gives an EplException with
 * code 2000. A body with neither key is deserialized into the Team returned by getTeam.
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
import com.cytalix.app.components.api.team.Team;
import com.cytalix.app.components.api.widgets.players.Player;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TeamPickTeamTask extends TaskBase<Void, Exception> {

	private Context mContext;
	private static String message;
	private Team mTeamUpd;
	private Team mTeam;
	/**
	 * An Integer so that null omits the captain field.
	 */
	private Integer mCaptain;

	public Team getTeam() {
		return mTeam;
	}

	public static String getMessage() {
		return message;
	}

	/**
	 * teamUpd may be null, in which case only the captain field, if any, is posted.
	 */
	public TeamPickTeamTask(Context context, Integer captain, Team teamUpd) {
		super(context.getResources());
		mContext = context;
		mCaptain = captain;
		mTeamUpd = teamUpd;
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

				String access_token = PublicSettings.getSecurePreferenseString("access_token", mContext);
				parameters.add(new NameValuePair("access-token", access_token));

				if (mCaptain != null) {
					postparameters.add(new NameValuePair("captain", Integer.toString(mCaptain)));
				}

				// Fields are posted in order: field goalkeepers, defenders, midfielders and
				// forwards, then bench goalkeepers, first, second and third. A null players,
				// field, bench or list throws here, before the request, and that exception is
				// returned.
				if (mTeamUpd != null) {
					for (Player player : mTeamUpd.getPlayers().getField().getGoalkeepers()) {
						// The id goes into the key and the value stays empty for field players,
						// e.g. defender 42 gives "players[42]=".
						postparameters.add(new NameValuePair("players" + "[" + player.getId() + "]", ""));
					}
					for (Player player : mTeamUpd.getPlayers().getField().getDefenders()) {
						postparameters.add(new NameValuePair("players" + "[" + player.getId() + "]", ""));
					}
					for (Player player : mTeamUpd.getPlayers().getField().getMidfielders()) {
						postparameters.add(new NameValuePair("players" + "[" + player.getId() + "]", ""));
					}
					for (Player player : mTeamUpd.getPlayers().getField().getForwards()) {
						postparameters.add(new NameValuePair("players" + "[" + player.getId() + "]", ""));
					}

					// Bench goalkeepers share the key format, with "gk" as the value, e.g.
					// "players[7]=gk".
					for (Player player : mTeamUpd.getPlayers().getBench().getGoalkeepers()) {
						postparameters.add(new NameValuePair("players" + "[" + player.getId() + "]", "gk"));
					}

					// Outfield bench slots are posted in order first, second, third, each named by
					// its value.
					for (Player player : mTeamUpd.getPlayers().getBench().getFirst()) {
						postparameters.add(new NameValuePair("players" + "[" + player.getId() + "]", "first"));
					}
					for (Player player : mTeamUpd.getPlayers().getBench().getSecond()) {
						postparameters.add(new NameValuePair("players" + "[" + player.getId() + "]", "second"));
					}
					for (Player player : mTeamUpd.getPlayers().getBench().getThird()) {
						postparameters.add(new NameValuePair("players" + "[" + player.getId() + "]", "third"));
					}
				}

				String response;
				response = Requests.sendApiRequest("team/pick-team", parameters, postparameters);

				JSONObject json = new JSONObject(response);
				Log.i("RESPONSE", response);
				if (json != null) {

					// A "code" key marks an error body; it becomes an EplApiException, or "Invalid
					// format" when it cannot be deserialized.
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
						// A status of "ok" leaves mTeam null with no exception.
						if (!"ok".equals(status)) {
							if (json.has("message")) {
								String message = json.getString("message");
								throw new EplException(2000, message);
							}
							// Without a "message", the status text itself becomes the exception
							// message.
							throw new EplException(2000, status);
						}
					} else {
						// Only a body carrying neither "code" nor "status" is read as a Team.
						mTeam = JSONSerializable.deserialize(json, Team.class);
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
