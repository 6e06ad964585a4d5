package com.cytalix.app.components;

/**
 * Broadcast by CytaLixClient to every registered listener when the matching data arrives.
 */
public interface OnDataLoadedListener {
	public abstract void onPlayerFiltersLoaded();
	public abstract void onFixturesLoaded();
}
