// Stand-in for the camera scanner's decode callback (the zxing-based scanner library of the
// original build). The screen that shows a ZxingView receives each decoded code here.
package com.google.zxing.client.android;

import android.graphics.Bitmap;

import com.google.zxing.Result;

public interface IHandleDecodeListener {
	/**
	 * A code was decoded. Decoding then stays stopped until the capture handler's
	 * restartPreviewAndDecode() is called. barcode is the camera frame; the stand-in has none and
	 * passes null.
	 */
	void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor);
}
