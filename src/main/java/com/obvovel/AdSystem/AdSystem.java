package com.obvovel.AdSystem;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * The ad system singleton. It keeps the activity, the banners layout and the root view, and hands
 * the activity's lifecycle calls on to every module registered with AddListener.
 */
public class AdSystem
{
	private static AdSystem instance = null;

	private final Activity activity;
	private final int market;
	private LinearLayout bannersLayout = null;
	private RelativeLayout rootView = null;
	private final List<IAdSystemNotification> listeners = new LinkedList<IAdSystemNotification>();

	public interface IAdSystemNotification
	{
		public void OnCreate();

		public void OnStart();

		public void OnResume();

		public void OnStop();

		public void OnPause();

		public void OnDestroy();

		public void OnActivityResult(int requestCode, int resultCode, Intent data);
	}

	private AdSystem(Activity activity, int market)
	{
		this.activity = activity;
		this.market = market;
		Device.DEVICE_ID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Each call replaces the singleton, so a recreated activity gets a fresh ad system.
	 */
	public static AdSystem CreateAdSystemInstance(Activity activity, int market)
	{
		instance = new AdSystem(activity, market);
		return instance;
	}

	public static AdSystem GetInstance()
	{
		return instance;
	}

	public Activity GetActivity() { return activity; }

	public int GetMarket() { return market; }

	public LinearLayout GetBannersLayout() { return bannersLayout; }

	public void SetBannersLayout(LinearLayout layout) { bannersLayout = layout; }

	public RelativeLayout GetRootView() { return rootView; }

	public void SetRootView(RelativeLayout view) { rootView = view; }

	public void AddListener(IAdSystemNotification listener)
	{
		listeners.add(listener);
	}

	public void RemoveListener(IAdSystemNotification listener)
	{
		listeners.remove(listener);
	}

	public void OnCreate()
	{
		for (IAdSystemNotification listener : Listeners()) listener.OnCreate();
	}

	public void OnStart()
	{
		for (IAdSystemNotification listener : Listeners()) listener.OnStart();
	}

	public void OnResume()
	{
		for (IAdSystemNotification listener : Listeners()) listener.OnResume();
	}

	public void OnStop()
	{
		for (IAdSystemNotification listener : Listeners()) listener.OnStop();
	}

	public void OnPause()
	{
		for (IAdSystemNotification listener : Listeners()) listener.OnPause();
	}

	/**
	 * The modules release themselves here and so leave the list while it is walked; the copy
	 * keeps the walk safe.
	 */
	public void OnDestroy()
	{
		for (IAdSystemNotification listener : Listeners()) listener.OnDestroy();
	}

	public void OnActivityResult(int requestCode, int resultCode, Intent data)
	{
		for (IAdSystemNotification listener : Listeners()) listener.OnActivityResult(requestCode, resultCode, data);
	}

	private List<IAdSystemNotification> Listeners()
	{
		return new LinkedList<IAdSystemNotification>(listeners);
	}
}
