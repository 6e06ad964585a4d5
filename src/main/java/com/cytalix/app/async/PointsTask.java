/*
 * Loads the current team's points from the points endpoint, optionally for a single gameweek, and
 * keeps the parsed TeamPoints. The request is sent a second time if the first attempt throws. Any
 * reply is then read by its keys: "code" means an API error, a "status" other than "ok" means a
 * failure, and any other object is the points payload. doInBackground returns null on success or
 * the caught exception.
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

public class PointsTask extends TaskBase<Void, Exception> {
    private Context mContext;

    private TeamPoints mTeamPoints;
    private Integer mGameweek;

    public TeamPoints getTeamPoints() {
        return mTeamPoints;
    }

    public Integer getGameweek() {
        return mGameweek;
    }

    /**
     * A null gameweek leaves the parameter out of the request, and getGameweek then returns null.
     */
    public PointsTask(Context context, Integer gameweek) {
        super(context.getResources());
        this.mContext = context;
        this.mGameweek = gameweek;
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        // A task that is already cancelled returns a cancellation exception straight away.
        if (this.isCancelled())
            return new Exception(this.mResources.getString(R.string.task_cancelled));
        try {
            publishProgress(this.mResources.getString(R.string.task_working));

            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
            List<NameValuePair> postparameters = new ArrayList<NameValuePair>();

            String access_token = PublicSettings.getSecurePreferenseString("access_token", this.mContext);
            parameters.add(new NameValuePair("access-token", access_token));
            if (this.mGameweek != null) {
                parameters.add(new NameValuePair("gameweek", Integer.toString(this.mGameweek)));
            }

            // This empty value is always replaced before use, because a failed retry throws past
            // the JSON parsing.
            String response = "";
            try {
                // If the retry also fails, its exception reaches the outer catch and becomes the
                // task's result. The first attempt's exception is discarded.
                response = Requests.sendApiRequest("points", parameters, postparameters);
            } catch (Exception ex1) {
                // retry once on failure
                response = Requests.sendApiRequest("points", parameters, postparameters);
            }

            JSONObject obj = new JSONObject(response);
            Log.i("RESPONSE", response);

            if (obj != null) {
                if (obj.has("code")) {
                    Error error = JSONSerializable.deserialize(obj, Error.class);
                    if (error != null) {
                        throw new EplApiException(error);
                    } else {
                        throw new Exception("Invalid format");
                    }
                } else if (obj.has("status")) {
                    String status = obj.getString("status");
                    // A non-ok status without a message is reported as an error carrying the status.
                    if (!"ok".equals(status)) {
                        if (obj.has("message")) {
                            String message = obj.getString("message");
                            throw new EplException(2000, message);
                        }
                        throw new EplException(2000, status);
                    }
                } else {
                    // mTeamPoints is set only here. A reply with an "ok" status returns success
                    // while leaving it null.
                    this.mTeamPoints = JSONSerializable.deserialize(obj, TeamPoints.class);
                }
            }

            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            // Returning the exception instead of throwing it lets the caller handle errors from
            // the task's result.
            return ex;
        }
    }
}
