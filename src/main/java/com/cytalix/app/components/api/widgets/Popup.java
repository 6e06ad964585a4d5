/*
 * Holds a popup message: title, text, image URL, link, a confirm title and a prompt flag, each
 * tied to its JSON key by its annotation. The class only exposes these values through getters and
 * no code here acts on them.
 */
package com.cytalix.app.components.api.widgets;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;

/**
 * class: Popup
 * <p>
 * Models a popup message
 */
public class Popup extends JSONSerializable {
    public boolean isPrompt() {
        return mPrompt;
    }

    public String getConfirmTitle() {
        return mConfirmTitle;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getLink() {
        return mLink;
    }

    public String getText() {
        return mText;
    }

    public String getTitle() {
        return mTitle;
    }

    /* Properties that need to be mapped to json fields */
    @JsonSerializableField(name = "prompt", type = JsonSerializableField.Type.BOOLEAN)
    private boolean mPrompt;

    /**
     * The annotated key is confirmtTitle, spelled differently from the field and getter, so search
     * by that exact key when tracing where this value comes from.
     */
    @JsonSerializableField(name = "confirmtTitle", type = JsonSerializableField.Type.STRING)
    private String mConfirmTitle;

    @JsonSerializableField(name = "imageUrl", type = JsonSerializableField.Type.STRING)
    private String mImageUrl;

    @JsonSerializableField(name = "link", type = JsonSerializableField.Type.STRING)
    private String mLink;

    @JsonSerializableField(name = "text", type = JsonSerializableField.Type.STRING)
    private String mText;

    @JsonSerializableField(name = "title", type = JsonSerializableField.Type.STRING)
    private String mTitle;
}
