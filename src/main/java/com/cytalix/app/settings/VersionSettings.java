package com.cytalix.app.settings;

import android.content.Context;

import com.cytalix.app.components.CytaLixClient;
import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;
import com.cytalix.app.components.api.annotations.JsonSerializableField.Type;

/**
 * The server's content versions from "version": a rise in cache clears the cached images, a
 * change in language reloads the translations.
 */
public class VersionSettings extends JSONSerializable
{
	@JsonSerializableField(name = "cache", type = Type.INT)
	private int mCache;
	@JsonSerializableField(name = "language", type = Type.INT)
	private int mLanguage;

	public int getCache()
	{
		return mCache;
	}

	public int getLanguage()
	{
		return mLanguage;
	}

	public static VersionSettings getVersionSettings(Context context)
	{
		return CytaLixClient.getInstance(context).getVersionSettings();
	}
}
