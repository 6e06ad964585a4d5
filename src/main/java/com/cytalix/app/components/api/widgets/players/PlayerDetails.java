/*
 * Holds the detailed profile of one player read from JSON: club, id, name, position, team alias
 * and team id, price, a selected figure, total score, loan data, and injury and suspension text.
 * Every field is read-only and is tied through its annotation to one JSON key and value type.
 */
package com.cytalix.app.components.api.widgets.players;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

public class PlayerDetails extends JSONSerializable {

    public String getClub() {
        return mClub;
    }

    public int getId() {
        return mId;
    }

    /**
     * Loan is an int from the key "loan", while the loan team is separate text from "loan_team".
     */
    public int getLoan() {
        return mLoan;
    }

    public String getLoanTeam() {
        return mLoanTeam;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns the injury text held in nInjury, which is filled from the JSON key "injury".
     */
    public String getnInjury() {
        return nInjury;
    }

    public String getPosition() {
        return mPosition;
    }

    /**
     * Unlike Player.getPrice, the price is returned exactly as read, with no rounding.
     */
    public double getPrice() {
        return mPrice;
    }

    /**
     * Selected is read as a double rather than an int, so fractional values from JSON are kept.
     */
    public double getSelected() {
        return mSelected;
    }

    public String getSuspension() {
        return mSuspension;
    }

    public String getTeamAlias() {
        return mTeamAlias;
    }

    public int getTeamId() {
        return mTeamId;
    }

    public int getTotalScore() {
        return mTotalScore;
    }

    @JsonSerializableField(name = "club", type = JsonSerializableField.Type.STRING)
    private String mClub;

    @JsonSerializableField(name = "id", type = JsonSerializableField.Type.INT)
    private int mId;

    @JsonSerializableField(name = "loan", type = JsonSerializableField.Type.INT)
    private int mLoan;

    @JsonSerializableField(name = "loan_team", type = JsonSerializableField.Type.STRING)
    private String mLoanTeam;

    @JsonSerializableField(name = "name", type = JsonSerializableField.Type.STRING)
    private String mName;

    @JsonSerializableField(name = "position", type = JsonSerializableField.Type.STRING)
    private String mPosition;

    @JsonSerializableField(name = "price", type = JsonSerializableField.Type.DOUBLE)
    private double mPrice;

    @JsonSerializableField(name = "selected", type = JsonSerializableField.Type.DOUBLE)
    private double mSelected;

    @JsonSerializableField(name = "suspension", type = JsonSerializableField.Type.STRING)
    private String mSuspension;

    @JsonSerializableField(name = "teamAlias", type = JsonSerializableField.Type.STRING)
    private String mTeamAlias;

    /**
     * Read from the key "teamID", with ID in capitals, unlike the field name.
     */
    @JsonSerializableField(name = "teamID", type = JsonSerializableField.Type.INT)
    private int mTeamId;

    @JsonSerializableField(name = "total_score", type = JsonSerializableField.Type.INT)
    private int mTotalScore;

    @JsonSerializableField(name = "injury", type = JsonSerializableField.Type.STRING)
    private String nInjury;

}
