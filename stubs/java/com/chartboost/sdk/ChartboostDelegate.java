/*
 * Any implementer must define all twenty callbacks, since the interface gives none of them a
 * default body.
 */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * Stand-in for the Chartboost SDK's delegate: the callbacks the app implements.
 */
public interface ChartboostDelegate
{
	public boolean shouldRequestInterstitial(String location);
	public boolean shouldDisplayInterstitial(String location);
	public void didShowInterstitial(String location);
	public void didDismissInterstitial(String location);
	public void didCloseInterstitial(String location);
	public void didClickInterstitial(String location);
	public void didCacheInterstitial(String location);
	public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error);
	public void didDismissMoreApps();
	public void didCloseMoreApps();
	public void didClickMoreApps();
	public boolean shouldPauseClickForConfirmation(Chartboost.CBAgeGateConfirmation howToProceed);
	public boolean shouldRequestInterstitialsInFirstSession();
	public boolean shouldDisplayMoreApps();
	public void didFailToLoadMoreApps(CBError.CBImpressionError error);
	public void didFailToRecordClick(String uri, CBError.CBClickError error);
	public void didCacheMoreApps();
	public void didShowMoreApps();
	public boolean shouldDisplayLoadingViewForMoreApps();
	public boolean shouldRequestMoreApps();
}
