package com.mm.params;

/**
 * One camera attached to a recorder, as RemoteDeviceModule.getCameras lists it: its type
 * text and the recorder channel it is shown on.
 */
public class RemoteDeviceInfo {
	private String mDeviceType;
	private int mUniqueChannel;

	public String getDeviceType() {
		return mDeviceType;
	}

	public void setDeviceType(String deviceType) {
		mDeviceType = deviceType;
	}

	public int getUniqueChannel() {
		return mUniqueChannel;
	}

	public void setUniqueChannel(int uniqueChannel) {
		mUniqueChannel = uniqueChannel;
	}
}
