// Stand-in for the camera scanner view (ZxingView of the zxing-based scanner library of the
// original build). There is no camera preview: a run or test hands a decoded code to
// deliverResult(Result), and it reaches the screen's IHandleDecodeListener as a camera decode
// would. The camera opens in onResume, which also starts decoding, and closes in onPause.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;

public class ZxingView extends View {
	private IHandleDecodeListener mListener;
	private CameraManager mCameraManager;
	private CaptureActivityHandler mCaptureHandler;

	public ZxingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The activity hosts the camera preview in the real view; the stand-in only needs the listener. */
	public void init(Activity activity, IHandleDecodeListener listener) {
		mListener = listener;
		mCameraManager = new CameraManager();
	}

	public void onResume() {
		mCameraManager.openDriver();
		if (mCaptureHandler == null) {
			mCaptureHandler = new CaptureActivityHandler(mListener);
		}
	}

	public void onPause() {
		if (mCaptureHandler != null) {
			mCaptureHandler.quitSynchronously();
			mCaptureHandler = null;
		}
		mCameraManager.closeDriver();
	}

	public void onDestroy() {
		onPause();
		mListener = null;
	}

	/** Null while the camera is closed or after setCaptureHandler(null). */
	public CaptureActivityHandler getCaptureHandler() {
		return mCaptureHandler;
	}

	public void setCaptureHandler(CaptureActivityHandler handler) {
		mCaptureHandler = handler;
	}

	public CameraManager getCameraManager() {
		return mCameraManager;
	}

	/**
	 * The stand-in's camera: hands a decoded code to the listener, on the calling (UI) thread, if
	 * the camera is open and decoding runs. Returns false when the code is dropped because
	 * decoding is stopped (after a decode, until restartPreviewAndDecode) or the camera is closed.
	 */
	public boolean deliverResult(Result rawResult) {
		return mCaptureHandler != null && mCaptureHandler.decodeSucceeded(rawResult);
	}
}
