/*
 * Tests the plain scanner in two uses: filling the serial on the device detail form, and reading a
 * device list QR code for the device type menu. Codes are injected with scan, which hands a
 * decoded QR result to the ZxingView. Each case checks whether the scanner finishes, its result
 * code and what its result carries back to the caller.
 */
package com.mm.android.direct.devicemanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.ZxingView;
import com.mm.buss.device.DeviceModule;
import com.mm.db.Device;
import com.mm.logic.R;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/** The camera decodes a code; false if the scanner dropped it (decoding stopped). */
	static boolean scan(Activity scanner, String text) {
		return ((ZxingView) scanner.findViewById(R.id.zxing_view))
				.deliverResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
	}

	@Test
	public void scannedSerialFillsTheDeviceDetailAndAnEmptyScanFails() {
		Intent add = new Intent().putExtra("type", "add").putExtra("deviceType", 0);
		FlirDeviceDetailActivity detail = Robolectric.buildActivity(FlirDeviceDetailActivity.class, add).setup().get();
		detail.findViewById(R.id.pic_scan_deviceid).performClick();
		IntentForResult start = shadowOf(detail).getNextStartedActivityForResult();
		// 124 is the request code of the form's serial scan, by which the result is routed back.
		assertEquals(124, start.requestCode);

		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, start.intent).setup().get();
		// The serial is the text between "SN:" and ";", so "4F7K9" reaches the form.
		assertTrue(scan(capture, "ID SN:4F7K9;V2"));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		shadowOf(detail).receiveResult(start.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals("4F7K9", ((EditText) detail.findViewById(R.id.device_edit_sn)).getText().toString());

		CaptureActivity empty = Robolectric.buildActivity(CaptureActivity.class, start.intent).setup().get();
		// An empty code is still delivered, but it ends the scan as cancelled with a failure
		// toast.
		assertTrue(scan(empty, ""));
		assertEquals("Scan failed!", ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
	}

	@Test
	public void deviceListScanRetriesAfterAWrongListAndReturnsAGoodOne() {
		DeviceTypeNewActivity menu = Robolectric.buildActivity(DeviceTypeNewActivity.class).setup().get();
		menu.findViewById(R.id.title_right_image).performClick();
		IntentForResult start = shadowOf(menu).getNextStartedActivityForResult();
		// 121 is the menu's request code for a device list scan.
		assertEquals(121, start.requestCode);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, start.intent).setup().get();

		ArrayList<Device> devices = new ArrayList<Device>();
		for (String ip : new String[] { "192.0.2.10", "192.0.2.21" }) {
			Device device = new Device();
			device.setDeviceName(ip);
			device.setIp(ip);
			device.setPort("37777");
			device.setUserName("admin");
			device.setPassWord("Admin1234");
			devices.add(device);
		}
		// Encodes two devices with the module's own encoder, so the scanner receives a valid list
		// code.
		String list = DeviceModule.instance().creatQRCodeString(devices);

		// A code that is not a list keeps the scanner open with a toast, so the user can scan
		// again.
		assertTrue(scan(capture, "not a list"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dev_qrcode_wrong_list),
				ShadowToast.getTextOfLatestToast());
		assertFalse(capture.isFinishing());
		// Right after a refusal the scanner drops codes, so this valid list is not delivered.
		assertFalse(scan(capture, list));
		// Two seconds on the shadow clock let decoding resume.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(scan(capture, list));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// The list text is returned unparsed, for the caller to read.
		assertEquals(list, shadowOf(capture).getResultIntent().getStringExtra("result"));
	}
}
