package com.mm.android.direct.push;

/**
 * A row of the device push list: a device, whether it is subscribed, and the prompt shown under it.
 */
public class PushDevice {
	private int mDeviceId;
	private String mName;
	private boolean mPushed;
	private boolean mShowPromt;
	private String mPromt;

	public int getDeviceId() {
		return mDeviceId;
	}

	public void setDeviceId(int deviceId) {
		mDeviceId = deviceId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public boolean isPushed() {
		return mPushed;
	}

	public void setPushed(boolean pushed) {
		mPushed = pushed;
	}

	public boolean isShowPromt() {
		return mShowPromt;
	}

	public void setShowPromt(boolean showPromt) {
		mShowPromt = showPromt;
	}

	public String getPromt() {
		return mPromt;
	}

	public void setPromt(String promt) {
		mPromt = promt;
	}
}
