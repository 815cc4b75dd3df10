package com.company.NetSDK;

/**
 * Stand-in for the device SDK's video format of one stream (native SDK in the original):
 * resolution in pixels, frames per second, bit rate in kbit/s.
 */
public class CFG_VIDEO_FORMAT {
	public int nWidth;
	public int nHeight;
	public int nFrameRate;
	public int nBitRate;
}
