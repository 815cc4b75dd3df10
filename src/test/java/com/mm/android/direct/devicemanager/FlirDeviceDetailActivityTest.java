/*
 * Tests the device detail form in add and edit modes against `INetSDK`, `DeviceManager` and
 * `ChannelManager`. Helpers that other test files reuse fill the form (`set`, `choose`), start the
 * screen, store a device directly, and poll with `Await.until`. Polling is needed because Preview
 * and the door-station check log in off the main thread. A test fills the form, presses Preview,
 * check or save, waits for a dialog message, a text or finishing, then reads back the stored rows
 * and the screen's result. `INetSDK.reload` runs before each test so SDK state left by one test
 * does not carry into the next.
 */
package com.mm.android.direct.devicemanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_UPGRADE_STATE_INFO;
import com.mm.Await;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.R;

@RunWith(RobolectricTestRunner.class)
public class FlirDeviceDetailActivityTest {

	@Before
	public void setUp() {
		INetSDK.reload();
	}

	/**
	 * Stores a device of type 3 with the given stream types and one channel named "Channel", then
	 * returns it reloaded from the database.
	 */
	public static Device store(String name, String ip, String pwd, int previewType, int playbackType) {
		Device device = new Device();
		device.setDeviceName(name);
		device.setIp(ip);
		device.setPort("37777");
		device.setUserName("admin");
		device.setPassWord(pwd);
		device.setDeviceType(3);
		device.setPreviewType(previewType);
		device.setPlaybackType(playbackType);
		DeviceManager.instance().addDevice(device);
		// The id is read as the latest value of the "devices" sequence, so it must come straight
		// after `addDevice` with no other insert between.
		int id = DBHelper.instance().getSequence("devices");
		ChannelManager.instance().insertChannelsByDid(id, 1, "Channel");
		return DeviceManager.instance().getDeviceByID(id);
	}

	static FlirDeviceDetailActivity start(Intent intent) {
		return Robolectric.buildActivity(FlirDeviceDetailActivity.class, intent).setup().get();
	}

	public static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clicking a row opens a list dialog; `clickOnItem` picks the entry at `position` from the
	 * latest one.
	 */
	static void choose(View row, int position) {
		row.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
	}

	/** Fills the add form for an address device (register mode "IP or domain") and presses Preview. */
	static FlirDeviceDetailActivity addAndPreview(String name, String ip, String pwd) {
		FlirDeviceDetailActivity a = start(new Intent().putExtra("type", "add"));
		// Entry 1 hides the SN row and makes the address field required.
		choose(a.findViewById(R.id.register_mode_row), 1);
		set(a, R.id.device_edit_name, name);
		set(a, R.id.device_edit_address, ip);
		set(a, R.id.device_edit_port, "37777");
		set(a, R.id.device_edit_password, pwd);
		a.findViewById(R.id.preview_btn).performClick();
		return a;
	}

