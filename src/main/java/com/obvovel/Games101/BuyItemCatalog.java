/*
 * Maps purchase SKUs to the points they grant, using one of three fixed tables chosen from
 * HundredRenderer state. AmazonBonus is checked first. Otherwise OfferID 3 selects the offer table
 * and any other value selects the base table. GetPointsBySku and GetSkuByIdx make the same choice,
 * so a SKU read by index maps back to its points while that state is unchanged.
 */
package com.obvovel.Games101;

public class BuyItemCatalog
{
	private static class BuyEntry
	{
		public String sku;
		public int points;
		public BuyEntry(String sku, int points)
		{
			this.sku = sku;
			this.points = points;
		}
	}

	private static final BuyEntry[] CATALOG =
			{
					new BuyEntry("101a_tier1", 250000),
					new BuyEntry("101a_tier2", 1000000),
					new BuyEntry("101a_tier3", 5000000),
					new BuyEntry("101a_tier4", 10000000),
					new BuyEntry("101a_tier5", 25000000)
			};

	/**
	 * This is the loop bound for all three tables, each of which has five entries.
	 */
	private static final int CATALOG_SIZE = 5;

	/**
	 * Each tier doubles the base points under an _offer SKU, for example 250000 becomes 500000.
	 */
	private static final BuyEntry[] CATALOG2 =
			{
					new BuyEntry("101a_tier1_offer", 500000),
					new BuyEntry("101a_tier2_offer", 2000000),
					new BuyEntry("101a_tier3_offer", 10000000),
					new BuyEntry("101a_tier4_offer", 20000000),
					new BuyEntry("101a_tier5_offer", 50000000)
			};

	/**
	 * These are the same SKUs as CATALOG at 1.3 times the points, for example 250000 * 1.3 =
	 * 325000.
	 */
	private static final BuyEntry[] CATALOG3 =
			{
					new BuyEntry("101a_tier1", 325000),
					new BuyEntry("101a_tier2", 1300000),
					new BuyEntry("101a_tier3", 6500000),
					new BuyEntry("101a_tier4", 13000000),
					new BuyEntry("101a_tier5", 32500000)
			};

	/**
	 * Searches the selected table in order. An unknown SKU returns 0, and so does a base SKU while
	 * the offer table is active. strSku must be non-null because equals is called on it.
	 */
	public static int GetPointsBySku(String strSku)
	{
		if(HundredRenderer.AmazonBonus)
		{
			for(int i = 0; i < CATALOG_SIZE; ++i)
			{
				if(strSku.equals(CATALOG3[i].sku))
				{
					return CATALOG3[i].points;
				}
			}
		}
		else
		{
			if(HundredRenderer.OfferID == 3)
			{
				for(int i = 0; i < CATALOG_SIZE; ++i)
				{
					if(strSku.equals(CATALOG2[i].sku))
					{
						return CATALOG2[i].points;
					}
				}
			}
			else
			{
				for(int i = 0; i < CATALOG_SIZE; ++i)
				{
					if(strSku.equals(CATALOG[i].sku))
					{
						return CATALOG[i].points;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Reads the catalog that GetPointsBySku uses in the same state. idx must be in the range 0 to 4.
	 */
	public static String GetSkuByIdx(int idx)
	{
		return  (HundredRenderer.AmazonBonus ? CATALOG3 : HundredRenderer.OfferID == 3 ? CATALOG2 : CATALOG)[idx].sku;
	}
}
