/*
 * Splits a team into a bench list of Player objects and a Field object that holds the on-field
 * players by position. TeamPoints holds it under field-bench.
 */
package com.cytalix.app.components.api.points;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;
import com.cytalix.app.components.api.widgets.players.Player;

import java.util.List;

public class Players extends JSONSerializable {
    /**
     * No initializer, so unlike Field's lists this one is null until assigned.
     */
    @JsonSerializableField(name = "bench", type = JsonSerializableField.Type.JSON_ARRAY, arraytype = JsonSerializableField.Type.JSON_OBJECT, arraytypeclass = Player.class)
    private List<Player> mBench;

    @JsonSerializableField(name = "field", type = JsonSerializableField.Type.JSON_OBJECT)
    private Field mField;

    public List<Player> getBench() {
        return mBench;
    }

    public Field getField() {
        return mField;
    }
}
