// Stand-in for the camera scanner's camera manager (the zxing-based scanner library of the
// original build). There is no camera: it keeps whether the camera is open and the torch state.
package com.google.zxing.client.android.camera;

public final class CameraManager {
	private boolean mOpen;
	private boolean mFlashOn;

	public void openDriver() {
		mOpen = true;
	}

	/** Closing the camera also turns the torch off. */
	public void closeDriver() {
		mOpen = false;
		mFlashOn = false;
	}

	/** Switches the torch and returns whether it is now on; with the camera closed it stays off. */
	public boolean flashHandler() {
		if (mOpen) {
			mFlashOn = !mFlashOn;
		}
		return mFlashOn;
	}
}
