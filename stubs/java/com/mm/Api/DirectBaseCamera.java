package com.mm.Api;

/**
 * Stand-in for the player library's live camera of a directly logged-in device (com.mm.Api):
 * the device's login data, the channel (0-based number on the device), the stream type
 * (2 main stream "HD", 3 extra stream "SD") and the SDK login handle the player plays it on.
 */
public class DirectBaseCamera extends Camera {
	private LoginParam mLoginParam;
	private int mChannel;
	private int mStreamType;
	private long mLoginHandle;

	public DirectBaseCamera(LoginParam loginParam, int channel, int streamType) {
		mLoginParam = loginParam;
		mChannel = channel;
		mStreamType = streamType;
	}

	public LoginParam getLoginParam() {
		return mLoginParam;
	}

	public int getChannel() {
		return mChannel;
	}

	public int getStreamType() {
		return mStreamType;
	}

	public void setStreamType(int streamType) {
		mStreamType = streamType;
	}

	/** The device login (INetSDK handle) the stream is opened on; 0 when there is none. */
	public long getLoginHandle() {
		return mLoginHandle;
	}

	public void setLoginHandle(long loginHandle) {
		mLoginHandle = loginHandle;
	}
}
