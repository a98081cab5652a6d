/*
 * Checks the ways points reach the engine outside purchases: currency earned on the Tapjoy wall,
 * and grants and offers in the ad server's reply.
 */
package com.obvovel.Games101;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.tapjoy.Tapjoy;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PointsTest extends HundredTestBase
{
	@Test
	public void theFreePointsRowOpensTheWallAndEarnedPointsReachTheEngine() throws Exception
	{
		host.Start();
		host.Frames(2);
		int total = HundredRenderer.nativeGetTotalPoints();
		host.TapRow(1);
		host.Frames(2);
		AlertDialog wall = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Tapjoy", shadowOf(wall).getTitle());
		// Currency is awarded while the wall is open, and three frames after it is dismissed the
		// 700 points are in the total.
		Tapjoy.awardCurrency(700);
		wall.dismiss();
		host.Frames(3);
		assertEquals(total + 700, HundredRenderer.nativeGetTotalPoints());
	}

	@Test
	public void aGrantAndAnOfferFromTheServerReachTheEngineAndTheCatalog() throws Exception
	{
		// The total is read before start, because the welcome grant of 5000 arrives during start.
		int total = HundredRenderer.nativeGetTotalPoints();
		StartWithServer(Reply("{\"Points\": [{\"Source\": \"welcome\", \"Delta\": 5000, \"Total\": 5000}],"
				+ " \"Offer\": {\"AppId\": 1, \"OfferId\": 3, \"LeftTime\": 600, \"Url\": \"\"}}"));
		assertEquals(total + 5000, HundredRenderer.nativeGetTotalPoints());
		assertEquals(3, HundredRenderer.OfferID);
		assertEquals(500000, BuyItemCatalog.GetPointsBySku("101a_tier1_offer"));

		// An empty refresh keeps offer 3, while an offer with id 2 sets the engine's OfferID to 0
		// and puts the plain pack at 250000 points.
		host.hundred.adSystem.GetOffers().Refresh(new JSONObject("{}"));
		assertEquals("an expired offer leaves the engine's offer to its own clock", 3, HundredRenderer.OfferID);
		host.hundred.adSystem.GetOffers().Refresh(new JSONObject("{\"Offer\": {\"OfferId\": 2}}"));
		assertEquals(0, HundredRenderer.OfferID);
		assertEquals(250000, BuyItemCatalog.GetPointsBySku("101a_tier1"));
	}
}
