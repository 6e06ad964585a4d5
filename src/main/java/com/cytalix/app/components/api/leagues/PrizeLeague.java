/*
 * Describes one prize league: its id, name, image URL, gameweek range, team limit and total teams,
 * an error message, a join flag and a list of Prize objects. Each value is held in an annotated
 * field and read back through a getter. canJoin is the one derived value, turning the INT canJoin
 * field into a boolean. PrizeLeagueList holds these under its leagues key.
 */
package com.cytalix.app.components.api.leagues;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

import java.util.List;

public class PrizeLeague extends JSONSerializable {
    @JsonSerializableField(name = "canJoin", type = JsonSerializableField.Type.INT)
    private int mCanJoin;

    /**
     * The keys end_gameweek and start_gameweek use snake case, unlike the camel-case keys beside
     * them. The annotation name must match the key exactly.
     */
    @JsonSerializableField(name = "end_gameweek", type = JsonSerializableField.Type.INT)
    private int mEndGameweek;

    @JsonSerializableField(name = "errorMessage", type = JsonSerializableField.Type.STRING)
    private String mErrorMessage;

    @JsonSerializableField(name = "id", type = JsonSerializableField.Type.INT)
    private int mId;

    @JsonSerializableField(name = "imageUrl", type = JsonSerializableField.Type.STRING)
    private String mImageUrl;

    @JsonSerializableField(name = "limit", type = JsonSerializableField.Type.INT)
    private int mLimit;

    @JsonSerializableField(name = "name", type = JsonSerializableField.Type.STRING)
    private String mName;

    @JsonSerializableField(name = "prize", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = Prize.class)
    private List<Prize> mPrize;

    @JsonSerializableField(name = "start_gameweek", type = JsonSerializableField.Type.INT)
    private int mStartGameWeek;

    @JsonSerializableField(name = "totalTeams", type = JsonSerializableField.Type.INT)
    private int mTotalTeams;

    public int getEndGameweek() {
        return mEndGameweek;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public int getId() {
        return mId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public int getLimit() {
        return mLimit;
    }

    public String getName() {
        return mName;
    }

    public List<Prize> getPrize() {
        return mPrize;
    }

    public int getStartGameWeek() {
        return mStartGameWeek;
    }

    public int getTotalTeams() {
        return mTotalTeams;
    }

    /**
     * True only when the stored int is exactly 1. The int default of 0, or any number other than
     * 1, gives false.
     */
    public boolean canJoin() {
        return mCanJoin == 1;
    }
}
