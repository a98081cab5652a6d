/*
 * Builds one JSON request from the app settings and from each registered module's parameters,
 * posts it to the server on a worker thread, and passes the parsed reply back to the modules on
 * the UI thread. Modules register through the six setters and unregister by passing null.
 * Modules() collects the non-null ones in a fixed order, banners first and offers last, and that
 * order is used both when building the request and when refreshing. After every module is
 * refreshed ICommunicator hears success; when there is no usable reply it hears failure instead.
 */
package com.obvovel.AdSystem;

import android.app.Activity;
import android.util.Log;

import com.obvovel.Games101in1Anthology.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the ad server for the configuration and hands the reply to every registered module. The
 * server's address is the app's string resource ad_server_url.
 */
public class Communicator
{
	private final ICommunicator iCommunicator;
	private final Params params;
	/**
	 * Each slot holds at most one module, and a setter replaces any module already there.
	 */
	private ICommunicatorModule banners = null;
	private ICommunicatorModule interstitials = null;
	private ICommunicatorModule obvovelInterstitial = null;
	private ICommunicatorModule offerWalls = null;
	private ICommunicatorModule points = null;
	private ICommunicatorModule offers = null;

	public interface ICommunicator
	{
		public void OnCommunicatorResponceReceived();

		public void OnCommunicatorResponceReceiveFailed();

		public void OnCommunicatorFacebookInviteResponceReceived(int accepted);
	}

	public interface ICommunicatorModule
	{
		public void Release();

		public void Refresh(JSONObject response);

		public HashMap<String, HashMap<String, String>> GetParameters();
	}

	public static class Params
	{
		public String appId = null;
		public String language = null;
		public String secretKey = null;
	}

	public Communicator(ICommunicator iCommunicator, Params params)
	{
		this.iCommunicator = iCommunicator;
		this.params = params;
	}

	public void SetBanners(ICommunicatorModule module) { banners = module; }

	public void SetInterstitials(ICommunicatorModule module) { interstitials = module; }

	public void SetObvovelInterstitial(ICommunicatorModule module) { obvovelInterstitial = module; }

	public void SetOfferWalls(ICommunicatorModule module) { offerWalls = module; }

	public void SetPoints(ICommunicatorModule module) { points = module; }

	public void SetOffers(ICommunicatorModule module) { offers = module; }

	/**
	 * Sends the request off the UI thread. The reply reaches the modules and then ICommunicator on
	 * the UI thread; a failed request or a reply that is not JSON refreshes nothing.
	 */
	public void Start()
	{
		final Activity activity = AdSystem.GetInstance().GetActivity();
		final String url = activity.getString(R.string.ad_server_url) + "config";
		final JSONObject request = new JSONObject();
		try
		{
			request.put("AppId", params.appId);
			request.put("Language", params.language);
			// The market and the device id both come from AdSystem, so the ad system must be
			// created before Start is called.
			request.put("Market", AdSystem.GetInstance().GetMarket());
			request.put("DeviceId", Device.DEVICE_ID);
			// Each module's map becomes a nested object under its own key, for example
			// "Chartboost". If two modules use the same key only the last one survives, and a key
			// such as "AppId" would overwrite the base field.
			for (ICommunicatorModule module : Modules())
			{
				for (Map.Entry<String, HashMap<String, String>> entry : module.GetParameters().entrySet())
					request.put(entry.getKey(), new JSONObject(entry.getValue()));
			}
		}
		catch (JSONException e)
		{
			// A failed put leaves the request partly filled, and it is still sent.
			Log.e("AdSystem: Communicator", "Could not build request: " + e);
		}
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				JSONObject reply = null;
				try
				{
					// Runs on the worker thread because Request blocks on the network.
					String body = Request(url, request.toString(), params.secretKey);
					if (body != null)
						reply = new JSONObject(body);
				}
				catch (JSONException e)
				{
					Log.e("AdSystem: Communicator", "Server reply is not JSON");
				}
				// Copied into a final local so the UI runnable can read it.
				final JSONObject response = reply;
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// The modules are skipped entirely here, so they keep whatever their
						// previous Refresh set.
						if (response == null)
						{
							iCommunicator.OnCommunicatorResponceReceiveFailed();
							return;
						}
						// Modules() is read again on the UI thread, so a module registered or
						// released after Start changes which modules are refreshed.
						for (ICommunicatorModule module : Modules())
							module.Refresh(response);
						iCommunicator.OnCommunicatorResponceReceived();
					}
				});
			}
		}).start();
	}

	/**
	 * Posts body to url and returns the reply, or null when the request fails. With a secret key the
	 * request carries the MD5 of body and key in the header Signature.
	 */
	public static String Request(String url, String body, String secretKey)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Allows 5 s to connect and 10 s per read; a timeout throws and lands in the catch
			// below.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			if (secretKey != null)
			{
				byte[] digest = MessageDigest.getInstance("MD5").digest((body + secretKey).getBytes("UTF-8"));
				// %032x pads the unsigned digest to 32 hex digits, because BigInteger drops
				// leading zeros; a digest whose first byte is 0x0a still starts with "0a".
				connection.setRequestProperty("Signature", String.format("%032x", new BigInteger(1, digest)));
			}
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Any status other than 200 counts as failure, including other 2xx codes.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0; )
				reply.write(buffer, 0, n);
			in.close();
			return reply.toString("UTF-8");
		}
		catch (Exception e)
		{
			Log.e("AdSystem: Communicator", "Request to " + url + " failed: " + e);
			// Every exception, including timeouts, malformed URLs and a missing digest algorithm,
			// ends here as null.
			return null;
		}
	}

	private List<ICommunicatorModule> Modules()
	{
		List<ICommunicatorModule> modules = new LinkedList<ICommunicatorModule>();
		for (ICommunicatorModule module : new ICommunicatorModule[]{banners, interstitials, obvovelInterstitial, offerWalls, points, offers})
		{
			if (module != null)
				modules.add(module);
		}
		return modules;
	}
}
