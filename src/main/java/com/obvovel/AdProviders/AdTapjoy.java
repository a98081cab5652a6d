/*
 * Connects to Tapjoy on creation and serves as the offer wall provider for OfferWalls. A single
 * listener carries the whole flow: closing the wall or calling OfferWallCheckPoints asks for the
 * balance, a positive balance is spent in full, and the amount spent is reported to IOfferWalls as
 * the points delta for the given placement.
 */
package com.obvovel.AdProviders;

import com.obvovel.AdSystem.AdSystem;
import com.obvovel.AdSystem.OfferWalls;
import com.obvovel.AdSystem.ProvidersParams.IAdTapjoyParams;
import com.tapjoy.Tapjoy;

import java.util.HashMap;

/**
 * Tapjoy offer wall provider. Earned points are spent at once and reported as the delta.
 */
public class AdTapjoy implements OfferWalls.IOfferWallsService
{
	private final IAdTapjoyParams params;
	private final Tapjoy.Listener tapjoyListener;

	public static AdTapjoy InitializeAdTapjoy(IAdTapjoyParams params, OfferWalls.IOfferWalls iOfferWalls, int placementId)
	{
		return new AdTapjoy(params, iOfferWalls, placementId);
	}

	private AdTapjoy(IAdTapjoyParams params, final OfferWalls.IOfferWalls iOfferWalls, final int placementId)
	{
		this.params = params;
		Tapjoy.connect(AdSystem.GetInstance().GetActivity(), params.GetTapjoyAppID(), params.GetTapjoyAppSecretKey());
		tapjoyListener = new Tapjoy.Listener()
		{
			@Override
			public void onCurrencyBalance(int balance)
			{
				// A zero balance is left alone, so nothing is reported. A balance of 30 is spent
				// in full, and the amount the SDK then reports as spent is forwarded as the delta.
				if (balance > 0)
					Tapjoy.spendCurrency(balance, this);
			}

			@Override
			public void onCurrencySpent(int amount)
			{
				iOfferWalls.OnOfferWallsPointsReceived(placementId, amount);
			}

			@Override
			public void onOffersClosed()
			{
				OfferWallCheckPoints();
			}
		};
	}

	@Override
	public void OfferWallShow()
	{
		Tapjoy.showOffers(tapjoyListener);
	}

	@Override
	public void OfferWallCheckPoints()
	{
		Tapjoy.getCurrencyBalance(tapjoyListener);
	}

	@Override
	public void Release() { }

	@Override
	public HashMap<String, String> GetParameters()
	{
		HashMap<String, String> paramsList = new HashMap<String, String>();
		paramsList.put("AppId", params.GetTapjoyAppID());
		return paramsList;
	}
}
