/*
 * Holds a user's profile decoded from JSON, where snake_case keys such as first_name and club_id
 * map onto camel-case fields. Everything is read-only through getters. Dates and timestamps stay
 * raw strings, and id is the only numeric field.
 */
package com.cytalix.app.components.api.user;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

public class Profile extends JSONSerializable {

    @JsonSerializableField(name = "appSource", type = JsonSerializableField.Type.STRING)
    private String mAppSource;

    /**
     * Stored as the raw string, so any date parsing is left to callers.
     */
    @JsonSerializableField(name = "birth_date", type = JsonSerializableField.Type.STRING)
    private String mBirthDate;

    /**
     * club_id is a string in the JSON, unlike id, which is an integer.
     */
    @JsonSerializableField(name = "club_id", type = JsonSerializableField.Type.STRING)
    private String mClubId;

    @JsonSerializableField(name = "created_at", type = JsonSerializableField.Type.STRING)
    private String mCreatedAt;

    @JsonSerializableField(name = "email", type = JsonSerializableField.Type.STRING)
    private String mEmail;

    @JsonSerializableField(name = "first_name", type = JsonSerializableField.Type.STRING)
    private String mFirstName;

    /**
     * Typed as INT, so if it is never assigned it stays at Java's default 0.
     */
    @JsonSerializableField(name = "id", type = JsonSerializableField.Type.INT)
    private int mId;

    @JsonSerializableField(name = "last_name", type = JsonSerializableField.Type.STRING)
    private String mLastName;

    @JsonSerializableField(name = "phone", type = JsonSerializableField.Type.STRING)
    private String mPhone;

    @JsonSerializableField(name = "sex", type = JsonSerializableField.Type.STRING)
    private String mSex;

    @JsonSerializableField(name = "updated_at", type = JsonSerializableField.Type.STRING)
    private String mUpdatedAt;

    public String getAppSource() {
        return mAppSource;
    }

    public String getBirthDate() {
        return mBirthDate;
    }

    public String getClubId() {
        return mClubId;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public int getId() {
        return mId;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getSex() {
        return mSex;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

}
