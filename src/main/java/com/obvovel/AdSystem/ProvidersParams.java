package com.obvovel.AdSystem;

/**
 * The parameters each provider reads. A module's Params implements the interfaces of its
 * providers, so that one object can be handed to each of them.
 */
public class ProvidersParams
{
	public interface IAdMobParams
	{
		public String GetAdMobAdUnitId();
	}

	public interface IAdMillennialParams
	{
		public String GetMillennialAppId();
	}

	public interface IAdInmobiParams
	{
		public String GetInmobiAppId();
	}

	public interface IAdAmazonParams
	{
		public String GetAmazonAppKey();
	}

	public interface IAdObvovelParams
	{
		public String GetAppLanguages();
	}

	public interface IAdChartboostParams
	{
		public String GetChartboostID();

		public String GetChartboostSignature();
	}

	public interface IAdTapjoyParams
	{
		public String GetTapjoyAppID();

		public String GetTapjoyAppSecretKey();
	}
}
