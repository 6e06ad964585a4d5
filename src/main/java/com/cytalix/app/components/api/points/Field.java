/*
 * Groups on-field players into four Player lists by position, keyed by the JSON names Defender,
 * Forward, Goalkeeper and Midfielder. Players nests one of these under its field key, next to its
 * bench list. The getters return the stored lists themselves rather than copies.
 */
package com.cytalix.app.components.api.points;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;
import com.cytalix.app.components.api.widgets.players.Player;

import java.util.ArrayList;
import java.util.List;

public class Field extends JSONSerializable {
    /**
     * Each list starts as an empty ArrayList, so a getter gives an empty list rather than null
     * unless the field is later replaced. This differs from the other list fields here, which have
     * no initializer.
     */
    @JsonSerializableField(name = "Defender", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = Player.class)
    private List<Player> mDefenders = new ArrayList<>();

    @JsonSerializableField(name = "Forward", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = Player.class)
    private List<Player> mForwards = new ArrayList<>();

    @JsonSerializableField(name = "Goalkeeper", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = Player.class)
    private List<Player> mGoalkeepers = new ArrayList<>();

    @JsonSerializableField(name = "Midfielder", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = Player.class)
    private List<Player> mMidfielders = new ArrayList<>();

    public List<Player> getDefenders() {
        return mDefenders;
    }

    public List<Player> getForwards() {
        return mForwards;
    }

    public List<Player> getGoalkeepers() {
        return mGoalkeepers;
    }

    public List<Player> getMidfielders() {
        return mMidfielders;
    }
}
