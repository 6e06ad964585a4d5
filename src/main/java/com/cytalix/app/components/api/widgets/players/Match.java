/*
 * Holds one match as read from JSON: the date as text and as a unix value, match day numbers,
 * side, status, and a team alias and full name. The text date becomes a Date only when getDate is
 * called, and nothing is cached, so each call parses it again.
 */
package com.cytalix.app.components.api.widgets.players;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Match extends JSONSerializable {

    public Date getDate() {
        // A fresh formatter on each call means no formatter state is shared between callers; it
        // reads year-month-day then 24-hour hour and minute in the JVM default time zone.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        Date date = null;
        try {
            date = formatter.parse(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public int getMatchDay() {
        return mMatchDay;
    }

    public int getOriginalMatchDay() {
        return mOriginalMatchDay;
    }

    public String getSide() {
        return mSide;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getTeamAlias() {
        return mTeamAlias;
    }

    public String getTeamName() {
        return mTeamName;
    }

    public long getUnixDate() {
        return mUnixDate;
    }

    @JsonSerializableField(name = "Date", type = JsonSerializableField.Type.STRING)
    private String mDate;

    @JsonSerializableField(name = "MatchDay", type = JsonSerializableField.Type.INT)
    private int mMatchDay;

    @JsonSerializableField(name = "originalMatchDay", type = JsonSerializableField.Type.INT)
    private int mOriginalMatchDay;

    @JsonSerializableField(name = "side", type = JsonSerializableField.Type.STRING)
    private String mSide;

    @JsonSerializableField(name = "status", type = JsonSerializableField.Type.STRING)
    private String mStatus;

    /**
     * The JSON key "team" feeds the alias and "teamFull" feeds the full name.
     */
    @JsonSerializableField(name = "team", type = JsonSerializableField.Type.STRING)
    private String mTeamAlias;

    @JsonSerializableField(name = "teamFull", type = JsonSerializableField.Type.STRING)
    private String mTeamName;

    @JsonSerializableField(name = "unixDate", type = JsonSerializableField.Type.LONG)
    private long mUnixDate;

}
