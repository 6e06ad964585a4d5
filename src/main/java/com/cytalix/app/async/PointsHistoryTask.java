/*
 * Loads the points record for a given team from points/history, optionally limited to one
 * gameweek. The query carries the stored access token, the team id and the gameweek when one is
 * set. Only a reply with neither "code" nor "status" is parsed into TeamPoints. doInBackground
 * returns null on success or the caught exception, and the caller then reads getTeamPoints.
 */
package com.cytalix.app.async;

import android.content.Context;
import android.util.Log;

import com.cytalix.app.R;
import com.cytalix.app.async.components.TaskBase;
import com.cytalix.app.components.EplApiException;
import com.cytalix.app.components.EplException;
import com.cytalix.app.components.PublicSettings;
import com.cytalix.app.components.api.Error;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.points.TeamPoints;
import com.cytalix.app.io.NameValuePair;
import com.cytalix.app.io.Requests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PointsHistoryTask extends TaskBase<Void, Exception> {
    private Context mContext;

    private TeamPoints mTeamPoints;
    private int mTeamId;
    private Integer mGameweek;

    public TeamPoints getTeamPoints() {
        return mTeamPoints;
    }

    public Integer getGameweek() {
        return mGameweek;
    }

    /**
     * getGameweek returns this constructor value as given. A null gameweek stays null and leaves
     * the parameter out of the request.
     */
    public PointsHistoryTask(Context context, int team_id, Integer gameweek) {
        super(context.getResources());
        this.mContext = context;
        this.mTeamId = team_id;
        this.mGameweek = gameweek;
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        // A task that is already cancelled returns a cancellation exception without contacting the
        // server.
        if (this.isCancelled())
            return new Exception(this.mResources.getString(R.string.task_cancelled));
        try {
            publishProgress(this.mResources.getString(R.string.task_working));

            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            // The POST list is sent empty, so every argument goes in the query string.
            List<NameValuePair> postparameters = new ArrayList<NameValuePair>();

            String access_token = PublicSettings.getSecurePreferenseString("access_token", this.mContext);
            parameters.add(new NameValuePair("access-token", access_token));
            // The team id is sent as text; for example, 42 becomes id=42.
            parameters.add(new NameValuePair("id", Integer.toString(this.mTeamId)));
            if (this.mGameweek != null) {
                parameters.add(new NameValuePair("gameweek", Integer.toString(this.mGameweek)));
            }

            String response = Requests.sendApiRequest("points/history", parameters, postparameters);
            JSONObject obj = new JSONObject(response);
            Log.i("RESPONSE", response);

            if (obj != null) {
                // A "code" key means an API error. A "status" key without "ok" becomes an
                // EplException. Any other body is the points payload.
                if (obj.has("code")) {
                    Error error = JSONSerializable.deserialize(obj, Error.class);
                    if (error != null) {
                        throw new EplApiException(error);
                    } else {
                        throw new Exception("Invalid format");
                    }
                } else if (obj.has("status")) {
                    String status = obj.getString("status");
                    // A non-ok status fails, with its "message" when the reply has one.
                    if (!"ok".equals(status)) {
                        if (obj.has("message")) {
                            String message = obj.getString("message");
                            throw new EplException(2000, message);
                        }
                        throw new EplException(2000, status);
                    }
                } else {
                    // Only this branch sets mTeamPoints. An "ok" status reply still returns
                    // success but leaves the points null, so callers should null-check the getter.
                    this.mTeamPoints = JSONSerializable.deserialize(obj, TeamPoints.class);
                }
            }

            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure along the way, including a bad JSON body, ends up here and is returned
            // instead of thrown.
            return ex;
        }
    }
}
