/*
 * Holds four price values under the JSON keys bank, teamlimit, transfer and triple-captain, each
 * declared as DOUBLE and returned unchanged by a plain getter. There are no setters, so a value
 * reads 0.0 unless its field is written from outside these methods.
 */
package com.cytalix.app.components.api.team;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

public class EdgePrices extends JSONSerializable
{
    @JsonSerializableField(name = "bank", type = JsonSerializableField.Type.DOUBLE)
    private double mBankPrice;
    @JsonSerializableField(name = "teamlimit", type = JsonSerializableField.Type.DOUBLE)
    private double mTeamLimitPrice;
    @JsonSerializableField(name = "transfer", type = JsonSerializableField.Type.DOUBLE)
    private double mTransferPrice;
    @JsonSerializableField(name = "triple-captain", type = JsonSerializableField.Type.DOUBLE)
    private double mTripleCaptainPrice;


    public double getBankPrice()
    {
        return mBankPrice;
    }


    public double getTeamLimitPrice()
    {
        return mTeamLimitPrice;
    }


    public double getTransferPrice()
    {
        return mTransferPrice;
    }


    public double getTripleCaptainPrice()
    {
        return mTripleCaptainPrice;
    }
}
