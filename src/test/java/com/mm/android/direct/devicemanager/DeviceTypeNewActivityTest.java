/*
 * Robolectric tests for the device-type chooser, driven through its clicks and the results handed
 * back to it. The `click` helper presses a view and asserts which screen the press started for
 * result. Detail intents are then launched through `FlirDeviceDetailActivityTest.start`, to check
 * what the detail screen makes of each entry's extras. The first test covers every entry, the
 * passing on of a preview result, and back. The second feeds a QR string built by
 * `DeviceModule.creatQRCodeString` back from the scan screen and checks the password prompt and
 * the devices stored.
 */
package com.mm.android.direct.devicemanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.mm.android.direct.deviceinit.SelectDevTypeActivity;
import com.mm.buss.device.DeviceModule;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.R;

@RunWith(RobolectricTestRunner.class)
public class DeviceTypeNewActivityTest {

	private static DeviceTypeNewActivity start() {
		return Robolectric.buildActivity(DeviceTypeNewActivity.class).setup().get();
	}

	/**
	 * Robolectric hands out each started-for-result intent once, so every call sees only the
	 * intent of its own press. If the press started nothing for result, `next` is null and the
	 * access fails instead of the assertion.
	 */
	private static ShadowActivity.IntentForResult click(Activity a, int id, Class<?> screen) {
		a.findViewById(id).performClick();
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(screen.getName(), next.intent.getComponent().getClassName());
		return next;
	}

	/**
	 * Each entry opens its screen, the detail screen in the entry's register mode (smart
	 * config names none: P2P); a preview from the detail screen is handed on; back cancels.
	 */
	@Test
	public void eachEntryOpensItsScreen() {
		DeviceTypeNewActivity a = start();
		String[] modes = a.getResources().getStringArray(R.array.device_type);
		// Columns are the entry's view id, the "deviceType" extra it must send, and the index into
		// `R.array.device_type` that the detail screen must show as register mode. For example,
		// smart config sends 5 but shows `modes[0]`, so its SN row stays visible.
		int[][] detail = { { R.id.device_type_p2p, 0, 0 }, { R.id.device_type_quick_ddns, 1, 1 },
				{ R.id.device_type_dahua_ddns, 2, 2 }, { R.id.device_type_ip, 3, 3 }, { R.id.device_type_smart_config, 5, 0 } };
		for (int[] entry : detail) {
			Intent intent = click(a, entry[0], FlirDeviceDetailActivity.class).intent;
			assertEquals("add", intent.getStringExtra("type"));
			assertEquals(entry[1], intent.getIntExtra("deviceType", -1));
			FlirDeviceDetailActivity shown = FlirDeviceDetailActivityTest.start(intent);
			assertEquals(modes[entry[2]], FlirDeviceDetailActivityTest.text(shown, R.id.register_mode_text));
			// The SN row is expected visible only when the shown register mode is index 0 and gone
			// for every other mode.
			assertEquals(entry[2] == 0 ? View.VISIBLE : View.GONE, shown.findViewById(R.id.sn_row).getVisibility());
		}
		// A quick-DDNS entry must preset the address hint to its domain suffix.
		assertEquals(".quickddns.com", ((EditText) FlirDeviceDetailActivityTest.start(
				click(a, R.id.device_type_quick_ddns, FlirDeviceDetailActivity.class).intent)
				.findViewById(R.id.device_edit_address)).getHint().toString());
		// The wired entry's request code and intent are kept because the result test below answers
		// this very request.
		ShadowActivity.IntentForResult wired = click(a, R.id.wired_device, FlirDeviceDetailActivity.class);
		assertEquals(100, wired.requestCode);
		assertEquals("add", wired.intent.getStringExtra("type"));
		click(a, R.id.wifi_device, WifiCaptureActivity.class);
		assertTrue(click(a, R.id.ddns_device, DDNSManagerActivity.class).intent.getBooleanExtra("accountManger", false));
		click(a, R.id.device_type_import_cloud, DDNSManagerActivity.class);
		// This entry uses a plain start, not one for result, so it is read with
		// `getNextStartedActivity`.
		a.findViewById(R.id.init_device).performClick();
		assertEquals(SelectDevTypeActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		ArrayList<Integer> gIds = new ArrayList<Integer>();
		gIds.add(7);
		Intent preview = new Intent().putIntegerArrayListExtra("gIds", gIds);
		// The detail screen's preview result (code 101 plus the channel list) must finish the
		// chooser and pass on both code and "gIds" unchanged.
		shadowOf(a).receiveResult(wired.intent, 101, preview);
		assertTrue(a.isFinishing());
		assertEquals(101, shadowOf(a).getResultCode());
		assertEquals(gIds, shadowOf(a).getResultIntent().getIntegerArrayListExtra("gIds"));

		// A fresh activity is needed because `a` is already finishing after the handed-on result.
		DeviceTypeNewActivity back = start();
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(back.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
	}

	/**
	 * Builds an unsaved device with a fixed port and user, only to be encoded into a QR string.
	 */
	private static Device device(String name, String ip, String pwd) {
		Device device = new Device();
		device.setDeviceName(name);
		device.setIp(ip);
		device.setPort("37777");
		device.setUserName("admin");
		device.setPassWord(pwd);
		return device;
	}

	/** A scanned device list is imported once its card password is given. */
	@Test
	public void importScannedDeviceList() {
		// The card's first entry carries the password the prompt checks ("Card1234"). The test
		// expects only the other two entries to be stored, so three entries give a count of 2.
		ArrayList<Device> card = new ArrayList<Device>();
		card.add(device("test", "1.1.1.1", "Card1234"));
		card.add(device("Warehouse", "192.0.2.10", "Admin1234"));
		card.add(device("Front", "192.0.2.21", "Camera5678"));
		DeviceTypeNewActivity a = start();
		ShadowActivity.IntentForResult scan = click(a, R.id.title_right_image, CaptureActivity.class);
		assertEquals("deviceScan", scan.intent.getStringExtra("type"));

		// The scan screen's answer travels in the "result" extra, as the QR string of all three
		// devices.
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("result", DeviceModule.instance().creatQRCodeString(card)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText password = (EditText) dialog.findViewById(R.id.password_new_text);
		password.setText("Card0000");
		dialog.findViewById(R.id.okBtn).performClick();
		assertEquals(a.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
		// A wrong card password stores nothing; the same dialog's field is reused for the retry.
		assertTrue(DeviceManager.instance().getAllDevice(0).isEmpty());

		password.setText("Card1234");
		dialog.findViewById(R.id.okBtn).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("DeviceScan", false));
		assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("DeviceScanNum", 0));
		List<Device> stored = DeviceManager.instance().getAllDevice(0);
		assertEquals(2, stored.size());
		// Stored order follows the card, so index 1 is the third card entry, with its own password
		// kept.
		assertEquals("Front", stored.get(1).getDeviceName());
		assertEquals("Camera5678", stored.get(1).getPassWord());
		// Each imported device is expected to get exactly one normal channel.
		assertEquals(1, ChannelManager.instance().getNormalChannelsByDid(stored.get(0).getId()).size());
	}
}
