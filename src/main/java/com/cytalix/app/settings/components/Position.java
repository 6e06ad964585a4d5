/*
 * Holds four per-role player counts, tagged for JSON reading under the role names, with getters, a
 * total and a multi-line text form.
 */
package com.cytalix.app.settings.components;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;
import com.cytalix.app.components.api.annotations.JsonSerializableField.Type;

public class Position extends JSONSerializable
{
	@JsonSerializableField(name = "Goalkeeper", type = Type.INT)
	private int mGoalkeeper;
	@JsonSerializableField(name = "Defender", type = Type.INT)
	private int mDefender;
	@JsonSerializableField(name = "Midfielder", type = Type.INT)
	private int mMidfielder;
	@JsonSerializableField(name = "Forward", type = Type.INT)
	private int mForward;
	
	public int getDefender ()
	{
		return mDefender;
	}
	
	public int getForward()
	{
		return mForward;
	}
	
	public int getGoalkeeper()
	{
		return mGoalkeeper;
	}
	
	public int getMidfielder()
	{
		return mMidfielder;
	}
	
	/**
	 * Sums the four counts with int addition; for example 1, 4, 4 and 2 give 11, and a field never
	 * assigned adds 0 because int fields start at zero.
	 */
	public int getCount()
	{
		return mGoalkeeper + mDefender + mMidfielder + mForward;
	}
	
	@Override
	public String toString()
	{
		return "Goalkeeper: " + mGoalkeeper + "\nDefender: " + mDefender + "\nMidfielder: " + mMidfielder + "\nForward: " + mForward;
	}
	
}
