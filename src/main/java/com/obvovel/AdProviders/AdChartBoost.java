/*
 * Wraps the Chartboost SDK as one shared, reference-counted interstitial provider. The two static
 * initializers return the same instance while both credentials are non-null and count each caller,
 * and Release drops the static reference once the count reaches zero. The constructor and the
 * start, stop and destroy calls run SDK work on the UI thread, blocking a background caller until
 * the posted runnable notifies. SDK delegate callbacks are forwarded to the registered listener,
 * tagged with interstitialId.
 */
package com.obvovel.AdProviders;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.CBPreferences;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.obvovel.AdSystem.AdSystem;
import com.obvovel.AdSystem.Advertisers;
import com.obvovel.AdSystem.Interstitials;
import com.obvovel.AdSystem.ProvidersParams.IAdChartboostParams;

import java.util.HashMap;

public class AdChartBoost implements Interstitials.IInterstitialsService,
							  	     Advertisers.IAdvertisersService
{

	/**
	 * Shared by both initializers; refCount counts successful initializer calls not yet matched by
	 * Release.
	 */
	private static AdChartBoost instance = null;
	private static int refCount  = 0;
	
	final private Activity activity;

	private final IAdChartboostParams params;
	private Interstitials.IInterstitialsListener iInterstitialsListener = null;
	/**
	 * -1 means no id has been claimed; every listener callback reports this value.
	 */
	private int interstitialId = -1;
	
	private Chartboost chartBoost = null;

	/**
	 * Passed to onCreate. Show, dismiss, cache and load-failure events reach the listener only
	 * when one is set; the boolean answers allow interstitial requests and display but decline
	 * More Apps, the click confirmation pause and first-session requests.
	 */
	private ChartboostDelegate chartboostDelegate = new ChartboostDelegate()
	{

		@Override
		public boolean shouldRequestInterstitial(String location)
		{
			return true;
		}

		@Override
		public boolean shouldDisplayInterstitial(String location)
		{
			return true;
		}

		@Override
		public void didShowInterstitial(String location)
		{
			if (iInterstitialsListener != null)
				iInterstitialsListener.OnInterstitialShow(interstitialId);
		}

		@Override
		public void didDismissInterstitial(String location)
		{
			if (iInterstitialsListener != null)
				iInterstitialsListener.OnInterstitialHide(interstitialId);
		}

		@Override
		public void didCloseInterstitial(String location)
		{
		}

		@Override
		public void didClickInterstitial(String location)
		{
		}

		@Override
		public void didCacheInterstitial(String location)
		{
			if (iInterstitialsListener != null)
				iInterstitialsListener.OnInterstitialLoadCompleted(interstitialId);
		}

		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
		{
			if (iInterstitialsListener != null)
				iInterstitialsListener.OnInterstitialLoadFailed(interstitialId);

			Log.d("AdSystem: Interstitials", "ChartBoost: Failed to load interstitial: " + error.toString());
		}

		@Override
		public void didDismissMoreApps()
		{
		}

		@Override
		public void didCloseMoreApps()
		{

		}

		@Override
		public void didClickMoreApps()
		{

		}

		@Override
		public boolean shouldPauseClickForConfirmation(Chartboost.CBAgeGateConfirmation howToProceed)
		{
			return false;
		}

		@Override
		public boolean shouldRequestInterstitialsInFirstSession()
		{
			return false;
		}

		@Override
		public boolean shouldDisplayMoreApps()
		{
			return false;
		}

		@Override
		public void didFailToLoadMoreApps(CBError.CBImpressionError error)
		{

		}

		@Override
		public void didFailToRecordClick(String uri, CBError.CBClickError error)
		{

		}

		@Override
		public void didCacheMoreApps()
		{

		}

		@Override
		public void didShowMoreApps()
		{

		}

		@Override
		public boolean shouldDisplayLoadingViewForMoreApps()
		{
			return false;
		}

		@Override
		public boolean shouldRequestMoreApps()
		{
			return false;
		}

	};

	/**
	 * Returns null without touching refCount when the id or signature is null. An existing
	 * instance keeps its earlier id unless it still holds -1: calling with 5 and then 7 returns
	 * the same instance twice, with id 5 and refCount 2.
	 */
	public static AdChartBoost InitializeAdChartBoost(IAdChartboostParams params, int interstitialId)
	{
		if (params.GetChartboostID() != null && params.GetChartboostSignature() != null)
		{
			refCount++;

			if (instance != null)
			{
				if (instance.interstitialId == -1) {
					instance.interstitialId = interstitialId;
				}
			}
			else
			{
				instance = new AdChartBoost(params);
				instance.interstitialId = interstitialId;
			}

			return instance;
		}

		return null;
	}

	/**
	 * Never assigns interstitialId, so an instance created here stays at -1 until the other
	 * overload supplies an id.
	 */
	public static AdChartBoost InitializeAdChartBoost(IAdChartboostParams params)
	{
		if (params.GetChartboostID() != null && params.GetChartboostSignature() != null)
		{
			refCount++;

			if (instance == null)
			{
				instance = new AdChartBoost(params);
			}

			return instance;
		}

		return null;
	}

	private AdChartBoost(IAdChartboostParams params)
	{
		this.params = params;
		this.activity = AdSystem.GetInstance().GetActivity();

		// Decides whether the SDK setup runs inline or is posted to the UI thread and awaited.
		final boolean onMainThread = Looper.getMainLooper().getThread() == Thread.currentThread();
		
		Runnable runnable = new Runnable()
								{
									@Override
									public void run()
									{
										chartBoost = Chartboost.sharedChartboost();
										chartBoost.onCreate(activity, params.GetChartboostID(), params.GetChartboostSignature(), chartboostDelegate);
										CBPreferences.getInstance().setImpressionsUseActivities(true);
										chartBoost.startSession();
										
										if (!onMainThread)
										{
											// Inside the anonymous class, this is the runnable
											// itself, the same monitor the constructor waits on.
											synchronized (this)
											{
												notify();
											}
										}														
									}
								};
		
		// The monitor is held before posting, so the UI thread blocks at its synchronized block
		// until wait releases it, and the notify cannot fire before the wait begins.
		synchronized (runnable)
		{
			if (onMainThread)
			{
				// Running inline on the main thread avoids waiting on the very thread that would
				// have to run the task; the runnable skips notify in this case.
				runnable.run();
			}
			else
			{
				activity.runOnUiThread(runnable);
				try
				{
					runnable.wait();
				}
				catch (InterruptedException e)
				{
					// After an interruption the constructor returns without waiting, so chartBoost
					// may not be assigned yet.
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Only the current instance changes the count; at zero the static reference is cleared so the
	 * next initializer builds a new object. No SDK teardown happens here.
	 */
	@Override
	public void Release()
	{
		if (this == instance)
		{
			refCount--;
			
			if (refCount == 0)
			{
				instance = null;
			}
		}
	}

	/**
	 * Requires chartBoost to have been assigned by the constructor; a background caller blocks
	 * until the UI thread has run onStart.
	 */
	@Override
	public void OnInterstitialStart()
	{
		if (Looper.getMainLooper().getThread() == Thread.currentThread())
		{
			chartBoost.onStart(activity);
		}
		else
		{
			Runnable runnable = new Runnable()
									{
										@Override
										public void run()
										{
											chartBoost.onStart(activity);

											// Same monitor handshake as the constructor: the
											// caller holds this monitor until wait releases it.
											synchronized (this)
											{
												notify();
											}
										}
									};
			synchronized (runnable)
			{
				activity.runOnUiThread(runnable);
				try
				{
					runnable.wait();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Mirrors OnInterstitialStart, forwarding onStop on the UI thread.
	 */
	@Override
	public void OnInterstitialStop()
	{
		if (Looper.getMainLooper().getThread() == Thread.currentThread())
		{
			chartBoost.onStop(activity);
		}
		else
		{
			Runnable runnable = new Runnable()
									{
										@Override
										public void run()
										{
											chartBoost.onStop(activity);

											synchronized (this)
											{
												notify();
											}
										}
									};
			synchronized (runnable)
			{
				activity.runOnUiThread(runnable);
				try
				{
					runnable.wait();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Mirrors OnInterstitialStart, forwarding onDestroy on the UI thread.
	 */
	@Override
	public void OnInterstitialDestroy()
	{
		if (Looper.getMainLooper().getThread() == Thread.currentThread())
		{
			chartBoost.onDestroy(activity);
		}
		else
		{
			Runnable runnable = new Runnable()
									{
										@Override
										public void run()
										{
											chartBoost.onDestroy(activity);

											synchronized (this)
											{
												notify();
											}
										}
									};
			synchronized (runnable)
			{
				activity.runOnUiThread(runnable);
				try
				{
					runnable.wait();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void InterstitialShow()
	{
		// Produces no listener call itself; show and dismiss events arrive later through the
		// delegate.
		chartBoost.showInterstitial();
	}

	@Override
	public void InterstitialLoad()
	{
		// Unlike the delegate callbacks, this has no null check, so InterstitialSetListener must
		// be called first.
		iInterstitialsListener.OnInterstitialLoadStarted(interstitialId);
		chartBoost.cacheInterstitial();
	}

	@Override
	public void InterstitialSetListener(Interstitials.IInterstitialsListener iInterstitialsListener)
	{
		this.iInterstitialsListener = iInterstitialsListener;
	}

	@Override
	public HashMap<String, String> GetParameters()
	{
		// Builds a new map on each call, with the keys Id and Signature.
		HashMap<String, String> paramsList = new HashMap<String, String>();

		paramsList.put("Id", params.GetChartboostID());
		paramsList.put("Signature", params.GetChartboostSignature());

		return paramsList;
	}
}
