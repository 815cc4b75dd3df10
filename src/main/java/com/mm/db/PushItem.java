package com.mm.db;

/**
 * A push subscription of one event type on one channel (a row of "pushs"), valid until its
 * deadline (ms since the epoch).
 */
public class PushItem {
	int mChannelId;
	int mDeviceId;
	String mUid;
	String mType;
	int mPushType;
	long mDeadline;

	public PushItem(int channelId, int deviceId, String uid, String type, int pushType, long deadline) {
		mChannelId = channelId;
		mDeviceId = deviceId;
		mUid = uid;
		mType = type;
		mPushType = pushType;
		mDeadline = deadline;
	}

	public int getChannelId() {
		return mChannelId;
	}

	public String getType() {
		return mType;
	}

	public int getPushType() {
		return mPushType;
	}
}
