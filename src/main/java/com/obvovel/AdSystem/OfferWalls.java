/*
 * Wraps the Tapjoy offer wall provider, found by reflection, behind Show and the lifecycle calls.
 * The provider is handed IOfferWalls itself, so this class never sees the points; it only triggers
 * a balance check on each resume and passes Release down. It joins the Communicator so that its
 * provider parameters go into the server request, but it reads nothing from the reply.
 */
package com.obvovel.AdSystem;

import android.content.Intent;
import android.util.Log;

import com.obvovel.AdSystem.ProvidersParams.IAdTapjoyParams;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The offer wall of the Tapjoy provider, loaded by name. The points the user earns there reach
 * IOfferWalls when the app resumes and after the wall closes.
 */
public class OfferWalls implements AdSystem.IAdSystemNotification,
								   Communicator.ICommunicatorModule
{
	public static final int OFFERWALL_TAPJOY = 0;

	private Communicator communicator;
	/**
	 * Null when the provider class or its factory could not be loaded; every call then does
	 * nothing.
	 */
	private IOfferWallsService service = null;

	public interface IOfferWalls
	{
		public void OnOfferWallsPointsReceived(int placementId, int pointsDelta);
	}

	public interface IOfferWallsService
	{
		public void OfferWallShow();

		/**
		 * Asks the provider for the points earned since the last call.
		 */
		public void OfferWallCheckPoints();

		public void Release();

		public HashMap<String, String> GetParameters();
	}

	public static class Params implements IAdTapjoyParams
	{
		public String tapjoyAppID = null;
		public String tapjoyAppSecretKey = null;

		@Override
		public String GetTapjoyAppID() { return tapjoyAppID; }

		@Override
		public String GetTapjoyAppSecretKey() { return tapjoyAppSecretKey; }
	}

	/**
	 * The provider reports earned points straight to iOfferWalls, with OFFERWALL_TAPJOY as the
	 * placement id.
	 */
	public OfferWalls(Communicator communicator, IOfferWalls iOfferWalls, Params params)
	{
		this.communicator = communicator;
		try
		{
			Class<?> cls = Class.forName("com.obvovel.AdProviders.AdTapjoy");
			// The parameter types must match the provider's static factory exactly, including the
			// primitive int, or getMethod throws and the provider stays unset.
			Method m = cls.getMethod("InitializeAdTapjoy", new Class[]{IAdTapjoyParams.class, IOfferWalls.class, int.class});
			service = (IOfferWallsService) m.invoke(null, new Object[]{params, iOfferWalls, OFFERWALL_TAPJOY});
		}
		catch (Exception e)
		{
			Log.e("AdSystem: OfferWalls", "System could not find library or class for Tapjoy provider");
		}
		// Registered even without a provider, in which case GetParameters contributes an empty
		// map.
		communicator.SetOfferWalls(this);
		AdSystem.GetInstance().AddListener(this);
	}

	public void Show()
	{
		if (service != null)
			service.OfferWallShow();
	}

	@Override
	public void Release()
	{
		AdSystem.GetInstance().RemoveListener(this);
		communicator.SetOfferWalls(null);
		if (service != null)
		{
			service.Release();
			service = null;
		}
	}

	/**
	 * Nothing in the server reply is read.
	 */
	@Override
	public void Refresh(JSONObject response)
	{
	}

	@Override
	public HashMap<String, HashMap<String, String>> GetParameters()
	{
		HashMap<String, HashMap<String, String>> parametersList = new HashMap<String, HashMap<String, String>>();
		if (service != null)
			parametersList.put("Tapjoy", service.GetParameters());
		return parametersList;
	}

	@Override
	public void OnCreate()
	{
	}

	@Override
	public void OnStart()
	{
	}

	@Override
	public void OnResume()
	{
		// Runs on every resume, so points earned while the app was in the background are reported
		// when it returns.
		if (service != null)
			service.OfferWallCheckPoints();
	}

	@Override
	public void OnStop()
	{
	}

	@Override
	public void OnPause()
	{
	}

	@Override
	public void OnDestroy()
	{
		// Unregisters from AdSystem and the Communicator; a new OfferWalls is needed once the
		// activity is recreated.
		Release();
	}

	@Override
	public void OnActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
}
