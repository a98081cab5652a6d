/*
 * Imitates the Chartboost calls the app makes, without a network: onCreate ignores appId and
 * appSignature, and startSession, onStart, onStop and onDestroy do nothing, whereas the SDK starts
 * a session with Chartboost's servers.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

/**
 * Stand-in for the Chartboost SDK, which can't be had here: only the members the app calls. It
 * caches an interstitial when the delegate allows it and shows a plain placeholder dialog.
 */
public class Chartboost
{
	private static final String LOCATION = "Default";
	private static Chartboost instance = null;

	private Activity activity = null;
	private ChartboostDelegate delegate = null;
	private boolean cached = false;

	public interface CBAgeGateConfirmation
	{
	}

	public static Chartboost sharedChartboost()
	{
		if (instance == null)
			instance = new Chartboost();
		return instance;
	}

	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate)
	{
		this.activity = activity;
		this.delegate = delegate;
		cached = false;
	}

	public void startSession() { }

	public void onStart(Activity activity) { }

	public void onStop(Activity activity) { }

	public void onDestroy(Activity activity) { }

	public void cacheInterstitial()
	{
		if (!delegate.shouldRequestInterstitial(LOCATION))
			return;
		cached = true;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				delegate.didCacheInterstitial(LOCATION);
			}
		});
	}

	public void showInterstitial()
	{
		if (!cached)
		{
			delegate.didFailToLoadInterstitial(LOCATION, CBError.CBImpressionError.NO_AD_FOUND);
			return;
		}
		if (!delegate.shouldDisplayInterstitial(LOCATION))
			return;
		cached = false;
		new AlertDialog.Builder(activity)
			.setTitle("Chartboost")
			.setMessage("Interstitial placeholder")
			.setPositiveButton("Close", null)
			.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					delegate.didDismissInterstitial(LOCATION);
					delegate.didCloseInterstitial(LOCATION);
				}
			})
			.show();
		delegate.didShowInterstitial(LOCATION);
	}
}
