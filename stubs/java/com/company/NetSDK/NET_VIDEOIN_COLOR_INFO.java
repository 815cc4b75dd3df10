package com.company.NetSDK;

/**
 * Stand-in for the device SDK's video-in colour (native SDK in the original), config 1301:
 * one channel's colour, 0-100 each.
 */
public class NET_VIDEOIN_COLOR_INFO {
	public int nBrightness;
	public int nContrast;
	public int nSaturation;
	public int nHue;
}
