/*
 * Holds registration limits read from JSON: a per-team cap, a starting bank and nested Position
 * objects giving the maximum and minimum count for each role.
 */
package com.cytalix.app.settings.components;

import com.cytalix.app.components.api.JSONSerializable;
import com.cytalix.app.components.api.annotations.JsonSerializableField;
import com.cytalix.app.components.api.annotations.JsonSerializableField.Type;

public class RegisterConfig extends JSONSerializable
{
	@JsonSerializableField(name = "maxFromOneTeam", type = Type.INT)
	public int mMaxFromOneTeam;
	@JsonSerializableField(name = "startBank", type = Type.DOUBLE)
	public double mStartBank;
	@JsonSerializableField(name = "maxPositions", type = Type.JSON_OBJECT)
	private Position mMaxPositions;
	@JsonSerializableField(name = "minPositions", type = Type.JSON_OBJECT)
	private Position mMinPositions;
	
	public int getMaxFromOneTeam()
	{
		return mMaxFromOneTeam;
	}
	
	/**
	 * Rounds to one decimal place by scaling by 10, rounding to the nearest long and scaling back;
	 * for example 99.96 becomes 999.6, rounds to 1000 and returns 100.0, while toString still
	 * prints the unrounded value.
	 */
	public double getStartBank()
	{
		return Math.round(mStartBank * 10) / (double) 10.0;
	}
	
	public Position getMaxPositions()
	{
		return mMaxPositions;
	}
	
	public Position getMinPositions()
	{
		return mMinPositions;
	}
	
	@Override
	public String toString()
	{
		return "MaxFromOneTeam: " + mMaxFromOneTeam + "\nStartBank: " + mStartBank + "\nMaxPositions: " + mMaxPositions + "\nMinPositions: " + mMinPositions;
	}
}
