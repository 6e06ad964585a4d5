/*
 * Holds the substitutes of a squad in four lists: goalkeepers, then the first, second and third
 * slots. Each list is annotated as a JSON array of Player objects under the keys gk, first, second
 * and third. Team reads every one of these lists when it counts, lists and replaces players.
 */
package com.cytalix.app.components.api.team;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;
import com.cytalix.app.components.api.widgets.players.Player;

import java.util.ArrayList;
import java.util.List;

public class Bench extends JSONSerializable
{
    /**
     * These fields have package access and start as empty lists, so the getters return a non-null
     * list unless a field is reassigned. Each getter hands back the live list, and any change made
     * through it changes this bench.
     */
    @JsonSerializableField(name = "gk", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = Player.class)
    List<Player> mGoalkeepers = new ArrayList<Player>();
    @JsonSerializableField(name = "first", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = Player.class)
    List<Player> mFirst       = new ArrayList<Player>();
    @JsonSerializableField(name = "second", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = Player.class)
    List<Player> mSecond      = new ArrayList<Player>();
    @JsonSerializableField(name = "third", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = Player.class)
    List<Player> mThird       = new ArrayList<Player>();


    public List<Player> getFirst()
    {
        return mFirst;
    }


    public List<Player> getGoalkeepers()
    {
        return mGoalkeepers;
    }


    public List<Player> getSecond()
    {
        return mSecond;
    }


    public List<Player> getThird()
    {
        return mThird;
    }
}
