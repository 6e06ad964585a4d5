/*
 * Carries one league entry for a team: its id, name, type, admin id, an admin flag, current and
 * previous rank, a movement string and a score. Each value sits under its own annotated JSON key
 * and is returned unchanged by a getter.
 */
package com.cytalix.app.components.api.team;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

public class League extends JSONSerializable
{
    @JsonSerializableField(name = "admin_id", type = JsonSerializableField.Type.STRING)
    private String  mAdminId;
    @JsonSerializableField(name = "id", type = JsonSerializableField.Type.INT)
    private int     mId;
    /**
     * The admin flag is stored under its own boolean key; nothing here derives it by comparing
     * mAdminId with anything.
     */
    @JsonSerializableField(name = "isAdmin", type = JsonSerializableField.Type.BOOLEAN)
    private boolean mIsAdmin;
    @JsonSerializableField(name = "movement", type = JsonSerializableField.Type.STRING)
    private String  mMovement;
    @JsonSerializableField(name = "name", type = JsonSerializableField.Type.STRING)
    private String  mName;
    /**
     * Unset int fields stay 0 and unset strings stay null, so a rank of 0 or a null name may only
     * mean the key was never filled.
     */
    @JsonSerializableField(name = "rank", type = JsonSerializableField.Type.INT)
    private int     mRank;
    @JsonSerializableField(name = "rankLast", type = JsonSerializableField.Type.INT)
    private int     mRankLast;
    @JsonSerializableField(name = "score", type = JsonSerializableField.Type.INT)
    private int     mScore;
    @JsonSerializableField(name = "type", type = JsonSerializableField.Type.STRING)
    private String  mType;


    public boolean isAdmin()
    {
        return mIsAdmin;
    }


    public String getAdminId()
    {
        return mAdminId;
    }


    public int getId()
    {
        return mId;
    }


    public String getMovement()
    {
        return mMovement;
    }


    public String getName()
    {
        return mName;
    }


    public int getRank()
    {
        return mRank;
    }


    public int getRankLast()
    {
        return mRankLast;
    }


    public int getScore()
    {
        return mScore;
    }


    public String getType()
    {
        return mType;
    }
}
