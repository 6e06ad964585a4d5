/*
 * Holds one page of a players list: the Player objects, the page number, the page count, a flag
 * for more results and two sort strings, each tied to its JSON key by its annotation. toString
 * joins all of these into a multi-line dump for reading.
 */
package com.cytalix.app.components.api.widgets;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;
import com.cytalix.app.components.api.widgets.players.Player;

import java.util.List;

/**
 * class: Players
 * <p>
 * Models the items, page, pages, more, sortAbbr & sortPostfix of a players list
 */
public class Players extends JSONSerializable{
    public List<Player> getItems() {
        return mItems;
    }

    public int getPage() {
        return mPage;
    }

    public int getPages() {
        return mPages;
    }

    public String getSortAbbr() {
        return mSortAbbr;
    }

    public String getSortPostfix() {
        return mSortPostfix;
    }

    /**
     * Returns the value of the more key; as a primitive boolean it is false until assigned.
     */
    public boolean hasMore(){
        return mMore;
    }

    /**
     * toString method that dumps the contents of this object
     *
     * @return human readable string representation of the object
     */
    @Override
    public String toString() {
        // Needs mItems to be non-null, since the for-each loop throws NullPointerException on a
        // null list; null strings print as the text null.
        StringBuilder builder = new StringBuilder();

        for(Player player : mItems){
            builder.append("Player: ");
            builder.append(player);
            builder.append("\n");
        }

        builder.append("Sort postfix: ");
        builder.append(mSortPostfix);
        builder.append("\n");
        builder.append("Sort abbr: ");
        builder.append(mSortAbbr);
        builder.append("\n");
        builder.append("Pages: ");
        builder.append(mPages);
        builder.append("\n");
        builder.append("More: ");
        builder.append(mMore);
        builder.append("\n");
        // Page is written last with no trailing newline, so with one player on page 2 of 5 the
        // text ends with Sort postfix, Sort abbr, Pages: 5, More, then the line Page: 2.
        builder.append("Page: ");
        builder.append(mPage);

        return builder.toString();
    }

    /* Properties that need to be mapped to json fields */
    @JsonSerializableField(name = "items", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = Player.class)
    private List<Player> mItems;

    @JsonSerializableField(name = "page", type = JsonSerializableField.Type.INT)
    private int mPage;

    @JsonSerializableField(name = "pages", type = JsonSerializableField.Type.INT)
    private int mPages;

    @JsonSerializableField(name = "sortAbbr", type = JsonSerializableField.Type.STRING)
    private String mSortAbbr;

    @JsonSerializableField(name = "sortPostfix", type = JsonSerializableField.Type.STRING)
    private String mSortPostfix;

    @JsonSerializableField(name = "more", type = JsonSerializableField.Type.BOOLEAN)
    private boolean mMore;
}
