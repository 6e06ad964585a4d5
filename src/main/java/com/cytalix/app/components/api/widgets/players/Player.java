/*
 * Holds one player as read from JSON: identity, team, position, status, prices, several score
 * figures, a bench value and a captain flag stored as 0 or 1. It also keeps local state: a deleted
 * flag that is not tied to any JSON key, and a captain setter. copy overwrites this player's data
 * from another one and can keep its own bench and captain values, while clone builds a separate
 * Player with its own String copies. The hash code is the id alone.
 */
package com.cytalix.app.components.api.widgets.players;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

public class Player extends JSONSerializable implements Cloneable {

    public static final String STATUS_NORMAL = "normal";
    public static final String STATUS_INJURY = "injury";
    public static final String STATUS_RED = "red";

    public int getMinsPlayed() {
        return mMinsPlayed;
    }

    public int getScore() {
        return mScore;
    }

    public int getTempScore() {
        return mTempScore;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public void setDeleted(boolean deleted) {
        mDeleted = deleted;
    }

    public String getBench() {
        return mBench;
    }

    /**
     * Only a stored value of exactly 1 counts as captain; 0 or any other number from JSON reads as
     * false.
     */
    public boolean isCaptain() {
        return (mCaptain == 1);
    }

    public double getPriceBuy() {
        return mPriceBuy;
    }

    public double getPriceCurrent() {
        return mPriceCurrent;
    }

    public int getRoundScore() {
        return mRoundScore;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getNextGame() {
        return mNextGame;
    }

    public String getPosition() {
        return mPosition;
    }

    /**
     * Rounds the raw price to one decimal: 7.26 gives Math.round(72.6) = 73, then 73 / 10 = 7.3.
     * The cast to double keeps the long from Math.round out of integer division.
     */
    public double getPrice() {
        return ((double) Math.round(mPrice * 10)) / 10;
    }

    public int getSort() {
        return mSort;
    }

    public String getSortValue() {
        return mSortValue;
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

    public int getTotalScore() {
        return mTotalScore;
    }

    /**
     * The position tests compare against fixed English words ignoring case, so "goalkeeper" also
     * matches, and a null position makes all four return false.
     */
    public boolean isGoalkeeper() {
        return "Goalkeeper".equalsIgnoreCase(mPosition);
    }

    public boolean isDefender() {
        return "Defender".equalsIgnoreCase(mPosition);
    }

    public boolean isMidfielder() {
        return "Midfielder".equalsIgnoreCase(mPosition);
    }

    public boolean isForward() {
        return "Forward".equalsIgnoreCase(mPosition);
    }

    @JsonSerializableField(name = "bench", type = JsonSerializableField.Type.STRING)
    private String mBench;

    @JsonSerializableField(name = "captain", type = JsonSerializableField.Type.INT)
    private int mCaptain;

    @JsonSerializableField(name = "id", type = JsonSerializableField.Type.INT)
    private int mId;

    @JsonSerializableField(name = "mins_played", type = JsonSerializableField.Type.INT)
    private int mMinsPlayed;

    @JsonSerializableField(name = "name", type = JsonSerializableField.Type.STRING)
    private String mName;

    @JsonSerializableField(name = "nextGame", type = JsonSerializableField.Type.STRING)
    private String mNextGame;

    @JsonSerializableField(name = "position", type = JsonSerializableField.Type.STRING)
    private String mPosition;

    @JsonSerializableField(name = "price", type = JsonSerializableField.Type.DOUBLE)
    private double mPrice;

    @JsonSerializableField(name = "price_buy", type = JsonSerializableField.Type.DOUBLE)
    private double mPriceBuy;

    @JsonSerializableField(name = "price_current", type = JsonSerializableField.Type.DOUBLE)
    private double mPriceCurrent;

    @JsonSerializableField(name = "round_score", type = JsonSerializableField.Type.INT)
    private int mRoundScore;

    @JsonSerializableField(name = "score", type = JsonSerializableField.Type.INT)
    private int mScore;

    @JsonSerializableField(name = "@sort", type = JsonSerializableField.Type.INT)
    private int mSort;

    @JsonSerializableField(name = "sortValue", type = JsonSerializableField.Type.STRING)
    private String mSortValue;

    @JsonSerializableField(name = "status", type = JsonSerializableField.Type.STRING)
    private String mStatus;

    @JsonSerializableField(name = "teamAlias", type = JsonSerializableField.Type.STRING)
    private String mTeamAlias;

    @JsonSerializableField(name = "teamName", type = JsonSerializableField.Type.STRING)
    private String mTeamName;

    @JsonSerializableField(name = "total_score", type = JsonSerializableField.Type.INT)
    private int mTotalScore;

    @JsonSerializableField(name = "tempScore", type = JsonSerializableField.Type.INT)
    private int mTempScore;

    /**
     * Not annotated, so it never comes from JSON; it stays false until setDeleted is called, and
     * neither copy nor clone carries it over.
     */
    private boolean mDeleted;

    @Override
    public String toString() {
        // The "Text game" label prints the next game value; bench, captain, buy and current
        // prices, and the round, plain and temp scores are left out.
        return "Sort: " + mSort + "\n" +
                "ID: " + mId + "\n" +
                "Total score: " + mTotalScore + "\n" +
                "Name: " + mName + "\n" +
                "Team alias: " + mTeamAlias + "\n" +
                "Price: " + mPrice + "\n" +
                "Position: " + mPosition + "\n" +
                "Team name: " + mTeamName + "\n" +
                "Status: " + mStatus + "\n" +
                "Text game: " + mNextGame + "\n" +
                "Sort value: " + mSortValue;
    }

    @Override
    public int hashCode() {
        // Hashing by id alone puts players with the same id in the same bucket, whatever their
        // other fields hold.
        return mId;
    }

    public void setCaptain(boolean captain) {
        // Stores true as 1 and false as 0, the integer form that isCaptain reads.
        this.mCaptain = captain ? 1 : 0;
    }

    /**
     * Overwrites this player's fields with those of another and shares the same String references.
     * Minutes played, score, temp score and the deleted flag are left as they were.
     */
    public void copy(Player another, boolean checkSwap) {
        mSort = another.mSort;
        mId = another.mId;
        mTotalScore = another.mTotalScore;
        mName = another.mName;
        mTeamAlias = another.mTeamAlias;
        mPrice = another.mPrice;
        mPosition = another.mPosition;
        mTeamName = another.mTeamName;
        mStatus = another.mStatus;
        mNextGame = another.mNextGame;
        mSortValue = another.mSortValue;
        // With checkSwap true, this player keeps its own bench and captain values and only the
        // other data moves in; with false, those two are taken as well.
        if (!checkSwap) {
            mBench = another.mBench;
            mCaptain = another.mCaptain;
        }
        mRoundScore = another.mRoundScore;
        mPriceCurrent = another.mPriceCurrent;
        mPriceBuy = another.mPriceBuy;
    }

    @Override
    public Player clone() throws CloneNotSupportedException {
        // Builds the copy through the constructor instead of Object.clone, so the checked
        // exception is never raised here; minutes played, score, temp score and deleted are not
        // copied and stay at their defaults.
        Player player = new Player();
        player.mSort = mSort;
        player.mId = mId;
        player.mTotalScore = mTotalScore;
        // Each String is copied only when it is non-null, because new String(null) would throw; a
        // null field simply stays null in the copy.
        if (mName != null)
            player.mName = new String(mName);
        if (mTeamAlias != null)
            player.mTeamAlias = new String(mTeamAlias);
        player.mPrice = mPrice;
        if (mPosition != null)
            player.mPosition = new String(mPosition);
        if (mTeamName != null)
            player.mTeamName = new String(mTeamName);
        if (mStatus != null)
            player.mStatus = new String(mStatus);
        if (mNextGame != null)
            player.mNextGame = new String(mNextGame);
        if (mSortValue != null)
            player.mSortValue = new String(mSortValue);
        if (mBench != null)
            player.mBench = new String(mBench);
        player.mRoundScore = mRoundScore;
        player.mPriceCurrent = mPriceCurrent;
        player.mPriceBuy = mPriceBuy;
        player.mCaptain = mCaptain;
        return player;
    }
}
