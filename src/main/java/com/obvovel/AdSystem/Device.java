package com.obvovel.AdSystem;

/**
 * What the ad system tells the server about the device.
 */
public class Device
{
	public static final int MARKET_GOOGLE = 0;

	/**
	 * The device's Android id, set when the ad system is created.
	 */
	public static String DEVICE_ID = "";
}
