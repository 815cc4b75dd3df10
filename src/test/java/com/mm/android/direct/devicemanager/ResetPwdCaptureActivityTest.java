/*
 * Drives the reset-password scanner's flashlight toggle, an unknown code and a known one. Decoded
 * text is fed through `CaptureActivityTest.scan`, whose result is asserted true. A known code
 * brings up a dialog naming the device, and confirming it finishes the scanner.
 */
package com.mm.android.direct.devicemanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.Await;
import com.mm.logic.R;

@RunWith(RobolectricTestRunner.class)
public class ResetPwdCaptureActivityTest {

	@Test
	public void knownCodeShowsTheResetDialogAndUnknownOneResumesScanning() {
		ResetPwdCaptureActivity capture = Robolectric.buildActivity(ResetPwdCaptureActivity.class).setup().get();
		ImageView flash = (ImageView) capture.findViewById(R.id.title_right_image);
		// The first press switches to the flashlight-on selector, and the second back to the off
		// selector.
		flash.performClick();
		assertEquals(R.drawable.common_nav_flashlight_selector, shadowOf(flash.getBackground()).getCreatedFromResId());
		flash.performClick();
		assertEquals(R.drawable.common_nav_flashlight_close_selector, shadowOf(flash.getBackground()).getCreatedFromResId());

		TextView sent = (TextView) capture.findViewById(R.id.sent_result);
		String failed = capture.getString(R.string.add_devices_scan_code_failed);
		// An unknown code ends with the failure text shown under the viewfinder.
		assertTrue(CaptureActivityTest.scan(capture, "UNKNOWN-CODE"));
		Await.until(() -> failed.equals(sent.getText().toString()));

		assertTrue(CaptureActivityTest.scan(capture, "RST-NVR8-7K2Q"));
		// the progress dialog (an AlertDialog too) shows until the answer's own dialog replaces it
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// The answer's dialog names the device found for the code, here "Warehouse NVR".
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(capture.getString(R.string.me_settings_reset_pwd_tip, "Warehouse NVR"),
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The looper is run so the work posted by the button press completes before finishing is
		// checked.
		ShadowLooper.idleMainLooper();
		assertTrue(capture.isFinishing());
	}
}
