/*
 * Holds league settings behind getters: a name, a starting gameweek and a closed flag.
 */
package com.cytalix.app.components.api.leagues;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

public class Settings extends JSONSerializable {
    /**
     * Unlike the INT-coded flags in LeagueTable and PrizeLeague, closed is declared as a JSON
     * BOOLEAN and returned as is, with no comparison to 1.
     */
    @JsonSerializableField(name = "closed", type = JsonSerializableField.Type.BOOLEAN)
    private boolean mClosed;

    @JsonSerializableField(name = "name", type = JsonSerializableField.Type.STRING)
    private String mName;

    @JsonSerializableField(name = "start_gameweek", type = JsonSerializableField.Type.INT)
    private int mStartGameweek;

    public String getName() {
        return mName;
    }

    public int getStartGameweek() {
        return mStartGameweek;
    }

    public boolean isClosed() {
        return mClosed;
    }
}
