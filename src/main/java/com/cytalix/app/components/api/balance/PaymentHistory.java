/*
 * Holds one page of balance history: deserialize fills the paging numbers and the more flag, and
 * builds data by deserializing each array element as a HistoryItem.
 */
package com.cytalix.app.components.api.balance;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

import java.util.ArrayList;
import java.util.List;

public class PaymentHistory extends JSONSerializable {

    @JsonSerializableField(name = "page", type = JsonSerializableField.Type.INT)
    private int mPage;

    @JsonSerializableField(name = "pages", type = JsonSerializableField.Type.INT)
    private int mPages;

    @JsonSerializableField(name = "data", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = HistoryItem.class)
    private List<HistoryItem> mData = new ArrayList<>();

    @JsonSerializableField(name = "more", type = JsonSerializableField.Type.BOOLEAN)
    private boolean mMore;

    public int getPage() {
        return mPage;
    }

    public int getPages() {
        return mPages;
    }

    public List<HistoryItem> getData() {
        return mData;
    }

    public boolean hasMore() {
        return mMore;
    }

    /**
     * page and more can be overwritten after deserialization; pages and data have no setters.
     */
    public void setPage(int page) {
        mPage = page;
    }

    public void setMore(boolean more) {
        mMore = more;
    }
}
