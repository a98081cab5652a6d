/*
 * Wraps an interstitial ad provider that is loaded by reflection. The constructor calls a static
 * factory on the provider class, passing it the inner listener and the params, and keeps the
 * service it returns. It then registers itself with the communicator. If the class cannot be found
 * or the call fails, the service stays null. Show, ShowCustom, Refresh, GetParameters and the two
 * language setters all check the service first, so without a provider they return false, return an
 * empty map or do nothing. Provider events come back through the listener, which logs them and
 * passes them to the IObvovelInterstitial given at construction.
 */
package com.obvovel.AdSystem;

import android.util.Log;

import com.obvovel.AdSystem.ProvidersParams.IAdObvovelParams;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class ObvovelInterstitial implements Communicator.ICommunicatorModule
{
	private Communicator communicator = null;
	/**
	 * Null means no provider. Only the constructor assigns it, so it never changes afterwards.
	 */
	private IObvovelInterstitialService service = null;
	private IObvovelInterstitial iObvovelInterstitial = null;
	public static final int BUTTON_INSTALL = 0;
	public static final int BUTTON_CLOSE = 1;
	public static final int BUTTON_LINK = 2;

	/**
	 * Settings passed unchanged to the provider factory. appLanguages starts empty until the
	 * caller sets it.
	 */
	public static class Params implements IAdObvovelParams
	{
		public String appLanguages = "";
		@Override
		public String GetAppLanguages() { return appLanguages; }
	}

	public ObvovelInterstitial(Communicator communicator, IObvovelInterstitial iObvovelInterstitial, Params params)
	{
		Method InitializeAdObvovel;
		try
		{
			// Looking the class up by name means the provider does not have to be compiled in. A
			// missing class raises ClassNotFoundException, which lands in the catch below.
			Class providerClass = Class.forName("com.obvovel.AdProviders.AdObvovel");
			// The factory must take exactly these two parameter types, or getMethod throws
			// NoSuchMethodException.
			InitializeAdObvovel = providerClass.getMethod("InitializeAdObvovel", IObvovelInterstitialListener.class, IAdObvovelParams.class);
			// Passing null as the receiver works only for a static method. listener is a field
			// initializer, so it is already assigned before this constructor body runs.
			service = (IObvovelInterstitialService) InitializeAdObvovel.invoke(null, listener, params);
		}
		catch (Exception e)
		{
			// Every failure ends here, including an exception thrown inside the factory or a
			// result that is not an IObvovelInterstitialService.
			Log.e("AdSystem: ObvovelInterstitial", "System could not find library or class for Obvovel provider");
			service = null;
		}
		
		// iObvovelInterstitial is assigned only after the factory returns. The listener forwards
		// to it, so the provider must not fire events during the factory call.
		this.communicator = communicator;
		this.iObvovelInterstitial = iObvovelInterstitial;
		
		// Release undoes this registration by passing null.
		communicator.SetObvovelInterstitial(this);
	}

	public boolean Show()
	{
		// The && short-circuits, so without a service the provider is never touched and the result
		// is false.
		return service != null && service.ObvovelInterstitialShow();
	}
	
	public boolean ShowCustom()
	{
		return service != null && service.ObvovelInterstitialCustomShow();
	}

	@Override
	public void Release() 
	{
		// This step runs on every Release. A second call repeats only this, because the target is
		// null by then.
		communicator.SetObvovelInterstitial(null);

		if (iObvovelInterstitial != null)
		{
			iObvovelInterstitial.Release();
			iObvovelInterstitial = null;
		}
	}

	@Override
	public void Refresh(JSONObject jsonConfig) 
	{
		if (service != null)
			service.ObvovelInterstitialRefresh(jsonConfig);
	}
	
	@Override public HashMap<String, HashMap<String, String>> GetParameters()
	{
		// Empty when no provider was loaded; otherwise it holds one "Obvovel" entry.
		HashMap<String, HashMap<String, String>> allParams = new HashMap<String, HashMap<String, String>>();
		if (service != null)
			allParams.put("Obvovel", service.GetParameters());
		return allParams;
	}
	
	public void SetLanguageChangedFlag(boolean languageChanged)
	{
		if (service == null)
			return;

		try
		{
			// The method is looked up on the provider class because IObvovelInterstitialService
			// declares no language setters. If service is not an instance of that class, invoke
			// throws and the error is only logged.
			Class providerClass = Class.forName("com.obvovel.AdProviders.AdObvovel");
			Method SetLanguageChangedFlag = providerClass.getMethod("SetLanguageChangedFlag", boolean.class);
			SetLanguageChangedFlag.invoke(service, languageChanged);
		} catch(Exception e)
		{
			Log.e("AdSystem: ObvovelInterstitial", "System could not inform ObvovelInterstitials about new language");
		}
	}

	public void SetLanguage(String newLanguage)
	{
		if (service == null)
			return;

		try
		{
			Class providerClass = Class.forName("com.obvovel.AdProviders.AdObvovel");
			// This takes the same reflective route as SetLanguageChangedFlag. Callers get no sign
			// of failure beyond the log.
			Method SetLanguage = providerClass.getMethod("SetLanguage", String.class);
			SetLanguage.invoke(service, newLanguage);
		} catch(Exception e)
		{
			Log.e("AdSystem: ObvovelInterstitial", "System could not inform ObvovelInterstitials about new language");
		}
	}

	/**
	 * Logs each provider event and forwards it to iObvovelInterstitial. Events must stop
	 * before Release, because that target is null afterwards.
	 */
	private IObvovelInterstitialListener listener = new IObvovelInterstitialListener()
	{
		@Override
		public void OnObvovelInterstitialShow() 
		{
			Log.d("AdSystem: ObvovelInterstitial", "OnObvovelInterstitialShow");
			iObvovelInterstitial.OnObvovelInterstitialShow();
		}

		@Override
		public void OnObvovelInterstitialClose(int button) 
		{
			Log.d("AdSystem: ObvovelInterstitial", "OnObvovelInterstitialClose(" + button + ")");
			iObvovelInterstitial.OnObvovelInterstitialClose(button);
		}

		@Override
		public void OnObvovelInterstitialReloaded() 
		{
			Log.d("AdSystem: ObvovelInterstitial", "OnObvovelInterstitialLoaded");
			iObvovelInterstitial.OnObvovelInterstitialReloaded();
		}

		@Override
		public void OnObvovelInterstitialRemoved() 
		{
			Log.d("AdSystem: ObvovelInterstitial", "OnObvovelInterstitialRemoved");
			iObvovelInterstitial.OnObvovelInterstitialRemoved();
		}

		@Override
		public void OnObvovelInterstitialCustomShow() 
		{
			Log.d("AdSystem: ObvovelInterstitial", "OnObvovelInterstitialCustomShow");
			iObvovelInterstitial.OnObvovelInterstitialCustomShow();
		}

		@Override
		public void OnObvovelInterstitialCustomClose(int button) 
		{
			Log.d("AdSystem: ObvovelInterstitial", "OnObvovelInterstitialCustomClose(" + button + ")");
			iObvovelInterstitial.OnObvovelInterstitialCustomClose(button);
		}

		@Override
		public void OnObvovelInterstitialCustomReloaded() 
		{
			Log.d("AdSystem: ObvovelInterstitial", "OnObvovelInterstitialCustomReloaded");
			iObvovelInterstitial.OnObvovelInterstitialCustomReloaded();
		}

		@Override
		public void OnObvovelInterstitialCustomRemoved() 
		{
			Log.d("AdSystem: ObvovelInterstitial", "OnObvovelInterstitialCustomRemoved");
			iObvovelInterstitial.OnObvovelInterstitialCustomRemoved();
		}
	};

	/**
	 * Implemented by the caller to receive events. The plain and Custom groups mirror Show and
	 * ShowCustom. Release is called on it at most once, from this wrapper's Release.
	 */
	public static interface IObvovelInterstitial
	{
		public void OnObvovelInterstitialShow();
		public void OnObvovelInterstitialClose(int button);
		public void OnObvovelInterstitialReloaded();
		public void OnObvovelInterstitialRemoved();
		
		public void OnObvovelInterstitialCustomShow();
		public void OnObvovelInterstitialCustomClose(int button);
		public void OnObvovelInterstitialCustomReloaded();
		public void OnObvovelInterstitialCustomRemoved();
		
		public void Release();
	}

	/**
	 * The listener field implements this and is handed to the provider. It has the same event
	 * methods as IObvovelInterstitial, without Release.
	 */
	public static interface IObvovelInterstitialListener
	{
		public void OnObvovelInterstitialShow();
		public void OnObvovelInterstitialClose(int button);
		public void OnObvovelInterstitialReloaded();
		public void OnObvovelInterstitialRemoved();
		
		public void OnObvovelInterstitialCustomShow();
		public void OnObvovelInterstitialCustomClose(int button);
		public void OnObvovelInterstitialCustomReloaded();
		public void OnObvovelInterstitialCustomRemoved();
	}

	/**
	 * The provider factory must return this type. Language setters are not part of it and are
	 * reached by reflection instead.
	 */
	public static interface IObvovelInterstitialService
	{
		public void ObvovelInterstitialRefresh(JSONObject jsonConfig);
		public boolean ObvovelInterstitialShow();
		public boolean ObvovelInterstitialCustomShow();
		public HashMap<String, String> GetParameters();
	}
}
