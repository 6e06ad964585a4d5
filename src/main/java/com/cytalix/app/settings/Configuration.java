package com.cytalix.app.settings;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;
import com.cytalix.app.components.api.annotations.JsonSerializableField.Type;
import com.cytalix.app.settings.components.Language;
import com.cytalix.app.settings.components.PositionAbbr;
import com.cytalix.app.settings.components.RegisterConfig;

import java.util.List;

/**
 * The game's settings from default/config: squad rules, the languages offered and the short
 * names of the positions.
 */
public class Configuration extends JSONSerializable
{
	@JsonSerializableField(name = "registerConfig", type = Type.JSON_OBJECT)
	private RegisterConfig mRegisterConfig;
	@JsonSerializableField(name = "languages", type = Type.JSON_ARRAY, arraytype = Type.JSON_OBJECT, arraytypeclass = Language.class)
	private List<Language> mLanguages;
	@JsonSerializableField(name = "positionAbbr", type = Type.JSON_OBJECT)
	private PositionAbbr mPositionAbbr;

	public RegisterConfig getRegisterConfig()
	{
		return mRegisterConfig;
	}

	public List<Language> getLanguages()
	{
		return mLanguages;
	}

	public PositionAbbr getPositionAbbr()
	{
		return mPositionAbbr;
	}
}
