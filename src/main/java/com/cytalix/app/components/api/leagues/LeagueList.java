/*
 * Groups four lists of League objects under the JSON keys global, private, prize and prizeRecent.
 * Each is declared as a JSON array whose elements are JSON objects of class League. The class only
 * reads its fields. Its getters hand back the stored list references themselves, so a caller that
 * edits a returned list edits this object's state.
 */
package com.cytalix.app.components.api.leagues;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;
import com.cytalix.app.components.api.team.League;

import java.util.List;

public class LeagueList extends JSONSerializable {
    /**
     * These lists have no initializer and nothing in this class assigns them, so each is null
     * until something outside the class fills it. Callers should allow for null.
     */
    @JsonSerializableField(name = "global", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = League.class)
    private List<League> mGlobalLeagues;

    @JsonSerializableField(name = "private", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = League.class)
    private List<League> mPrivateLeagues;

    @JsonSerializableField(name = "prize", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = League.class)
    private List<League> mPrizeLeagues;

    @JsonSerializableField(name = "prizeRecent", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = League.class)
    private List<League> mPrizeRecentLeagues;

    public List<League> getGlobalLeagues() {
        return mGlobalLeagues;
    }

    public List<League> getPrivateLeagues() {
        return mPrivateLeagues;
    }

    public List<League> getPrizeLeagues() {
        return mPrizeLeagues;
    }

    public List<League> getPrizeRecentLeagues() {
        return mPrizeRecentLeagues;
    }
}
