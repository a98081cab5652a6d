package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost SDK's preferences: only the members the app calls.
 */
public class CBPreferences
{
	private static final CBPreferences instance = new CBPreferences();
	private boolean impressionsUseActivities = false;

	public static CBPreferences getInstance() { return instance; }

	public void setImpressionsUseActivities(boolean useActivities) { impressionsUseActivities = useActivities; }
}
