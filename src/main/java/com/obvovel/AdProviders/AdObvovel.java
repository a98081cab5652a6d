/*
 * Builds a full-screen cross-promotion from the server configuration and serves as the provider
 * behind ObvovelInterstitial. ObvovelInterstitialRefresh filters both promotion maps down to the
 * app's languages with Read, and Loaded then tells the listener, for each map, whether it has an
 * entry for the current language. Show draws a vertical panel over AdSystem's root view and keeps
 * it in shown; Close removes it and reports which button was pressed. The language field is shared
 * by Loaded, Show and GetParameters, and SetLanguage alone sends no callbacks, so
 * SetLanguageChangedFlag(true) is what re-reports availability.
 */
package com.obvovel.AdProviders;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvovel.AdSystem.AdSystem;
import com.obvovel.AdSystem.ObvovelInterstitial;
import com.obvovel.AdSystem.ObvovelInterstitial.IObvovelInterstitialListener;
import com.obvovel.AdSystem.ProvidersParams.IAdObvovelParams;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Our own cross-promotion interstitial. The server reply holds the promotion under "Obvovel" and the
 * custom one under "ObvovelCustom", each a map from language code to "Text", "Link", "Install" and
 * "Close". Only the app's languages are kept, and a promotion shows only in the current language.
 */
public class AdObvovel implements ObvovelInterstitial.IObvovelInterstitialService
{
	private final IObvovelInterstitialListener listener;
	private final List<String> appLanguages;
	/**
	 * Defaults to "en" until SetLanguage is called; GetParameters also sends it to the server.
	 */
	private String language = "en";
	private JSONObject promotion = new JSONObject();
	private JSONObject customPromotion = new JSONObject();
	/**
	 * The panel now on screen, or null; while it is non-null Show refuses, so only one promotion
	 * is up at a time.
	 */
	private View shown = null;

	public static AdObvovel InitializeAdObvovel(IObvovelInterstitialListener listener, IAdObvovelParams params)
	{
		return new AdObvovel(listener, params);
	}

	private AdObvovel(IObvovelInterstitialListener listener, IAdObvovelParams params)
	{
		this.listener = listener;
		// Languages are separated by single spaces, for example "en de fr" gives the three keys
		// en, de and fr.
		this.appLanguages = Arrays.asList(params.GetAppLanguages().split(" "));
	}

	@Override
	public void ObvovelInterstitialRefresh(JSONObject jsonConfig)
	{
		// A missing key gives null, which Read turns into an empty map, so the listener then hears
		// Removed for that kind.
		promotion = Read(jsonConfig.optJSONObject("Obvovel"));
		customPromotion = Read(jsonConfig.optJSONObject("ObvovelCustom"));
		Loaded();
	}

	@Override
	public boolean ObvovelInterstitialShow()
	{
		return Show(promotion, false);
	}

	@Override
	public boolean ObvovelInterstitialCustomShow()
	{
		return Show(customPromotion, true);
	}

	@Override
	public HashMap<String, String> GetParameters()
	{
		HashMap<String, String> paramsList = new HashMap<String, String>();
		paramsList.put("Language", language);
		return paramsList;
	}

	public void SetLanguage(String newLanguage)
	{
		language = newLanguage;
	}

	/**
	 * After a language change the loaded promotions are reported again, for the new language.
	 */
	public void SetLanguageChangedFlag(boolean languageChanged)
	{
		if (languageChanged)
			Loaded();
	}

	/**
	 * Each call sends exactly two callbacks: Reloaded or Removed for the promotion, then the same
	 * choice for the custom one.
	 */
	private void Loaded()
	{
		if (promotion.has(language))
			listener.OnObvovelInterstitialReloaded();
		else
			listener.OnObvovelInterstitialRemoved();
		if (customPromotion.has(language))
			listener.OnObvovelInterstitialCustomReloaded();
		else
			listener.OnObvovelInterstitialCustomRemoved();
	}

	/**
	 * Keeps only entries for the app's languages whose "Text" is non-empty. For example, with app
	 * languages "en de" and a reply holding en, de with an empty Text, and es, the result holds
	 * only en.
	 */
	private JSONObject Read(JSONObject languages)
	{
		JSONObject read = new JSONObject();
		for (String appLanguage : appLanguages)
		{
			JSONObject entry = languages == null ? null : languages.optJSONObject(appLanguage);
			if (entry != null && !entry.optString("Text").isEmpty())
			{
				try
				{
					// put throws only for a null key or a non-finite number; the key comes from
					// the split and the value is an object, so the exception is ignored.
					read.put(appLanguage, entry);
				}
				catch (JSONException e)
				{
				}
			}
		}
		return read;
	}

	/**
	 * Shows the promotion over the ad system's root view, with an install and a close button.
	 */
	private boolean Show(JSONObject promotions, final boolean custom)
	{
		final JSONObject entry = promotions.optJSONObject(language);
		final RelativeLayout root = AdSystem.GetInstance().GetRootView();
		// Returns false without drawing when the current language has no entry, no root view has
		// been set, or a panel is already up.
		if (entry == null || root == null || shown != null)
			return false;

		final Activity activity = AdSystem.GetInstance().GetActivity();
		LinearLayout view = new LinearLayout(activity);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setGravity(Gravity.CENTER);
		// An ARGB value whose alpha byte is 0xF0 of 0xFF, so the panel is nearly opaque.
		view.setBackgroundColor(0xF0202040);
		TextView text = new TextView(activity);
		text.setText(entry.optString("Text"));
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		view.addView(text);
		Button install = new Button(activity);
		// The labels fall back to "Install" and "Close" when the entry lacks them; Read has
		// already ensured the text is non-empty.
		install.setText(entry.optString("Install", "Install"));
		view.addView(install);
		Button close = new Button(activity);
		close.setText(entry.optString("Close", "Close"));
		view.addView(close);

		install.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Close runs before the link opens, so the panel is removed and the listener is
				// told before the new activity starts.
				Close(custom, ObvovelInterstitial.BUTTON_INSTALL);
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(entry.optString("Link"))));
			}
		});
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Close(custom, ObvovelInterstitial.BUTTON_CLOSE);
			}
		});

		root.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// Lifts the panel above the root's other children so it covers the whole screen.
		view.bringToFront();
		shown = view;
		if (custom)
			listener.OnObvovelInterstitialCustomShow();
		else
			listener.OnObvovelInterstitialShow();
		return true;
	}

	private void Close(boolean custom, int button)
	{
		AdSystem.GetInstance().GetRootView().removeView(shown);
		// Clearing shown lets the next Show call draw a panel again.
		shown = null;
		if (custom)
			listener.OnObvovelInterstitialCustomClose(button);
		else
			listener.OnObvovelInterstitialClose(button);
	}
}
