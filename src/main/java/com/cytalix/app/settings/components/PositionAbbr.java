/*
 * Holds a short text label for each player role, read from JSON under the role names, and looks
 * one up from a role name string.
 */
package com.cytalix.app.settings.components;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;
import com.cytalix.app.components.api.annotations.JsonSerializableField.Type;

public class PositionAbbr extends JSONSerializable
{
	@JsonSerializableField(name = "Goalkeeper", type = Type.STRING)
	private String mGoalkeeper;
	@JsonSerializableField(name = "Defender", type = Type.STRING)
	private String mDefender;
	@JsonSerializableField(name = "Midfielder", type = Type.STRING)
	private String mMidfielder;
	@JsonSerializableField(name = "Forward", type = Type.STRING)
	private String mForward;
	
	public String getDefender ()
	{
		return mDefender;
	}
	
	public String getForward()
	{
		return mForward;
	}
	
	public String getGoalkeeper()
	{
		return mGoalkeeper;
	}
	
	public String getMidfielder()
	{
		return mMidfielder;
	}
	
	/**
	 * Matches the role name exactly and case-sensitively; for example "Forward" returns the
	 * forward label, while null, "forward" or any other text falls through to an empty string,
	 * since calling equals on the literal accepts null.
	 */
	public String getAbbr(String position)
	{
		return "Defender".equals(position) 		? getDefender() 		:
			   "Forward".equals(position)			? getForward() 		:
			   "Goalkeeper".equals(position) 		? getGoalkeeper() 	:
			   "Midfielder".equals(position) 		? getMidfielder() 	: "";
	}
	
	@Override
	public String toString()
	{
		return "Goalkeeper: " + mGoalkeeper + "\nDefender: " + mDefender + "\nMidfielder: " + mMidfielder + "\nForward: " + mForward;
	}
	
}
