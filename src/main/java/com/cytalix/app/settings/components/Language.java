/*
 * Holds one language option read from JSON: a key, a display value and a flag id, each tagged with
 * its JSON key and value type through JsonSerializableField, and exposed through read-only
 * getters.
 */
package com.cytalix.app.settings.components;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;
import com.cytalix.app.components.api.annotations.JsonSerializableField.Type;

public class Language extends JSONSerializable
{
	@JsonSerializableField(name = "key", type = Type.STRING)
	private String mKey;
	@JsonSerializableField(name = "value", type = Type.STRING)
	private String mValue;
	@JsonSerializableField(name = "flagId", type = Type.INT)
	private int mFlagId;
	
	public String getKey()
	{
		return mKey;
	}

	public String getValue()
	{
		return mValue;
	}
	
	public int getFlagId()
	{
		return mFlagId;
	}
	
	/**
	 * The text form leaves out the flag id.
	 */
	@Override
	public String toString()
	{
		return "Key: " + mKey + "\nValue: " + mValue;
	}
}
