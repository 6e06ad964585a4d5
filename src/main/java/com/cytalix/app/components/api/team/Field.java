/*
 * Holds the starting players of a squad in four lists, one per position, annotated as JSON arrays
 * of Player objects under the capitalised keys Forward, Defender, Midfielder and Goalkeeper.
 */
package com.cytalix.app.components.api.team;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;
import com.cytalix.app.components.api.widgets.players.Player;

import java.util.ArrayList;
import java.util.List;

public class Field extends JSONSerializable
{
    /**
     * The declaration order differs from the order Team walks these lists, which is goalkeepers,
     * defenders, midfielders, then forwards. That walk order is what fixes the order of ids in
     * Team's id arrays.
     */
    @JsonSerializableField(name = "Forward", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = Player.class)
    private List<Player> mForwards    = new ArrayList<Player>();
    @JsonSerializableField(name = "Defender", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = Player.class)
    private List<Player> mDefenders   = new ArrayList<Player>();
    @JsonSerializableField(name = "Midfielder", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = Player.class)
    private List<Player> mMidfielders = new ArrayList<Player>();
    @JsonSerializableField(name = "Goalkeeper", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = Player.class)
    private List<Player> mGoalkeepers = new ArrayList<Player>();


    /**
     * The getters return the live lists, which start empty, so callers that add or remove through
     * them change this object directly.
     */
    public List<Player> getDefenders()
    {
        return mDefenders;
    }


    public List<Player> getForwards()
    {
        return mForwards;
    }


    public List<Player> getGoalkeepers()
    {
        return mGoalkeepers;
    }


    public List<Player> getMidfielders()
    {
        return mMidfielders;
    }
}
