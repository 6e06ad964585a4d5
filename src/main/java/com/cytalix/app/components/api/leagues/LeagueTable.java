/*
 * Carries one page of a league table plus its paging state and an isAdmin flag, with rows held as
 * LeagueTableItem objects. Flags are stored as INT fields and turned into booleans by comparing
 * with 1. setPage and setMore are the only mutators, so a caller can update paging state after the
 * object is filled.
 */
package com.cytalix.app.components.api.leagues;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

import java.util.List;

public class LeagueTable extends JSONSerializable {
    @JsonSerializableField(name = "currentMatchweek", type = JsonSerializableField.Type.INT)
    private int mCurrentMatchweek;

    /**
     * isAdmin reports true only for exactly 1, so 0, 2 or -1 all read as false.
     */
    @JsonSerializableField(name = "isAdmin", type = JsonSerializableField.Type.INT)
    private int mAdmin;

    @JsonSerializableField(name = "more", type = JsonSerializableField.Type.INT)
    private int mMore;

    @JsonSerializableField(name = "page", type = JsonSerializableField.Type.INT)
    private int mPage;

    @JsonSerializableField(name = "pages", type = JsonSerializableField.Type.INT)
    private int mPages;

    @JsonSerializableField(name = "startMatchweek", type = JsonSerializableField.Type.INT)
    private int mStarrMatchweek;

    @JsonSerializableField(name = "table", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = LeagueTableItem.class)
    private List<LeagueTableItem> mTable;

    @JsonSerializableField(name = "teamsToBeAdded", type = JsonSerializableField.Type.STRING)
    private String mTeamsToBeAdded;

    public int getCurrentMatchweek() {
        return mCurrentMatchweek;
    }

    public boolean hasMore() {
        return mMore == 1;
    }

    public int getPage() {
        return mPage;
    }

    public int getPages() {
        return mPages;
    }

    public int getStarrMatchweek() {
        return mStarrMatchweek;
    }

    public List<LeagueTableItem> getTable() {
        return mTable;
    }

    public String getTeamsToBeAdded() {
        return mTeamsToBeAdded;
    }

    public boolean isAdmin() {
        return mAdmin==1;
    }

    public void setPage(int page) {
        mPage = page;
    }

    /**
     * Writes 1 or 0 so that hasMore, which tests for == 1, returns the same boolean that was
     * passed in.
     */
    public void setMore(boolean more) {
        mMore = more ? 1 : 0;
    }
}
