package com.mm.buss.chennelname;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;

import java.util.List;

/**
 * Reads channel names from a logged-in device. Blocking: call it off the UI thread.
 */
public class ChannelNameModule {
	private static ChannelNameModule mInstance;

	public static synchronized ChannelNameModule instance() {
		if (mInstance == null) {
			mInstance = new ChannelNameModule();
		}
		return mInstance;
	}

	/**
	 * Adds to names the name of channel (0-based), or of every channel for -1. Returns 0, or the
	 * SDK error; a channel the device does not have is an illegal parameter.
	 */
	public int getChannelNames(LoginHandle loginHandle, int channel, List<String> names) {
		Integer count = new Integer(0);
		if (!INetSDK.QueryChannelName(loginHandle.handle, null, count, 5000)) {
			return INetSDK.GetLastError();
		}
		String[] all = new String[count];
		if (!INetSDK.QueryChannelName(loginHandle.handle, all, count, 5000)) {
			return INetSDK.GetLastError();
		}
		if (channel == -1) {
			for (String name : all) {
				names.add(name);
			}
		} else if (channel >= 0 && channel < all.length) {
			names.add(all[channel]);
		} else {
			return INetSDK.NET_ILLEGAL_PARAM;
		}
		return 0;
	}
}
