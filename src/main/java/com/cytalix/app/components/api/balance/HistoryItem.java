/*
 * Holds one balance-history entry that JSONSerializable.deserialize reads from a JSON object,
 * either on its own or as an element of PaymentHistory's data array.
 */
package com.cytalix.app.components.api.balance;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

public class HistoryItem extends JSONSerializable {

    /**
     * The date is kept as raw text; nothing here parses it.
     */
    @JsonSerializableField(name = "date", type = JsonSerializableField.Type.STRING)
    private String mDate;

    @JsonSerializableField(name = "comment", type = JsonSerializableField.Type.STRING)
    private String mComment;

    /**
     * Amount and balance become 0 when their values can't be read as ints; a missing key also
     * leaves 0.
     */
    @JsonSerializableField(name = "amount", type = JsonSerializableField.Type.INT)
    private int mAmount;

    @JsonSerializableField(name = "type", type = JsonSerializableField.Type.STRING)
    private String mType;

    @JsonSerializableField(name = "balance", type = JsonSerializableField.Type.INT)
    private int mBalance;

    public int getAmount() {
        return mAmount;
    }

    public int getBalance() {
        return mBalance;
    }

    public String getComment() {
        return mComment;
    }

    public String getDate() {
        return mDate;
    }

    public String getType() {
        return mType;
    }

}
