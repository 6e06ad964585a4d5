/*
 * Groups a squad into a bench and a field, each under an annotated JSON object key. Nothing here
 * initialises them, so both stay null unless assigned.
 */
package com.cytalix.app.components.api.team;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

public class Players extends JSONSerializable
{
    @JsonSerializableField(name = "bench", type = JsonSerializableField.Type.JSON_OBJECT)
    private Bench mBench;
    @JsonSerializableField(name = "field", type = JsonSerializableField.Type.JSON_OBJECT)
    private Field mField;


    public Bench getBench()
    {
        return mBench;
    }


    public Field getField()
    {
        return mField;
    }
}
