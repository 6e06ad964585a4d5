/*
 * Holds one team's status as decoded from JSON: money figures, points, transfer counts, the next
 * gameweek and its deadline, edge prices and three league lists. Each field carries an annotation
 * that gives its JSON key and value type. Several flags arrive as JSON integers but are exposed as
 * booleans. These read as true only for 1 and are written back as 1 or 0, while gameClosed and
 * noTeam are real JSON booleans. Only balance, free transfers, team value, team budget and four
 * integer flags have setters, so everything else is read-only after loading.
 */
package com.cytalix.app.components.api.team;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

import java.util.ArrayList;
import java.util.List;

public class TeamStatus extends JSONSerializable {

    @JsonSerializableField(name = "balance", type = JsonSerializableField.Type.DOUBLE)
    private double mBalance;

    /**
     * Kept as the JSON integer; isBudgetEdgeUsed treats only 1 as used, so a stored 2 or -1 reads
     * as not used.
     */
    @JsonSerializableField(name = "budgetEdgeUsed", type = JsonSerializableField.Type.INT)
    private int mBudgetEdgeUsed;

    @JsonSerializableField(name = "budgetIncrease", type = JsonSerializableField.Type.DOUBLE)
    private double mBudgetIncrease;

    /**
     * Kept as the raw string from JSON; this class does no date parsing or time zone handling.
     */
    @JsonSerializableField(name = "deadline", type = JsonSerializableField.Type.STRING)
    private String mDeadline;

    /**
     * Nested JSON object decoded as EdgePrices; as an object field with no initializer it is null
     * until a value is assigned.
     */
    @JsonSerializableField(name = "edgePrices", type = JsonSerializableField.Type.JSON_OBJECT)
    private EdgePrices mEdgePrices;

    @JsonSerializableField(name = "freeTransfers", type = JsonSerializableField.Type.INT)
    private int mFreeTransfers;

    @JsonSerializableField(name = "gameClosed", type = JsonSerializableField.Type.BOOLEAN)
    private boolean mGameClosed;

    /**
     * Integer flag exposed only through hasPlayedOnce as a boolean; there is no setter for it.
     */
    @JsonSerializableField(name = "hasPlayedOnce", type = JsonSerializableField.Type.INT)
    private int mHasPlayedOnce;

    @JsonSerializableField(name = "latestPoints", type = JsonSerializableField.Type.INT)
    private int mLatestPoints;

    @JsonSerializableField(name = "nextGameweek", type = JsonSerializableField.Type.INT)
    private int mNextGameWeek;

    @JsonSerializableField(name = "noTeam", type = JsonSerializableField.Type.BOOLEAN)
    private boolean mNoTeam;

    @JsonSerializableField(name = "overallPoints", type = JsonSerializableField.Type.INT)
    private int mOverallPoints;

    /**
     * Integer flag that setShowPointsAfterSignin overwrites with 1 or 0, so after
     * setShowPointsAfterSignin(false) the getter returns false whatever the server sent.
     */
    @JsonSerializableField(name = "showPointsAfterSignin", type = JsonSerializableField.Type.INT)
    private int mShowPointsAfterSignin;

    @JsonSerializableField(name = "teamBudget", type = JsonSerializableField.Type.DOUBLE)
    private double mTeamBudget;

    @JsonSerializableField(name = "teamLimitEdgeUsed", type = JsonSerializableField.Type.INT)
    private int mTeamLimitEdgeUsed;

    @JsonSerializableField(name = "teamValue", type = JsonSerializableField.Type.DOUBLE)
    private double mTeamValue;

    @JsonSerializableField(name = "tripleCaptainEdgeUsed", type = JsonSerializableField.Type.INT)
    private int mTripleCaptainEdgeUsed;

    /**
     * Each league list starts as an empty ArrayList, and the annotation asks for the array
     * elements to be built as League objects.
     */
    @JsonSerializableField(
            arraytype = JsonSerializableField.Type.JSON_OBJECT,
            arraytypeclass = League.class,
            name = "prizeLeagues",
            type = JsonSerializableField.Type.JSON_ARRAY)
    private List<League> mPrizeLeagues = new ArrayList<>();

