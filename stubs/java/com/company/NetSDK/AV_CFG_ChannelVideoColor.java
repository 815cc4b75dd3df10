package com.company.NetSDK;

/**
 * Stand-in for the device SDK's channel colour config "VideoColor" (native SDK in the original):
 * one colour per time section.
 */
public class AV_CFG_ChannelVideoColor {
	public AV_CFG_VideoColor[] stuColor = new AV_CFG_VideoColor[3];

	public AV_CFG_ChannelVideoColor() {
		for (int i = 0; i < stuColor.length; i++) {
			stuColor[i] = new AV_CFG_VideoColor();
		}
	}
}
