/*
 * Wraps the Chartboost interstitial provider, found by reflection, and ties it to the activity
 * lifecycle and to the server configuration. The loaded flag follows the provider's callbacks and
 * is cleared by Show, while allowed follows the latest server reply; Show needs both, plus a
 * provider. OnStart passes the start on and requests an ad if none is cached, and every hidden ad
 * triggers the next load. Each provider callback is relayed to IInterstitials with the provider's
 * id.
 */
package com.obvovel.AdSystem;

import android.content.Intent;
import android.util.Log;

import com.obvovel.AdSystem.ProvidersParams.IAdChartboostParams;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Full screen ads from the Chartboost provider, loaded by name. An ad is cached once the app starts
 * and again after each one is hidden; it shows only while the server lists its provider.
 */
public class Interstitials implements AdSystem.IAdSystemNotification,
									  Communicator.ICommunicatorModule
{
	/**
	 * The id handed to the provider, which it echoes back in its callbacks.
	 */
	public static final int INTERSTITIAL_CHARTBOOST = 0;

	private Communicator communicator;
	private IInterstitials iInterstitials;
	private IInterstitialsService service = null;
	private boolean loaded = false;
	/**
	 * False until a Refresh lists the provider under "Interstitial".
	 */
	private boolean allowed = false;

	public interface IInterstitials
	{
		public void OnInterstitialsLoadStarted(int id);

		public void OnInterstitialsLoadCompleted(int id);

		public void OnInterstitialsLoadFailed(int id);

		public void OnInterstitialsShow(int id);

		public void OnInterstitialsHide(int id);
	}

	public interface IInterstitialsListener
	{
		public void OnInterstitialLoadStarted(int id);

		public void OnInterstitialLoadCompleted(int id);

		public void OnInterstitialLoadFailed(int id);

		public void OnInterstitialShow(int id);

		public void OnInterstitialHide(int id);
	}

	public interface IInterstitialsService
	{
		public void OnInterstitialStart();

		public void OnInterstitialStop();

		public void OnInterstitialDestroy();

		public void InterstitialShow();

		public void InterstitialLoad();

		public void InterstitialSetListener(IInterstitialsListener listener);

		public void Release();

		public HashMap<String, String> GetParameters();
	}

	public static class Params implements IAdChartboostParams
	{
		public String chartboostID = null;
		public String chartboostSignature = null;

		@Override
		public String GetChartboostID() { return chartboostID; }

		@Override
		public String GetChartboostSignature() { return chartboostSignature; }
	}

	public Interstitials(Communicator communicator, IInterstitials iInterstitials, Params params)
	{
		this.communicator = communicator;
		this.iInterstitials = iInterstitials;
		try
		{
			// Looking the class up by name turns a missing provider into a caught exception;
			// service then stays null and every method below does nothing with it.
			Class<?> cls = Class.forName("com.obvovel.AdProviders.AdChartBoost");
			Method m = cls.getMethod("InitializeAdChartBoost", new Class[]{IAdChartboostParams.class, int.class});
			service = (IInterstitialsService) m.invoke(null, new Object[]{params, INTERSTITIAL_CHARTBOOST});
		}
		catch (Exception e)
		{
			Log.e("AdSystem: Interstitials", "System could not find library or class for Chartboost provider");
		}
		// Field initializers run before the constructor body, so listener is already set here.
		if (service != null)
			service.InterstitialSetListener(listener);
		// Registers with both the Communicator and AdSystem even without a provider, so Refresh
		// and the lifecycle calls still arrive.
		communicator.SetInterstitials(this);
		AdSystem.GetInstance().AddListener(this);
	}

	/**
	 * Shows the cached ad and says whether it did.
	 */
	public boolean Show()
	{
		if (service == null || !loaded || !allowed)
			return false;
		// Cleared before showing, so a second Show returns false until the provider reports a new
		// load.
		loaded = false;
		service.InterstitialShow();
		return true;
	}

	@Override
	public void Release()
	{
		AdSystem.GetInstance().RemoveListener(this);
		communicator.SetInterstitials(null);
		if (service != null)
		{
			service.Release();
			service = null;
		}
	}

	/**
	 * Reads the comma-separated "Interstitial" list, for example "chartboost".
	 */
	@Override
	public void Refresh(JSONObject response)
	{
		// Reset first, so a reply that lacks the key or drops the provider stops further shows.
		allowed = false;
		for (String provider : response.optString("Interstitial").split(","))
		{
			// Entries are trimmed and compared without regard to case, so " ChartBoost" also
			// matches.
			if (provider.trim().equalsIgnoreCase("CHARTBOOST"))
				allowed = true;
		}
	}

	@Override
	public HashMap<String, HashMap<String, String>> GetParameters()
	{
		HashMap<String, HashMap<String, String>> parametersList = new HashMap<String, HashMap<String, String>>();
		if (service != null)
			parametersList.put("Chartboost", service.GetParameters());
		return parametersList;
	}

	@Override
	public void OnCreate()
	{
	}

	@Override
	public void OnStart()
	{
		if (service != null)
		{
			service.OnInterstitialStart();
			// Skips the request when an ad is already cached from an earlier start.
			if (!loaded)
				service.InterstitialLoad();
		}
	}

	@Override
	public void OnResume()
	{
	}

	@Override
	public void OnStop()
	{
		if (service != null)
			service.OnInterstitialStop();
	}

	@Override
	public void OnPause()
	{
	}

	@Override
	public void OnDestroy()
	{
		if (service != null)
			service.OnInterstitialDestroy();
		// After this service is null and the module receives neither lifecycle calls nor server
		// replies.
		Release();
	}

	@Override
	public void OnActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	private IInterstitialsListener listener = new IInterstitialsListener()
	{
		@Override
		public void OnInterstitialLoadStarted(int id)
		{
			iInterstitials.OnInterstitialsLoadStarted(id);
		}

		@Override
		public void OnInterstitialLoadCompleted(int id)
		{
			loaded = true;
			iInterstitials.OnInterstitialsLoadCompleted(id);
		}

		@Override
		public void OnInterstitialLoadFailed(int id)
		{
			// No retry is made here; the next request comes with the next OnStart.
			loaded = false;
			iInterstitials.OnInterstitialsLoadFailed(id);
		}

		@Override
		public void OnInterstitialShow(int id)
		{
			iInterstitials.OnInterstitialsShow(id);
		}

		@Override
		public void OnInterstitialHide(int id)
		{
			iInterstitials.OnInterstitialsHide(id);
			// Requests the next ad as soon as one is dismissed; loaded stays false until that load
			// completes.
			if (service != null)
				service.InterstitialLoad();
		}
	};
}
