/*
 * Wraps an AdMob AdView as a banner service for Banners. The constructor builds the view on the
 * activity held by AdSystem, sets the ad unit id from the params, attaches a listener and then
 * requests the first ad. The listener keeps the available flag in step with the latest load and
 * forwards each load, failure, open and close to the Banners listener, tagged with the bannerId
 * given at creation. Release destroys the SDK view.
 */
package com.obvovel.AdProviders;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obvovel.AdSystem.AdSystem;
import com.obvovel.AdSystem.Banners;
import com.obvovel.AdSystem.ProvidersParams.IAdMobParams;

import java.util.HashMap;

/**
 * AdMob banner provider. The first ad is requested on creation; Banners shows and hides the view
 * itself.
 */
public class AdMob implements Banners.IBannerService
{
	private final Activity activity;
	private final IAdMobParams params;
	private final AdView adView;
	/**
	 * Stays false until a load succeeds; a later failed load sets it back to false, so
	 * BannerAvailable reflects only the most recent result.
	 */
	private boolean available = false;

	public static AdMob InitializeAdMob(IAdMobParams params, final Banners.IBannerServiceListener listener, final int bannerId)
	{
		return new AdMob(params, listener, bannerId);
	}

	private AdMob(IAdMobParams params, final Banners.IBannerServiceListener listener, final int bannerId)
	{
		this.params = params;
		// AdSystem must already exist through CreateAdSystemInstance, because GetInstance is
		// dereferenced without a null check.
		this.activity = AdSystem.GetInstance().GetActivity();
		adView = new AdView(activity);
		adView.setAdUnitId(params.GetAdMobAdUnitId());
		adView.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				available = true;
				listener.OnBannerLoaded(bannerId);
			}

			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				available = false;
				listener.OnBannerLoadFailed(bannerId);
			}

			@Override
			public void onAdOpened()
			{
				listener.OnBannerOpen(bannerId);
			}

			@Override
			public void onAdClosed()
			{
				listener.OnBannerClose(bannerId);
			}
		});
		// Called only after the listener is attached, so the outcome of this first load is
		// reported.
		BannerRefresh();
	}

	@Override
	public View GetView() { return adView; }

	@Override
	public boolean BannerAvailable() { return available; }

	@Override
	public void BannerShow() { }

	@Override
	public void BannerHide() { }

	/**
	 * May be called from the Banners timer thread, so the request is made on the UI thread.
	 */
	@Override
	public void BannerRefresh()
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				adView.loadAd(new AdRequest());
			}
		});
	}

	@Override
	public void Release()
	{
		// The view cannot be used after this, so GetView and BannerRefresh must not be called once
		// Release has run.
		adView.destroy();
	}

	@Override
	public HashMap<String, String> GetParameters()
	{
		HashMap<String, String> paramsList = new HashMap<String, String>();
		paramsList.put("Id", params.GetAdMobAdUnitId());
		return paramsList;
	}
}
