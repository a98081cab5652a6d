/*
 * Wraps a Millennial Media ad view as a banner service for Banners. The constructor builds the
 * view on the activity held by AdSystem, sets the app id from the params, attaches a request
 * listener and then asks for the first ad. The listener keeps the available flag in step with the
 * latest request and forwards each load, failure, open and close to the Banners listener, tagged
 * with the bannerId given at creation.
 */
package com.obvovel.AdProviders;

import android.app.Activity;
import android.view.View;

import com.millennialmedia.android.MMAdView;
import com.obvovel.AdSystem.AdSystem;
import com.obvovel.AdSystem.Banners;
import com.obvovel.AdSystem.ProvidersParams.IAdMillennialParams;

import java.util.HashMap;

/**
 * Millennial Media banner provider. The first ad is requested on creation; Banners shows and hides
 * the view itself.
 */
public class AdMillennial implements Banners.IBannerService
{
	private final Activity activity;
	private final IAdMillennialParams params;
	private final MMAdView adView;
	/**
	 * Stays false until a request completes; a later failed request sets it back to false, so
	 * BannerAvailable reflects only the most recent result.
	 */
	private boolean available = false;

	public static AdMillennial InitializeAdMillennial(IAdMillennialParams params, final Banners.IBannerServiceListener listener, final int bannerId)
	{
		return new AdMillennial(params, listener, bannerId);
	}

	private AdMillennial(IAdMillennialParams params, final Banners.IBannerServiceListener listener, final int bannerId)
	{
		this.params = params;
		// AdSystem must already exist through CreateAdSystemInstance, because GetInstance is
		// dereferenced without a null check.
		this.activity = AdSystem.GetInstance().GetActivity();
		adView = new MMAdView(activity);
		adView.setApid(params.GetMillennialAppId());
		adView.setListener(new MMAdView.RequestListener()
		{
			@Override
			public void requestCompleted(MMAdView view)
			{
				available = true;
				listener.OnBannerLoaded(bannerId);
			}

			@Override
			public void requestFailed(MMAdView view)
			{
				available = false;
				listener.OnBannerLoadFailed(bannerId);
			}

			@Override
			public void overlayLaunched(MMAdView view)
			{
				listener.OnBannerOpen(bannerId);
			}

			@Override
			public void overlayClosed(MMAdView view)
			{
				listener.OnBannerClose(bannerId);
			}
		});
		// Called only after the listener is attached, so the outcome of this first request is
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
				adView.getAd();
			}
		});
	}

	@Override
	public void Release() { }

	@Override
	public HashMap<String, String> GetParameters()
	{
		HashMap<String, String> paramsList = new HashMap<String, String>();
		paramsList.put("Id", params.GetMillennialAppId());
		return paramsList;
	}
}
