package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the AdMob SDK's banner view, which can't be had here: a plain green strip named
 * "AdMob" that loads on request. Only a test's own call makes it fail to load.
 */
public class AdView extends FrameLayout
{
	/**
	 * Set only by tests.
	 */
	public static boolean failLoads = false;

	private String adUnitId = null;
	private AdListener listener = null;

	public AdView(Context context)
	{
		super(context);
		TextView strip = new TextView(context);
		strip.setText("AdMob");
		strip.setTextColor(Color.WHITE);
		strip.setBackgroundColor(0xFF2E7D32);
		strip.setPadding(40, 20, 40, 20);
		addView(strip);
		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				listener.onAdOpened();
				listener.onAdClosed();
			}
		});
	}

	public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

	public void setAdListener(AdListener listener) { this.listener = listener; }

	public void loadAd(AdRequest request)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (failLoads)
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				else
					listener.onAdLoaded();
			}
		});
	}

	public void destroy() { }
}
