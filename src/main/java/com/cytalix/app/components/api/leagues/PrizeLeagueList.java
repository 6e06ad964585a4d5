/*
 * Bundles a list of PrizeLeague objects with a prizeCount and an inPrize array. Unlike the object
 * arrays elsewhere, inPrize is declared with element type INT and no element class, so it holds
 * plain Integer values.
 */
package com.cytalix.app.components.api.leagues;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

import java.util.List;

public class PrizeLeagueList extends JSONSerializable {
    @JsonSerializableField(name = "inPrize", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.INT)
    private List<Integer> mInPrize;

    @JsonSerializableField(name = "leagues", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = PrizeLeague.class)
    private List<PrizeLeague> mLeagues;

    /**
     * A separate int field. Nothing here ties it to the size of either list.
     */
    @JsonSerializableField(name = "prizeCount", type = JsonSerializableField.Type.INT)
    private int mPrizeCount;

    public List<Integer> getInPrize() {
        return mInPrize;
    }

    public List<PrizeLeague> getLeagues() {
        return mLeagues;
    }

    public int getPrizeCount() {
        return mPrizeCount;
    }
}
