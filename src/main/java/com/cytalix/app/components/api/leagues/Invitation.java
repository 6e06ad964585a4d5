/*
 * Holds an invitation's code, email content and URL as three string fields. Each field is tagged
 * with the JSON key and type it maps to and is read back through a getter. Nothing in the class
 * assigns them.
 */
package com.cytalix.app.components.api.leagues;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

public class Invitation extends JSONSerializable {
    @JsonSerializableField(name = "code", type = JsonSerializableField.Type.STRING)
    private String mCode;

    @JsonSerializableField(name = "emailContent", type = JsonSerializableField.Type.STRING)
    private String mEmailContent;

    @JsonSerializableField(name = "url", type = JsonSerializableField.Type.STRING)
    private String mUrl;

    public String getCode() {
        return mCode;
    }

    public String getEmailContent() {
        return mEmailContent;
    }

    public String getUrl() {
        return mUrl;
    }
}
