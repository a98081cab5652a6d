/*
 * Checks when full-screen ads appear after games: which game ends show the provider dialog and
 * which show the own promotion. It also checks that Show succeeds only with an ad loaded, listed
 * in the server's "Interstitial" setting and available in the current language.
 */
package com.obvovel.Games101;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.obvovel.AdSystem.ObvovelInterstitial;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class InterstitialsTest extends HundredTestBase
{
	/**
	 * Text of the promotion's first child, or null when no promotion view is present.
	 */
	private String Promotion()
	{
		return host.Promotion() == null ? null : ((TextView) host.Promotion().getChildAt(0)).getText().toString();
	}

	@Test
	public void gameEndsOneAndFiveShowChartboostAndTwoShowsTheOwnInterstitial() throws Exception
	{
		StartWithServer("stubs/adserver/reply.json");
		PlayGame();
		// Game ends one and five open a new provider dialog, and end two shows the own promotion.
		// Ends three and four open nothing new, so the latest dialog is still the first.
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(first.isShowing());
		assertEquals("Chartboost", shadowOf(first).getTitle());
		first.dismiss();

		PlayGame();
		assertEquals("Try our new puzzle game!", Promotion());
		// Child 2 of the promotion closes it.
		host.Promotion().getChildAt(2).performClick();
		assertEquals(null, Promotion());

		PlayGame();
		PlayGame();
		assertEquals(first, ShadowAlertDialog.getLatestAlertDialog());
		PlayGame();
		AlertDialog fifth = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, fifth);
		assertTrue(fifth.isShowing());
	}

	@Test
	public void anInterstitialShowsOnlyWhenLoadedListedAndInTheLanguage() throws Exception
	{
		StartWithServer("stubs/adserver/reply.json");
		assertTrue(host.hundred.adSystem.GetInterstitials().Show());
		// The first Show uses up the loaded ad, so a second Show at once returns false.
		assertFalse("nothing loaded", host.hundred.adSystem.GetInterstitials().Show());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		host.Frames(1);
		// Refreshing with another interstitial name leaves this one unlisted.
		host.hundred.adSystem.GetInterstitials().Refresh(new JSONObject("{\"Interstitial\": \"other\"}"));
		assertFalse("not listed", host.hundred.adSystem.GetInterstitials().Show());

		ObvovelInterstitial own = host.hundred.adSystem.GetObvovelInterstitial();
		// Row 10 steps through the languages until the engine is on 1, the French one.
		while (HundredRenderer.nativeGetLanguage() != 1)
		{
			host.TapRow(10);
			host.Frames(2);
		}
		assertTrue(own.Show());
		assertEquals("Essayez notre nouveau jeu de puzzle !", Promotion());
		assertFalse("no custom promotion in French", own.ShowCustom());
		own.SetLanguage("ru");
		assertFalse("no promotion in Russian", own.Show());
		// The log is cleared first so the checks below see only what the flag calls write.
		ShadowLog.clear();
		own.SetLanguageChangedFlag(false);
		assertTrue("no change told", ShadowLog.getLogsForTag("AdSystem: ObvovelInterstitial").isEmpty());
		own.SetLanguageChangedFlag(true);
		assertEquals("OnObvovelInterstitialRemoved", ShadowLog.getLogsForTag("AdSystem: ObvovelInterstitial").get(0).msg);
	}
}
