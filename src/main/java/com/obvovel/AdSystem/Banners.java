/*
 * Manages up to four banner providers that share one layout and shows at most one of them: the
 * first available in the priority order. The constructor loads providers by reflection and adds
 * their views hidden. Refresh sets the order from the Banner field of a server response; Show and
 * Hide toggle the layout and a 30-second refresh timer; provider callbacks pick again on load or
 * failure. View changes are posted to the layout, and a currentProvider equal to BANNERS_COUNT
 * means no banner is shown.
 */
package com.obvovel.AdSystem;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.obvovel.AdSystem.ProvidersParams.IAdAmazonParams;
import com.obvovel.AdSystem.ProvidersParams.IAdInmobiParams;
import com.obvovel.AdSystem.ProvidersParams.IAdMillennialParams;
import com.obvovel.AdSystem.ProvidersParams.IAdMobParams;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class Banners implements AdSystem.IAdSystemNotification,
								 Communicator.ICommunicatorModule
{
	/**
	 * Provider ids double as indexes into banners and into the names used by GetParameters;
	 * BANNERS_COUNT also serves as the "none shown" value of currentProvider.
	 */
	public static final int BANNERS_COUNT = 4;
	public static final int BANNER_INMOBI = 0;	
	public static final int BANNER_ADMOB 	= 1;
	public static final int BANNER_MILLENNIAL = 2;
	public static final int BANNER_AMAZON = 3;	

	private Communicator communicator;
	private IBanners iBanners;
	/**
	 * The refresh timer runs only while both appActive and show are true.
	 */
	private boolean appActive;
	private Timer timer;
	private boolean show;
	private IBannerService[] banners;
	private Integer currentProvider;
	/**
	 * Stays empty until the first Refresh, so Show displays nothing before then.
	 */
	private List<Integer> priorities;

	
	public interface IBanners
	{
		public void OnBannersOpen(int id);
		
		public void OnBannersClose(int id);
		
		public void OnBannersLoaded(int id);
		
		public void OnBannersLoadFailed(int id);
	}
	
	public interface IBannerServiceListener
	{
		public void OnBannerOpen(int id);
		
		public void OnBannerClose(int id);
		
		public void OnBannerLoaded(int id);
		
		public void OnBannerLoadFailed(int id);
	}
	
	public interface IBannerService
	{	
		public View GetView();
		
		public boolean BannerAvailable();
		
		public void BannerShow();
		
		public void BannerHide();
		
		public void BannerRefresh();
		
		public void Release();
		
		public HashMap<String, String> GetParameters();
	}	

	/**
	 * Providers are created only when a banners layout exists; otherwise every slot stays null.
	 */
	public Banners(final Communicator communicator, IBanners iBanners, Params params)
	{		
		timer    		= null;
		show 			= false;
		appActive		= true;
		banners  		= new IBannerService[BANNERS_COUNT];
		currentProvider = BANNERS_COUNT;
		priorities		= new LinkedList<Integer>();
		this.communicator  = communicator;
		this.iBanners 	   = iBanners;
		this.communicator.SetBanners(this);		
		AdSystem.GetInstance().AddListener(this);

		final LinearLayout layout = AdSystem.GetInstance().GetBannersLayout();
		if (layout != null)
		{
			for (int i = 0; i < BANNERS_COUNT; i++)
			{
				final IBannerService banner = GetBannerService(i, params);
				banners[i] = banner;
				if (banner != null)
				{											
					// Views are added on the layout's thread and kept GONE until ShowBanner
					// selects one.
					layout.post(new Runnable()
					{					
						@Override
						public void run()
						{
							layout.addView(banner.GetView());
							banner.GetView().setVisibility(View.GONE);						
						}
					});
				}
			}
		}
	}

	/**
	 * Does nothing when there is no layout; otherwise starts the timer before revealing the layout
	 * and the first available banner.
	 */
	public void Show()
	{	
		final LinearLayout layout = AdSystem.GetInstance().GetBannersLayout();
		if (layout != null)
		{
			show = true;	
			StartSchedule();
			layout.post(new Runnable()
			{					
				@Override
				public void run()
				{
					layout.setVisibility(View.VISIBLE);
					layout.bringToFront();
				}
			});
			ShowBanner();
		}
	}

	/**
	 * Clears show and cancels the timer even when there is no layout.
	 */
	public void Hide()
	{
		final LinearLayout layout = AdSystem.GetInstance().GetBannersLayout();
		show = false;
		if (timer != null) timer.cancel();
		timer = null;
		if (layout != null)
		{
			layout.post(new Runnable()
			{					
				@Override
				public void run()
				{
					layout.setVisibility(View.GONE);
				}
			});
			HideBanner();			
		}
	}
	
	/**
	 * Also reached through OnDestroy; unregisters first so no further lifecycle calls arrive, then
	 * releases and clears each provider.
	 */
	@Override
	public void Release()
	{		
		AdSystem.GetInstance().RemoveListener(this);		
		communicator.SetBanners(null);
		if (timer != null) timer.cancel();
		timer = null;
		for (int i = 0; i < BANNERS_COUNT; i++)
		{
			if (banners[i] != null)
			{
				banners[i].Release();
				banners[i] = null;
			}
		}
	}	
	
	/**
	 * Takes the first non-null provider in priority order whose BannerAvailable is true. With
	 * priorities [1, 0], AdMob unavailable and Inmobi available, currentProvider becomes 0. If
	 * none qualify, currentProvider is left unchanged.
	 */
	private void ShowBanner()
	{		
		final LinearLayout layout = AdSystem.GetInstance().GetBannersLayout();
		if (layout != null)
		{
			Iterator<Integer> iterator = priorities.iterator();
			while (iterator.hasNext())
			{	
				Integer priority = iterator.next();
				final IBannerService banner = banners[priority];
				if (banner != null)
				{
					if (banner.BannerAvailable())
					{
						currentProvider = priority;						
						banner.BannerShow();
						layout.post(new Runnable()
						{					
							@Override
							public void run()
							{
								View adView =  banner.GetView();
								adView.setVisibility(View.VISIBLE);
								adView.setBackgroundColor(Color.TRANSPARENT);
								adView.bringToFront();	
								adView.refreshDrawableState();
							}
						});
						break;
					}
				}
			}
		}
	}

	private void HideBanner()
	{		
		final LinearLayout layout = AdSystem.GetInstance().GetBannersLayout();
		// currentProvider is reset before hiding, so a following ShowBanner chooses afresh.
		if (currentProvider != BANNERS_COUNT && layout != null)
		{
			final IBannerService banner = banners[currentProvider];
			currentProvider = BANNERS_COUNT;
			if (banner != null)
			{
				banner.BannerHide();
				layout.post(new Runnable()
				{					
					@Override
					public void run()
					{
						banner.GetView().setVisibility(View.GONE);
					}
				});
			}
		}
	}

	/**
	 * The task fires immediately and then every 30000 ms on the Timer thread rather than the UI
	 * thread, refreshing each prioritized provider. Providers absent from priorities are never
	 * refreshed.
	 */
	private void StartSchedule()
	{		
		if (show && appActive)
		{			
			if (timer == null)
			{
				timer = new Timer();
				timer.scheduleAtFixedRate(new TimerTask()
				{
					
					@Override
					public void run()
					{
						Iterator<Integer> iterator = priorities.iterator();
						while (iterator.hasNext())
						{	
							Integer priority = iterator.next();
							if (banners[priority] != null)
							{
								banners[priority].BannerRefresh();
							}
						}
					}
				}, 0, 30000);
			}
		}
	}

	@Override
	public void OnCreate()
	{
	}

	@Override
	public void OnStart()
	{
		// A new Timer is created here, since the one cancelled in OnStop cannot be rescheduled.
		appActive = true;
		StartSchedule();
	}

	@Override
	public void OnResume()
	{
	}

	@Override
	public void OnStop()
	{
		appActive = false;
		if (timer != null) timer.cancel();
		timer = null;		
	}

	@Override
	public void OnPause()
	{
	}

	@Override
	public void OnDestroy()
	{
		Release();
	}

	@Override
	public HashMap<String, HashMap<String, String>> GetParameters()
	{
		// Indexed by provider id; only providers that were created appear in the result.
		String[] names = {"Inmobi", "Admob", "Millennial", "Amazon"};
		HashMap<String, HashMap<String, String>> parametersList = new HashMap<String, HashMap<String, String>>();
		for (int i = 0; i < BANNERS_COUNT;i++)
		{
			if (banners[i] != null)
			{
				HashMap<String, String> provider = banners[i].GetParameters();
				parametersList.put(names[i], provider);
			}
		}
		
		return parametersList;
	}

	@Override
	public void Refresh(JSONObject response)
	{
		// optString yields an empty string when the field is missing, which leaves the list empty
		// and hides the current banner.
		String resp = response.optString("Banner");
		List<Integer> priorityList = new LinkedList<Integer>();
		if (!resp.isEmpty())
		{		
			// Names are trimmed and matched case-insensitively; repeated known names are added
			// again. An unknown name adds Millennial if it exists, otherwise Inmobi if it exists,
			// each at most once. For example, "admob, foo" with Millennial loaded gives [1, 2].
			String[] set = resp.split(",");
			for (int i = 0; i < set.length; i++)
			{
				if  (set[i].trim().equalsIgnoreCase("ADMOB"))
				{
					priorityList.add(BANNER_ADMOB);
				}
				else if (set[i].trim().equalsIgnoreCase("INMOBI"))
				{
					priorityList.add(BANNER_INMOBI);
				}				
				else if (set[i].trim().equalsIgnoreCase("MILLENNIAL"))
				{
					priorityList.add(BANNER_MILLENNIAL);
				}
				else if (set[i].trim().equalsIgnoreCase("AMAZON"))
				{
					priorityList.add(BANNER_AMAZON);
				}
				else
				{				
					if (banners[BANNER_MILLENNIAL] != null)
					{
						if (!priorityList.contains(BANNER_MILLENNIAL))
						{
							priorityList.add(BANNER_MILLENNIAL);
						}
					}
					else if (banners[BANNER_INMOBI] != null)
					{
						if (!priorityList.contains(BANNER_INMOBI))
						{
							priorityList.add(BANNER_INMOBI);
						}
					}
					
					Log.e("AdSystem: Banners", "System received request for banner from unknown provider: " + set[i]);
				}
			}
		}
		priorities = priorityList;
		// A current provider that is still listed stays on screen even if its rank changed;
		// otherwise the banner is picked again.
		if (!priorities.contains(currentProvider))
		{
			HideBanner();
			ShowBanner();
		}
	}

	@Override
	public void OnActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	/**
	 * Reflection lets a provider class be absent from the build. Any exception is logged and
	 * leaves the slot null, and the Amazon provider is attempted without checking a key.
	 */
	private IBannerService GetBannerService(int providerId, Banners.Params params)
	{
		Object banner = null;
		switch (providerId)
		{
			case BANNER_INMOBI:
			{
				if (params.inmobiAppId != null)
				{
					try
					{
						Class<?> cls = Class.forName("com.obvovel.AdProviders.AdInmobi");
						Method m = cls.getMethod("InitializeAdInmobi", new Class[]{IAdInmobiParams.class, IBannerServiceListener.class, int.class});
						banner = m.invoke(null, new Object[]{params, listener, providerId});
					}
					catch (Exception e)
					{
						Log.e("AdSystem: Banners", "System could not find library or class for Inmobi provider");
					}
				}
				break;
			}
			case BANNER_ADMOB:
			{			
				if (params.adMobAdUnitId != null)
				{
					try
					{
						Class<?> cls = Class.forName("com.obvovel.AdProviders.AdMob");
						Method m = cls.getMethod("InitializeAdMob", new Class[]{IAdMobParams.class, IBannerServiceListener.class, int.class});
						banner = m.invoke(null, new Object[]{params, listener, providerId});
					}
					catch (Exception e)
					{
						Log.e("AdSystem: Banners", "System could not find library or class for AdMob provider");
					}
				}
				break;
			}
			case BANNER_MILLENNIAL:
			{				
				if (params.millennialAppId != null)
				{
					try
					{
						Class<?> cls = Class.forName("com.obvovel.AdProviders.AdMillennial");
						Method m = cls.getMethod("InitializeAdMillennial", new Class[]{IAdMillennialParams.class, IBannerServiceListener.class, int.class});
						banner = m.invoke(null, new Object[]{params, listener, providerId});
					}
					catch (Exception e)
					{
						Log.e("AdSystem: Banners", "System could not find library or class for Millennial provider");
					}
				}
				break;
			}
			case BANNER_AMAZON:
			{
				try 
				{
					Class<?> cls = Class.forName("com.obvovel.AdProviders.AdAmazon");
					Method m = cls.getMethod("InitializeAdAmazon", new Class[]{IAdAmazonParams.class, IBannerServiceListener.class, int.class});
					banner = m.invoke(null, new Object[]{params, listener, providerId});
				}
				catch (Exception e)
				{
					Log.e("AdSystem: Banners", "System could not find library or class for Amazon provider");
				}
				break;
			}
		}
		
		return (IBannerService)banner;
	}

	/**
	 * One object is passed to every provider initializer, each reading it through its own narrow
	 * interface.
	 */
	public static class Params implements IAdMillennialParams,
								   		  IAdMobParams,
								   		  IAdAmazonParams,
								   		  IAdInmobiParams
	{
		public String	amazonAppKey	= null;
		public String 	inmobiAppId		= null;
		public String 	millennialAppId	= null;
		public String 	adMobAdUnitId	= null;
				
		@Override
		public String GetAmazonAppKey() { return amazonAppKey; }

		@Override
		public String GetInmobiAppId() { return inmobiAppId; }

		@Override
		public String GetMillennialAppId() { return millennialAppId; }

		@Override
		public String GetAdMobAdUnitId() { return adMobAdUnitId; }
	}

	/**
	 * Shared by all providers; it may pick the banner again before forwarding the event to
	 * iBanners.
	 */
	private IBannerServiceListener listener = new IBannerServiceListener()
	{
		
		@Override
		public void OnBannerOpen(int id)
		{
			iBanners.OnBannersOpen(id);
		}
		
		@Override
		public void OnBannerLoadFailed(int id)
		{
			// Failure of the banner on screen moves display to the next available provider.
			if (id == currentProvider)
			{
				HideBanner();				
				ShowBanner();				
			}
			iBanners.OnBannersLoadFailed(id);
		}
		
		@Override
		public void OnBannerLoaded(int id)
		{
			// Switch to the loaded banner if it ranks above the one currently shown
			Iterator<Integer> iterator = priorities.iterator();
			while (iterator.hasNext())
			{	
				Integer priority = iterator.next();
				// Reaching the current provider first means the loaded one ranks lower, so nothing
				// changes. When none is shown, this never matches, so any listed loaded provider
				// triggers a switch: priorities [1, 2], current 2, loaded id 1 switches to 1.
				if (priority == currentProvider)
				{
					break;
				}
				else
				{
					if (priority == id)
					{
						HideBanner();				
						ShowBanner();						
						break;
					}
				}
			}
			iBanners.OnBannersLoaded(id);
		}
		
		@Override
		public void OnBannerClose(int id)
		{
			iBanners.OnBannersClose(id);
		}
	};
}
