package com.company.NetSDK;

/**
 * Stand-in for one time section of the device SDK's channel colour config (native SDK in the
 * original), 0-100 each.
 */
public class AV_CFG_VideoColor {
	public int nBrightness;
	public int nContrast;
	public int nSaturation;
	public int nHue;
}
