package com.company.NetSDK;

/**
 * Stand-in for the device SDK's flashlight config "Lighting" of a camera channel (native SDK in
 * the original): nMode 0 off, 1 on; nBrightness 0-100.
 */
public class CFG_LIGHTING_INFO {
	public int nMode;
	public int nBrightness;
}
