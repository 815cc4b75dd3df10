package com.company.NetSDK;

/**
 * Stand-in for the device SDK's video-in colour (native SDK in the original), config 1301:
 * one channel's brightness, 0-100 (the only part of it that the code reads or sets).
 */
public class NET_VIDEOIN_COLOR_INFO {
	public int nBrightness;
}
