package com.obvovel.AdSystem;

/**
 * Advertisers. Only the provider interface is part of this build; no advertisers module is
 * created.
 */
public class Advertisers
{
	public interface IAdvertisersService
	{
	}
}