    @JsonSerializableField(
            arraytype = JsonSerializableField.Type.JSON_OBJECT,
            arraytypeclass = League.class,
            name = "privateLeagues",
            type = JsonSerializableField.Type.JSON_ARRAY)
    private List<League> mPrivateLeagues = new ArrayList<>();

    @JsonSerializableField(
            arraytype = JsonSerializableField.Type.JSON_OBJECT,
            arraytypeclass = League.class,
            name = "globalLeagues",
            type = JsonSerializableField.Type.JSON_ARRAY)
    private List<League> mGlobalLeagues = new ArrayList<>();

    public boolean isGameClosed() {
        return mGameClosed;
    }

    public boolean isNoTeam() {
        return mNoTeam;
    }

    public double getBalance() {
        return mBalance;
    }

    public void setBalance(double balance) {
        mBalance = balance;
    }

    public boolean isBudgetEdgeUsed() {
        // Compares with 1 exactly, so the default 0 of an unassigned int reads as false.
        return mBudgetEdgeUsed == 1;
    }

    public void setBudgetEdgeUsed(boolean budgetEdgeUsed) {
        // Writes 1 or 0 so the field keeps the integer form its annotation declares and
        // isBudgetEdgeUsed reads it back consistently.
        mBudgetEdgeUsed = budgetEdgeUsed ? 1 : 0;
    }

    public double getBudgetIncrease() {
        return mBudgetIncrease;
    }

    public String getDeadline() {
        return mDeadline;
    }

    public EdgePrices getEdgePrices() {
        return mEdgePrices;
    }

    public int getFreeTransfers() {
        return mFreeTransfers;
    }

    public void setFreeTransfers(int freeTransfers) {
        mFreeTransfers = freeTransfers;
    }

    /**
     * Returns the live list rather than a copy, so adding or removing leagues through it changes
     * this status object.
     */
    public List<League> getGlobalLeagues() {
        return mGlobalLeagues;
    }

    public boolean hasPlayedOnce() {
        return mHasPlayedOnce == 1;
    }

    public int getLatestPoints() {
        return mLatestPoints;
    }

    public int getNextGameWeek() {
        return mNextGameWeek;
    }

    public int getOverallPoints() {
        return mOverallPoints;
    }

    public List<League> getPrivateLeagues() {
        return mPrivateLeagues;
    }

    public List<League> getPrizeLeagues() {
        return mPrizeLeagues;
    }

    public boolean showPointsAfterSignin() {
        return mShowPointsAfterSignin == 1;
    }

    public void setShowPointsAfterSignin(boolean showPointsAfterSignin) {
        mShowPointsAfterSignin = showPointsAfterSignin ? 1 : 0;
    }

    public double getTeamBudget() {
        return mTeamBudget;
    }

    public boolean isTeamLimitEdgeUsed() {
        return mTeamLimitEdgeUsed == 1;
    }

    /**
     * Takes a boxed Boolean, so passing null throws NullPointerException when it is unboxed for
     * the ternary.
     */
    public void setTeamLimitEdgeUsed(Boolean teamLimitEdgeUsed) {
        this.mTeamLimitEdgeUsed = teamLimitEdgeUsed ? 1 : 0;
    }

    public double getTeamValue() {
        return mTeamValue;
    }

    public void setTeamValue(double teamValue) {
        mTeamValue = teamValue;
    }

    public void setTeamBudget(double teamBudget) {
        mTeamBudget = teamBudget;
    }

    public boolean isTripleCaptainEdgeUsed() {
        return mTripleCaptainEdgeUsed == 1;
    }

    public void setTripleCaptainEdgeUsed(boolean tripleCaptainEdgeUsed) {
        mTripleCaptainEdgeUsed = tripleCaptainEdgeUsed ? 1 : 0;
    }
}
