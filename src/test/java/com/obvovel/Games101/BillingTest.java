/*
 * Checks how paid packs reach the engine's point total. A pack bought from its row adds the
 * catalog's points, and the offer pack adds the offer amount and is consumed. Cancelled,
 * unverifiable or unknown purchases add nothing. A pack already owned when the activity connects
 * is credited and consumed then.
 */
package com.obvovel.Games101;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.BillingStandIn;

public class BillingTest extends HundredTestBase
{
	@Test
	public void aPaidPackReachesTheEngineWithTheCatalogsPoints() throws Exception
	{
		host.Start();
		host.Frames(2);
		int total = HundredRenderer.nativeGetTotalPoints();
		// Pay comes before the tap so that the buy started by the row completes for this SKU.
		host.billing.Pay("101a_tier3");
		// the fifth row buys the third pack; the stand-in's buy screen answers as Google Play would
		host.TapRow(4);
		host.Frames(3);
		// The expected gain is taken from BuyItemCatalog rather than written out, so it follows
		// the catalog.
		assertEquals(total + BuyItemCatalog.GetPointsBySku("101a_tier3"), HundredRenderer.nativeGetTotalPoints());
	}

	@Test
	public void anOfferPackBoughtFromItsRowEarnsTheOfferPointsAndIsConsumed() throws Exception
	{
		StartWithServer("stubs/adserver/reply.json");
		// The server reply turns on offer 3, under which the offer pack is worth 500000 points.
		assertEquals(3, HundredRenderer.OfferID);
		int total = HundredRenderer.nativeGetTotalPoints();
		host.billing.Pay("101a_tier1_offer");
		host.TapRow(2);
		host.Frames(3);
		assertEquals(total + 500000, HundredRenderer.nativeGetTotalPoints());
		// An empty purchase list shows the pack was consumed and is no longer owned.
		assertEquals(0, host.billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
	}

	@Test
	public void unpaidCancelledUnconsumableAndUnknownPurchasesAddNothing() throws Exception
	{
		host.Start();
		host.Frames(2);
		int total = HundredRenderer.nativeGetTotalPoints();
		// Tapping a buy row without Pay must credit nothing. Then a cancelled result for request
		// 1001, a forged token and an unknown product are each tried.
		host.TapRow(2);
		host.Frames(2);
		host.billing.Pay("101a_tier1");
		host.hundred.onActivityResult(1001, Activity.RESULT_CANCELED, new Intent());
		host.hundred.processPurchase("{\"productId\": \"101a_tier1\", \"purchaseState\": 0, \"purchaseToken\": \"forged\"}");
		host.hundred.processPurchase("{\"productId\": \"unknown\", \"purchaseState\": 0, \"purchaseToken\": \"token-1-101a_tier1\"}");
		host.Frames(2);
		assertEquals(total, HundredRenderer.nativeGetTotalPoints());
	}

	@Test
	public void anOwnedPackIsConsumedAndCreditedOnConnecting() throws Exception
	{
		// Binding and paying before Start makes the pack already owned when the activity connects
		// to billing.
		host.billing = BillingStandIn.Bind(RuntimeEnvironment.getApplication());
		host.billing.Pay("101a_tier2");
		int total = HundredRenderer.nativeGetTotalPoints();
		host.Start();
		host.Frames(2);
		assertEquals(total + BuyItemCatalog.GetPointsBySku("101a_tier2"), HundredRenderer.nativeGetTotalPoints());
		assertEquals(0, host.billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
	}
}
