package com.millennialmedia.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Millennial Media SDK's banner view, which can't be had here: a plain blue strip
 * named "Millennial" that loads on request. Only a test's own call makes it fail to load.
 */
public class MMAdView extends FrameLayout
{
	/**
	 * Set only by tests.
	 */
	public static boolean failRequests = false;

	private String apid = null;
	private RequestListener listener = null;

	public interface RequestListener
	{
		public void requestCompleted(MMAdView view);

		public void requestFailed(MMAdView view);

		public void overlayLaunched(MMAdView view);

		public void overlayClosed(MMAdView view);
	}

	public MMAdView(Context context)
	{
		super(context);
		TextView strip = new TextView(context);
		strip.setText("Millennial");
		strip.setTextColor(Color.WHITE);
		strip.setBackgroundColor(0xFF1565C0);
		strip.setPadding(40, 20, 40, 20);
		addView(strip);
		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				listener.overlayLaunched(MMAdView.this);
				listener.overlayClosed(MMAdView.this);
			}
		});
	}

	public void setApid(String apid) { this.apid = apid; }

	public void setListener(RequestListener listener) { this.listener = listener; }

	public void getAd()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (failRequests)
					listener.requestFailed(MMAdView.this);
				else
					listener.requestCompleted(MMAdView.this);
			}
		});
	}
}
