package com.company.NetSDK;

/**
 * Stand-in for the device SDK's channel encode config "Encode" (native SDK in the original):
 * the picture of the main stream (HD) and of the extra stream (SD).
 */
public class CFG_ENCODE_INFO {
	public CFG_VIDEO_FORMAT stuMainStream = new CFG_VIDEO_FORMAT();
	public CFG_VIDEO_FORMAT stuExtraStream = new CFG_VIDEO_FORMAT();
}
