/*
 * Describes one push notification setting read from JSON: name, description, type and a disabled
 * flag. Only the disabled flag can be changed, through setDisabled, so a caller can toggle a
 * setting in place.
 */
package com.cytalix.app.components.api.user;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

public class PushSettingsItem extends JSONSerializable {

    @JsonSerializableField(name = "description", type = JsonSerializableField.Type.STRING)
    private String mDescription;

    /**
     * A JSON boolean; it stays false when no value is assigned.
     */
    @JsonSerializableField(name = "disabled", type = JsonSerializableField.Type.BOOLEAN)
    private boolean mDisabled;

    @JsonSerializableField(name = "name", type = JsonSerializableField.Type.STRING)
    private String mName;

    @JsonSerializableField(name = "type", type = JsonSerializableField.Type.STRING)
    private String mType;

    public String getType() {
        return mType;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getName() {
        return mName;
    }

    public boolean isDisabled() {
        return mDisabled;
    }

    public void setDisabled(boolean disabled) {
        this.mDisabled = disabled;
    }
}
