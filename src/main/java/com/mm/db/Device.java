package com.mm.db;

/**
 * A stored device (a row of "devices").
 * deviceType is the way to reach it: 0 P2P (overseas server), 1/2 IP or domain, 3 other
 * address login, 4 P2P (China server); ip then holds the address or the serial number.
 * type is its kind: 0 normal, 1 door station (loaded as DoorDevice).
 */
public class Device {
	int mId = -1;
	String mDeviceName;
	String mIp;
	String mPort;
	String mUserName;
	String mPassWord;
	int mChannelCount;
	int mPreviewType;
	int mPlaybackType;
	int mDeviceType;
	int mType;
	String mUid;
	boolean mHasVTO;
	boolean mSupportPreview;

	public Device() {
	}

	public int getId() {
		return mId;
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public void setDeviceName(String deviceName) {
		mDeviceName = deviceName;
	}

	public String getIp() {
		return mIp;
	}

	public void setIp(String ip) {
		mIp = ip;
	}

	public String getPort() {
		return mPort;
	}

	public void setPort(String port) {
		mPort = port;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public String getPassWord() {
		return mPassWord;
	}

	public void setPassWord(String passWord) {
		mPassWord = passWord;
	}

	public int getChannelCount() {
		return mChannelCount;
	}

	public void setChannelCount(int channelCount) {
		mChannelCount = channelCount;
	}

	public int getPreviewType() {
		return mPreviewType;
	}

	public void setPreviewType(int previewType) {
		mPreviewType = previewType;
	}

	/** One-based: 1 main stream, 2 extra stream. */
	public int getPlaybackType() {
		return mPlaybackType;
	}

	public void setPlaybackType(int playbackType) {
		mPlaybackType = playbackType;
	}

	public int getDeviceType() {
		return mDeviceType;
	}

	public void setDeviceType(int deviceType) {
		mDeviceType = deviceType;
	}

	public int getType() {
		return mType;
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		mUid = uid;
	}

	public boolean isHasVTO() {
		return mHasVTO;
	}

	public boolean isSupportPreview() {
		return mSupportPreview;
	}

	public void setSupportPreview(boolean supportPreview) {
		mSupportPreview = supportPreview;
	}
}
