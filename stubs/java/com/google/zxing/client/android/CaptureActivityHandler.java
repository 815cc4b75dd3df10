// Stand-in for the camera scanner's capture handler (the zxing-based scanner library of the
// original build). It holds the decode state: decoding runs until one code is handed on, then
// stays stopped until restartPreviewAndDecode().
package com.google.zxing.client.android;

import com.google.zxing.Result;

public final class CaptureActivityHandler {
	private final IHandleDecodeListener mListener;
	// Written from timer threads as well as the UI thread (restartPreviewAndDecode).
	private volatile boolean mDecoding = true;

	CaptureActivityHandler(IHandleDecodeListener listener) {
		mListener = listener;
	}

	public void restartPreviewAndDecode() {
		mDecoding = true;
	}

	void quitSynchronously() {
		mDecoding = false;
	}

	/** Hands a decoded code to the listener if decoding is running; false if it was dropped. */
	boolean decodeSucceeded(Result rawResult) {
		if (!mDecoding || mListener == null) {
			return false;
		}
		mDecoding = false;
		mListener.handleDecode(rawResult, null, 1.0f);
		return true;
	}
}
