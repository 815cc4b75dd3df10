package com.mm.android.direct.color;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.company.NetSDK.AV_CFG_VideoColor;
import com.mm.buss.color.ColorModule;
import com.mm.db.Device;

/**
 * The picture colours of one preview window's channel: read from the device, changed in place
 * by the caller, written back. Results arrive through ColorModule's ColorCallBack.
 */
public class Color_module {
	/** Brightness, contrast, saturation and hue after a reset. */
	private static final int DEFAULT_VALUE = 50;

	private Device mDevice;
	private int mChannel = -1;
	private AV_CFG_ChannelVideoColor mVideoColor = new AV_CFG_ChannelVideoColor();

	/**
	 * Reads the channel's colours into getVideoColor() and remembers the device and channel for
	 * the later writes.
	 */
	public void getColorConfig(Device device, int channel) {
		mDevice = device;
		mChannel = channel;
		ColorModule.instance().getColorConfig(device, channel, mVideoColor);
	}

	public AV_CFG_ChannelVideoColor getVideoColor() {
		return mVideoColor;
	}

	/**
	 * Writes the held colours to the channel read last.
	 */
	public void setColorConfig() {
		ColorModule.instance().setColorConfig(mDevice, mChannel, mVideoColor);
	}

	/**
	 * Puts every time section back to the middle values and writes them.
	 */
	public void resert() {
		for (AV_CFG_VideoColor color : mVideoColor.stuColor) {
			color.nBrightness = DEFAULT_VALUE;
			color.nContrast = DEFAULT_VALUE;
			color.nSaturation = DEFAULT_VALUE;
			color.nHue = DEFAULT_VALUE;
		}
		setColorConfig();
	}
}
