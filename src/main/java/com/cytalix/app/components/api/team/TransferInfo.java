/*
 * Holds the transfer details decoded from JSON: whether transfers are allowed, how many are free
 * or extra and what they cost, the chips on offer, the players involved and an unlimited flag.
 * Both lists start as empty ArrayLists, and their annotations ask for the elements to be built as
 * TransferChip and TransferPlayer objects.
 */
package com.cytalix.app.components.api.team;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

import java.util.ArrayList;
import java.util.List;

public class TransferInfo extends JSONSerializable {

    /**
     * Arrives as a JSON integer; isAllowed returns true only when it is exactly 1, so 0 or an
     * unassigned field reads as not allowed.
     */
    @JsonSerializableField(name = "allowed", type = JsonSerializableField.Type.INT)
    private int mAllowed;

    @JsonSerializableField(
            arraytype = JsonSerializableField.Type.JSON_OBJECT,
            arraytypeclass = TransferChip.class,
            name = "chips",
            type = JsonSerializableField.Type.JSON_ARRAY)
    private List<TransferChip> mChips = new ArrayList<>();

    @JsonSerializableField(name = "cost", type = JsonSerializableField.Type.DOUBLE)
    private double mCost;

    @JsonSerializableField(name = "extraTransfers", type = JsonSerializableField.Type.INT)
    private int mExtraTransfers;

    @JsonSerializableField(
            name = "extraTransfersCost",
            type = JsonSerializableField.Type.DOUBLE)
    private double mExtraTransfersCost;

    @JsonSerializableField(name = "freeTransfers", type = JsonSerializableField.Type.INT)
    private int mFreeTransfers;

    @JsonSerializableField(
            arraytype = JsonSerializableField.Type.JSON_OBJECT,
            arraytypeclass = TransferPlayer.class,
            name = "players",
            type = JsonSerializableField.Type.JSON_ARRAY)
    private List<TransferPlayer> mPlayers = new ArrayList<>();

    /**
     * Unlike allowed, this is a real JSON boolean and is returned as is.
     */
    @JsonSerializableField(name = "unlimited", type = JsonSerializableField.Type.BOOLEAN)
    private boolean mUnlimited;

    public boolean isAllowed() {
        return mAllowed == 1;
    }

    /**
     * Returns the live list rather than a copy, so changes a caller makes through it show up in
     * this object.
     */
    public List<TransferChip> getChips() {
        return mChips;
    }

    public double getCost() {
        return mCost;
    }

    public int getExtraTransfers() {
        return mExtraTransfers;
    }

    public double getExtraTransfersCost() {
        return mExtraTransfersCost;
    }

    public int getFreeTransfers() {
        return mFreeTransfers;
    }

    public List<TransferPlayer> getPlayers() {
        return mPlayers;
    }

    public boolean isUnlimited() {
        return mUnlimited;
    }

}
