package com.mm.android.direct.c2dm;

/**
 * Hands the arrival of alarm push messages on to the screen that listens for them.
 */
public class CCTVDataCenter {
	private static CCTVDataCenter mInstance;
	private C2DMReciveListenter mReciveListener;

	public static synchronized CCTVDataCenter instance() {
		if (mInstance == null) {
			mInstance = new CCTVDataCenter();
		}
		return mInstance;
	}

	public void setReciveListener(C2DMReciveListenter listener) {
		mReciveListener = listener;
	}

	public void notifyRecive() {
		C2DMReciveListenter listener = mReciveListener;
		if (listener != null) {
			listener.onReceive();
		}
	}
}
