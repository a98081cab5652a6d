package com.obvovel.AdSystem;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The server's special offers: the current one under "Offer" ("AppId", "OfferId", "LeftTime",
 * "Url") and a coming one under "OfferNext" ("OfferId", "StartTime"). A reply without a current
 * offer means that it has expired.
 */
public class Offers implements Communicator.ICommunicatorModule
{
	private Communicator communicator;
	private IOffers iOffers;

	public interface IOffers
	{
		public void OnOffersExpired();

		public void OnOffersUpdate(int appId, int offerId, int leftTime, String url);

		public void OnOffersUpdateNext(int offerId, int startTime);
	}

	public Offers(Communicator communicator, IOffers iOffers)
	{
		this.communicator = communicator;
		this.iOffers = iOffers;
		communicator.SetOffers(this);
	}

	@Override
	public void Release()
	{
		communicator.SetOffers(null);
	}

	@Override
	public void Refresh(JSONObject response)
	{
		JSONObject offer = response.optJSONObject("Offer");
		if (offer == null)
			iOffers.OnOffersExpired();
		else
			iOffers.OnOffersUpdate(offer.optInt("AppId"), offer.optInt("OfferId"), offer.optInt("LeftTime"), offer.optString("Url"));

		JSONObject next = response.optJSONObject("OfferNext");
		if (next != null)
			iOffers.OnOffersUpdateNext(next.optInt("OfferId"), next.optInt("StartTime"));
	}

	@Override
	public HashMap<String, HashMap<String, String>> GetParameters()
	{
		return new HashMap<String, HashMap<String, String>>();
	}
}