	static void awaitMessage(final String message) {
		Await.until(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// `String.valueOf` turns a missing message into "null", which never matches, so
			// polling continues.
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
	}

	/** Presses Preview and gives the error then shown on the field. */
	private static String error(Activity a, int field) {
		a.findViewById(R.id.preview_btn).performClick();
		// When the field has no error this returns the string "null".
		return String.valueOf(((EditText) a.findViewById(field)).getError());
	}

	/** The form's rules, each shown on its field; nothing is tested or stored. */
	@Test
	public void validationErrors() {
		// The stored row supplies a name and an address for the duplicate checks to hit.
		store("Warehouse", "192.0.2.10", "Admin1234", 1, 2);
		FlirDeviceDetailActivity a = start(new Intent().putExtra("type", "add"));
		String exists = a.getString(R.string.dev_msg_dev_exsit);
		assertEquals(a.getString(R.string.dev_msg_name_null), error(a, R.id.device_edit_name));
		set(a, R.id.device_edit_name, "Warehouse");
		assertEquals(exists, error(a, R.id.device_edit_name));
		set(a, R.id.device_edit_name, "Yard");
		set(a, R.id.device_edit_port, "65536");
		// 65536 is one past the largest TCP port, so it must be refused.
		assertEquals(a.getString(R.string.dev_msg_port_invalid), error(a, R.id.device_edit_port));
		set(a, R.id.device_edit_port, "37777");
		// The address is only demanded after switching to the address register mode.
		choose(a.findViewById(R.id.register_mode_row), 1);
		assertEquals(a.getString(R.string.dev_msg_ip_null), error(a, R.id.device_edit_address));
		set(a, R.id.device_edit_address, "192.0.2.10");
		assertEquals(exists, error(a, R.id.device_edit_address));
		// Every refusal happens before any progress dialog or login, and the one pre-stored row
		// stays the only one.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, DeviceManager.instance().getAllDevice(0).size());
	}

	/** Register mode and streams, a refused login, then a good one that stores and previews. */
	@Test
	public void addTestsLoginStoresDeviceAndPreviews() {
		FlirDeviceDetailActivity a = addAndPreview("Warehouse", "192.0.2.10", "wrong");
		assertEquals(View.GONE, a.findViewById(R.id.sn_row).getVisibility());
		// A refused login shows the formatted count message, and nothing is stored.
		awaitMessage(String.format(a.getString(R.string.device_add_login_error_count), 4, 4));
		assertTrue(DeviceManager.instance().getAllDevice(0).isEmpty());

		// Entry 0 is chosen on both rows; the test expects preview type 0 and playback type 1, so
		// playback is stored as position + 1.
		choose(a.findViewById(R.id.live_preview_row), 0);
		choose(a.findViewById(R.id.playback_row), 0);
		assertEquals(a.getString(R.string.dev_stream_main), text(a, R.id.play_back_text));
		set(a, R.id.device_edit_password, "Admin1234");
		a.findViewById(R.id.preview_btn).performClick();
		// The retry logs in in the background; finishing marks that the device was stored and
		// preview began.
		Await.until(a::isFinishing);

		List<Device> stored = DeviceManager.instance().getAllDevice(0);
		assertEquals(1, stored.size());
		Device d = stored.get(0);
		assertEquals("Admin1234", d.getPassWord());
		assertEquals(0, d.getPreviewType());
		assertEquals(1, d.getPlaybackType());
		List<Channel> channels = ChannelManager.instance().getNormalChannelsByDid(d.getId());
		assertEquals("Yard", channels.get(1).getName());
		assertEquals(20, AlarmChannelManager.instance().getAlarmChannelsByDev(d.getId()).size());
		// Result 101 carries "gIds", one id per stored channel in channel order: 8 channels give 8
		// ids, and index 7 is channel 7's id.
		assertEquals(101, shadowOf(a).getResultCode());
		List<Integer> gIds = shadowOf(a).getResultIntent().getIntegerArrayListExtra("gIds");
		assertEquals(8, gIds.size());
		assertEquals(channels.get(7).getId(), (int) gIds.get(7));
	}

	/**
	 * After a good check, which stores the device, the screen's own device passes a second
	 * check and stays stored once; another stored device's name is still refused; save then keeps
	 * that one row, renamed, with its 8 channels.
	 */
	@Test
	public void secondCheckTakesTheUpdatePath() {
		// A second device whose name the later rename will collide with.
		store("Front", "192.0.2.21", "Camera5678", 1, 2);
		FlirDeviceDetailActivity a = start(new Intent().putExtra("type", "add").putExtra("deviceType", 3));
		set(a, R.id.device_edit_name, "Warehouse");
		set(a, R.id.device_edit_address, "192.0.2.10");
		set(a, R.id.device_edit_port, "37777");
		set(a, R.id.device_edit_password, "Admin1234");
		final TextView result = (TextView) a.findViewById(R.id.show_checkvto_result);
		final String vto = a.getString(R.string.contain_VTO);
		// The first check stores the device; the second must treat that row as the screen's own,
		// not as a duplicate.
		for (int i = 0; i < 2; i++) {
			// The result text is cleared before each press so the wait sees this check's answer,
			// not the last one's.
			result.setText("");
			a.findViewById(R.id.check_vto_btn).performClick();
			Await.until(() -> vto.equals(result.getText().toString()) && !ShadowDialog.getLatestDialog().isShowing());
		}
		set(a, R.id.device_edit_name, "Front");
		assertEquals(a.getString(R.string.dev_msg_dev_exsit), error(a, R.id.device_edit_name));
		set(a, R.id.device_edit_name, "Depot");
		a.findViewById(R.id.title_right_image).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		List<Device> stored = DeviceManager.instance().getAllDevice(0);
		// Two rows means the second check and the save updated the screen's row instead of
		// inserting another.
		assertEquals(2, stored.size());
		assertEquals("Depot", stored.get(1).getDeviceName());
		assertEquals(8, stored.get(1).getChannelCount());
		assertEquals(8, ChannelManager.instance().getNormalChannelsByDid(stored.get(1).getId()).size());
	}

	/** An edited device is loaded, its new password tested (door station found) and saved. */
	@Test
	public void editLoadsTestsAndSavesNewPassword() {
		// Stored with preview 0 and playback 2, which the form must show as main and extra.
		// Playback 2 maps to spinner position 1, the same position + 1 rule as in the add test.
		Device old = store("Warehouse", "192.0.2.10", "Admin0000", 0, 2);
		FlirDeviceDetailActivity a = start(new Intent().putExtra("type", "edit").putExtra("id", old.getId()));
		assertEquals("192.0.2.10", text(a, R.id.device_edit_address));
		assertEquals(a.getString(R.string.dev_stream_main), text(a, R.id.live_preview_text));
		assertEquals(a.getString(R.string.dev_stream_extra), text(a, R.id.play_back_text));
		assertEquals(1, ((Spinner) a.findViewById(R.id.spinner_play_back)).getSelectedItemPosition());

		set(a, R.id.device_edit_password, "Admin1234");
		a.findViewById(R.id.check_vto_btn).performClick();
		final String vto = a.getString(R.string.contain_VTO);
		Await.until(() -> vto.equals(text(a, R.id.show_checkvto_result)) && !ShadowDialog.getLatestDialog().isShowing());
		a.findViewById(R.id.title_right_image).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Device d = DeviceManager.instance().getDeviceByID(old.getId());
		assertEquals("Admin1234", d.getPassWord());
		assertEquals(8, d.getChannelCount());
		assertTrue(d.isHasVTO());
		assertTrue(ChannelManager.instance().getChannelByDIDAndNum(d.getId(), 6).isVTO());
	}

	/**
	 * Logs in to the "Front" device directly and returns the `nState` that query code 89 fills in,
	 * with a 1000 ms wait.
	 */
	private static int upgradeState() {
		SDKDEV_UPGRADE_STATE_INFO info = new SDKDEV_UPGRADE_STATE_INFO();
		INetSDK.QueryDevState(INetSDK.LoginEx2("192.0.2.21", 37777, "admin", "Camera5678", 0, null, null, null), 89, info, 1000);
		return info.nState;
	}

	/** A device offering firmware asks first; a failed upgrade shows its error, a good one previews. */
	@Test
	public void upgradeOfferAfterLogin() {
		// The login succeeds and the device offers firmware, so the upgrade question appears
		// before any preview.
		FlirDeviceDetailActivity a = addAndPreview("Front", "192.0.2.21", "Camera5678");
		awaitMessage(a.getString(R.string.update_http));
		// another client installs the upgrade first, so this one is refused
		INetSDK.UpgradeDevice(INetSDK.LoginEx2("192.0.2.21", 37777, "admin", "Camera5678", 0, null, null, null), 1000);
		// Accepting now fails with `NET_UNSUPPORTED`; the screen shows that error as a toast,
		// closes its dialog and stays open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final String refused = ErrorHelper.getError(INetSDK.NET_UNSUPPORTED, a);
		Await.until(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());

		INetSDK.reload(); // the device offers the upgrade again; the stored device is edited
		// The add path stored the device despite the failed upgrade, so it can be edited.
		int id = DeviceManager.instance().getAllDevice(0).get(0).getId();
		FlirDeviceDetailActivity edit = start(new Intent().putExtra("type", "edit").putExtra("id", id));
		edit.findViewById(R.id.preview_btn).performClick();
		awaitMessage(a.getString(R.string.update_http));
		// The queried state is 1 before the upgrade is accepted and 0 after it, which shows the
		// upgrade reached the device.
		assertEquals(1, upgradeState());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Await.until(edit::isFinishing);
		assertEquals(101, shadowOf(edit).getResultCode());
		assertEquals(0, upgradeState());
	}
}
