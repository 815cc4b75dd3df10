/*
 * Drives the device list fragment inside the main screen. The list is opened from the side menu,
 * and its rows are read and tapped through the ListView. Each row's popup menu starts other
 * screens for a result, and the test feeds those results back by hand with receiveResult. Devices
 * are stored in the database through FlirDeviceDetailActivityTest helpers, and the simulated SDK
 * answers logins, disk, alarm output and push subscription queries. mController and mMain hold the
 * running main screen, so open must run before any helper that reads the current fragment.
 */
package com.mm.android.direct.devicemanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.ALARM_CONTROL;
import com.mm.Await;
import com.mm.Qr;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.push.PushHelper;
import com.mm.android.direct.push.PushMessageManager;
import com.mm.android.direct.remoteconfig.TeleConfigListActivity;
import com.mm.android.direct.remoteconfig.alarmout.AlarmOutActivity;
import com.mm.android.direct.remoteconfig.disk.DiskStateActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.device.DeviceModule;
import com.mm.db.AlarmChannelManager;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.logic.R;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so a test can pause and resume the main screen, as returning from another app or screen
	 * would.
	 */
	private ActivityController<CCTVMainActivity> mController;
	private CCTVMainActivity mMain;

	@Before
	public void setUp() {
		INetSDK.reload();
	}

	/** Starts the main screen and opens the device list from the side menu (item id 3). */
	private void open() {
		mController = Robolectric.buildActivity(CCTVMainActivity.class).setup();
		mMain = mController.get();
		openFromMenu();
	}

	private void openFromMenu() {
		// The menu must be open for its list to take the click.
		mMain.openResideeMenu();
		ExpandableListView menu = (ExpandableListView) mMain.findViewById(R.id.mainmenu_leftmenu);
		// Group 0, child 2 is the device list entry; the packed position is turned into the flat
		// index that performItemClick needs.
		menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 2)), 0);
		// The fragment swap is posted, so the looper runs before the check.
		ShadowLooper.idleMainLooper();
		assertTrue(current() instanceof DeviceManagerFragment);
	}

	private Fragment current() {
		// Whatever fragment the content area shows, which changes when a preview opens.
		return mMain.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
	}

	private View view(int id) {
		return current().getView().findViewById(id);
	}

	private List<String> rows() {
		ListView list = (ListView) view(R.id.device_listview);
		List<String> names = new ArrayList<String>();
		// Starts at 1 to skip the header row; list positions include it, so position 1 is the
		// first device.
		for (int i = 1; i < list.getCount(); i++) {
			names.add(((Device) list.getItemAtPosition(i)).getDeviceName());
		}
		return names;
	}

	/** Taps the row of the adapter index (the list has one header row above). */
	private void tapRow(int index) {
		ListView list = (ListView) view(R.id.device_listview);
		// The row view is built through the adapter so the click carries a real view at the
		// shifted position.
		list.performItemClick(list.getAdapter().getView(index + 1, null, list), index + 1, 0);
	}

	/** Taps a row, then the entry of its popup menu. */
	private void rowMenu(int index, int item) {
		tapRow(index);
		// The popup is a PopupWindow, found through the application shadow rather than the
		// activity's views.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	private IntentForResult next(Class<?> screen, int requestCode) {
		IntentForResult next = shadowOf(mMain).getNextStartedActivityForResult();
		assertEquals(screen.getName(), next.intent.getComponent().getClassName());
		// Masked to the low 16 bits, because requests started from a support fragment carry the
		// fragment's index in the upper bits.
		assertEquals(requestCode, next.requestCode & 0xffff);
		return next;
	}

	private void awaitToast(final int resId) {
		// Polls until the latest toast has this text; a toast with other text keeps it waiting.
		Await.until(() -> app.getString(resId).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** List, "+" with an added device, the row menu's edit and remote config, delete with and without push. */
	@Test
	public void deviceListAddMenuAndDelete() throws Exception {
		// Stored before open so the list shows it on first load.
		Device nvr = FlirDeviceDetailActivityTest.store("Warehouse NVR", "192.0.2.10", "Admin1234", 1, 1);
		open();
		assertEquals(Arrays.asList("Warehouse NVR"), rows());

		// The add button starts the device type menu with request 100.
		view(R.id.title_right_image).performClick();
		IntentForResult toMenu = next(DeviceTypeNewActivity.class, 100);
		DeviceTypeNewActivity menu = Robolectric.buildActivity(DeviceTypeNewActivity.class, toMenu.intent).setup().get();
		menu.findViewById(R.id.wired_device).performClick();
		Intent toDetail = shadowOf(menu).getNextStartedActivityForResult().intent;
		FlirDeviceDetailActivity detail = FlirDeviceDetailActivityTest.start(toDetail);
		FlirDeviceDetailActivityTest.choose(detail.findViewById(R.id.register_mode_row), 1);
		FlirDeviceDetailActivityTest.set(detail, R.id.device_edit_name, "Gate");
		FlirDeviceDetailActivityTest.set(detail, R.id.device_edit_address, "192.0.2.30");
		FlirDeviceDetailActivityTest.set(detail, R.id.device_edit_port, "37777");
		FlirDeviceDetailActivityTest.set(detail, R.id.device_edit_password, "Door1357");
		// Preview saves the device and finishes the form; its result travels form to menu to main
		// screen.
		detail.findViewById(R.id.preview_btn).performClick();
		Await.until(detail::isFinishing);
		shadowOf(menu).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertTrue(menu.isFinishing());
		shadowOf(mMain).receiveResult(toMenu.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		ShadowLooper.idleMainLooper();
		// Adding with preview switches the main screen to a live preview of the new device, one
		// channel here.
		assertTrue(current() instanceof LivePreviewFragment);
		assertEquals(1, current().getArguments().getIntegerArrayList("gIds").size());
		// Back on the list, which now shows both devices in the order they were stored.
		openFromMenu();
		assertEquals(Arrays.asList("Warehouse NVR", "Gate"), rows());
		// Position 2, because position 0 is the header.
		Device gate = (Device) ((ListView) view(R.id.device_listview)).getItemAtPosition(2);

		// Edit opens the detail form in edit mode for that device, under request 100 like the add
		// flow.
		rowMenu(0, R.id.devicemanager_rename);
		Intent edit = next(FlirDeviceDetailActivity.class, 100).intent;
		assertEquals("edit", edit.getStringExtra("type"));
		assertEquals(nvr.getId(), edit.getIntExtra("id", -1));
		assertEquals("Warehouse NVR", edit.getStringExtra("name"));
		rowMenu(0, R.id.devicemanager_remote);
		// Remote config uses request 2.
		assertEquals(nvr.getId(), next(TeleConfigListActivity.class, 2).intent.getIntExtra("id", -1));

		// Gate is subscribed to pushes on the device, has a push record and a received message
		app.getSharedPreferences("com.google.android.c2dm", 0).edit().putString("dm_registration", "reg-1").commit();
		// Logs in directly so the test can subscribe and later read the subscriber list through
		// the same handle.
		long handle = INetSDK.LoginEx2("192.0.2.30", 37777, "admin", "Door1357", 0, null, new NET_DEVICEINFO_Ex(),
				new Integer(0));
		HashMap<String, ArrayList<Integer>> types = new HashMap<String, ArrayList<Integer>>();
		types.put("VideoMotion", new ArrayList<Integer>(Arrays.asList(0)));
		// Subscribes for VideoMotion on channel 0 under reg-1, the registration stored above, for
		// a day (86400 s here, 86400000 ms in the push record).
		assertTrue(PushHelper.instance().startPushAlarm(handle, "reg-1", 86400, types, null, "Gate"));
		PushManager.instance().insertPushItem(new PushItem(ChannelManager.instance().getChannelsByDid(gate.getId())
				.get(0).getId(), gate.getId(), null, "VideoMotion", 0, System.currentTimeMillis() + 86400000L));
		PushMessageManager.instance(app).addMsg("Gate::" + gate.getId() + "::0::VideoMotion::2024-05-01 10:00:00::1::0");

		// Deleting Gate must remove its channels, its push record, its stored messages and its
		// subscription on the device.
		rowMenu(1, R.id.devicemanager_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete completes asynchronously, so the test waits for the row to go.
		Await.until(() -> rows().size() == 1);
		assertEquals(Arrays.asList("Warehouse NVR"), rows());
		assertTrue(ChannelManager.instance().getChannelsByDid(gate.getId()).isEmpty());
		assertFalse(PushManager.instance().isDeviceSubscribed(gate.getId()));
		assertTrue(PushMessageManager.instance(app).getMsgsByAlarmType("all").isEmpty());
		// The device's PushSubscribers config comes back as JSON padded with NUL characters; trim
		// strips them before parsing.
		char[] buffer = new char[64 * 1024];
		assertTrue(INetSDK.GetNewDevConfig(handle, "PushSubscribers", -1, buffer, buffer.length, new Integer(0), 5000));
		assertEquals(0, new JSONObject(new String(buffer).trim()).getJSONArray("subscribers").length());

		rowMenu(0, R.id.devicemanager_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One looper pass is enough for the last device's delete to empty the list.
		ShadowLooper.idleMainLooper();
		assertTrue(rows().isEmpty());
		assertTrue(ChannelManager.instance().getChannelsByDid(nvr.getId()).isEmpty());
	}

	/** The screen the row menu opened once its query answered, started as the fragment asks. */
	private <T extends Activity> T screen(Class<T> screen, int requestCode) {
		// peek leaves the launch queued for next, which also checks its class and request code.
		Await.until(() -> shadowOf(mMain).peekNextStartedActivityForResult() != null);
		return Robolectric.buildActivity(screen, next(screen, requestCode).intent).setup().get();
	}

	/**
	 * Alarm output rows are CheckedTextViews whose checked state shows the output's state.
	 */
	private static CheckedTextView output(ListView list, int position) {
		return (CheckedTextView) list.getAdapter().getView(position, null, list);
	}

	/**
	 * The disk info and alarm outputs: the row menu reads them from the
	 * device and opens their screens; a tap there switches an output on the device.
	 */
	@Test
	public void rowMenuShowsDisksAndSwitchesAlarmOutputs() {
		Device nvr = FlirDeviceDetailActivityTest.store("Warehouse NVR", "192.0.2.10", "Admin1234", 1, 1);
		open();
		rowMenu(0, R.id.devicemanager_disk);
		// Disk info uses request 104, and the simulated recorder reports two disks.
		ListAdapter disks = ((ListView) screen(DiskStateActivity.class, 104).findViewById(R.id.disk_list)).getAdapter();
		assertEquals(2, disks.getCount());
		View disk = disks.getView(0, null, null);
		assertEquals("Disk 1", ((TextView) disk.findViewById(android.R.id.text1)).getText().toString());
		// Free and total sizes are shown in MB, followed by the disk state.
		assertEquals("523001 MB free of 1907729 MB, active",
				((TextView) disk.findViewById(android.R.id.text2)).getText().toString());

		rowMenu(0, R.id.devicemanager_alarm);
		final ListView outputs = (ListView) screen(AlarmOutActivity.class, 101).findViewById(R.id.alarm_out_list);
		assertEquals(2, outputs.getAdapter().getCount());
		assertFalse(output(outputs, 0).isChecked());
		// The first output starts off and the second on, as the device reports them.
		assertTrue(output(outputs, 1).isChecked());
		// The tap switches the output on the device; the row turns checked only after the device
		// answers.
		outputs.performItemClick(null, 0, 0);
		Await.until(() -> output(outputs, 0).isChecked());
		// The stored alarm channel follows with state 1.
		assertEquals(1, AlarmChannelManager.instance().getAlarmChannelsByDev(nvr.getId()).get(0).getState());
		ALARM_CONTROL[] device = new ALARM_CONTROL[2];
		// Reads the states back over a new login, showing the switch reached the device.
		INetSDK.QueryIOControlState(INetSDK.LoginEx2("192.0.2.10", 37777, "admin", "Admin1234", 0, null, null, null),
				2, device, new Integer(0), 1000);
		assertEquals(1, device[0].state);
	}

	/** Failures of the row menu: no disks, and a refused login for disks and alarm outputs. */
	@Test
	public void rowMenuFailuresShowTheirMessage() {
		FlirDeviceDetailActivityTest.store("Front Door Camera", "192.0.2.21", "Camera5678", 1, 1);
		// Stored with a wrong password so the NVR's login is refused.
		FlirDeviceDetailActivityTest.store("Warehouse NVR", "192.0.2.10", "Wrong1234", 1, 1);
		open();
		// ErrorHelper's message for error 20003, which both refused queries must show.
		String refused = ErrorHelper.getError(20003, app);
		// Each case pairs a row index with a menu entry; messages holds the toast that case must
		// show.
		int[][] cases = { { 0, R.id.devicemanager_disk }, { 1, R.id.devicemanager_disk }, { 1, R.id.devicemanager_alarm } };
		String[] messages = { app.getString(R.string.hdd_report_no_disk), refused, refused };
		for (int i = 0; i < cases.length; i++) {
			ShadowToast.reset();
			rowMenu(cases[i][0], cases[i][1]);
			final String message = messages[i];
			Await.until(() -> message.equals(ShadowToast.getTextOfLatestToast()));
			// The wait dialog must be closed after each failure.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		// No failure started a screen.
		assertNull(shadowOf(mMain).peekNextStartedActivity());
	}

	/**
	 * After a restart while signed in, refresh of the cloud account (a wrong password first
	 * shows its message); a sign-out brings the device-card bar back.
	 */
	@Test
	public void cloudRefreshAddsNewDevices() {
		FlirDeviceDetailActivityTest.store("Warehouse NVR", "192.0.2.10", "Admin1234", 1, 1);
		// Acts as a restart while signed in: the account is written before the main screen starts,
		// with auto sign-in off and a password the cloud refuses.
		app.getSharedPreferences("dss_config", 0).edit().putString("ddnsName", "owner@example.com")
				.putString("ddnsPassword", "Cloud2025").putInt("ddnsType", 0).putBoolean("ddnsLogined", true)
				.putBoolean("ddnsAutoLogin", false).commit();
		open();
		assertEquals("owner@example.com", ((TextView) view(R.id.account_text)).getText().toString());
		view(R.id.refrash).performClick();
		awaitToast(R.string.common_msg_pwd_modify_login_error);
		assertEquals(Arrays.asList("Warehouse NVR"), rows());

		app.getSharedPreferences("dss_config", 0).edit().putString("ddnsPassword", "Cloud2024").commit();
		// Pause and resume make the fragment read the corrected password.
		mController.pause().resume();
		view(R.id.refrash).performClick();
		awaitToast(R.string.ddns_dev_refresh);
		// Refresh adds the account's new device after the stored one.
		assertEquals(Arrays.asList("Warehouse NVR", "Shop DVR"), rows());
		// The progress dialog is closed once the refresh ends.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		view(R.id.account_text).performClick();
		IntentForResult toAccount = next(DDNSManagerActivity.class, 102);
		DDNSManagerActivity account = Robolectric.buildActivity(DDNSManagerActivity.class, toAccount.intent).setup().get();
		// Sign-out finishes the account screen; its result comes back without data.
		account.findViewById(R.id.ddns_logout).performClick();
		shadowOf(mMain).receiveResult(toAccount.intent, shadowOf(account).getResultCode(), null);
		mController.pause().resume();
		// With no account, the device-card bar replaces the account bar.
		assertTrue(view(R.id.login).isShown());
		assertFalse(view(R.id.account_layout).isShown());
	}

	/**
	 * Fills both password fields of the card dialog and taps OK, which validates before starting
	 * the QR screen.
	 */
	private void enterPasswords(Dialog dialog, String password, String confirm) {
		((EditText) dialog.findViewById(R.id.password_new_text)).setText(password);
		((EditText) dialog.findViewById(R.id.password_confirm_text)).setText(confirm);
		dialog.findViewById(R.id.okBtn).performClick();
	}

	/**
	 * On a new install, pick devices for the card, a mismatch and empty passwords refused, then the QR screen,
	 * whose image reads back as the devices.
	 */
	@Test
	public void deviceCardOpensQRScreen() throws Exception {
		FlirDeviceDetailActivityTest.store("Warehouse NVR", "192.0.2.10", "Admin1234", 1, 1);
		FlirDeviceDetailActivityTest.store("Gate", "192.0.2.30", "Door1357", 1, 1);
		open(); // a new install: no cloud account has signed in
		View card = view(R.id.login);
		assertTrue(card.isShown());
		card.performClick();
		// The card button switches the list to selection for the card and stays disabled until a
		// device is picked.
		assertEquals(app.getString(R.string.dev_device_card_title), ((TextView) view(R.id.title_center)).getText());
		assertFalse(card.isEnabled());
		// Picks the second device, Gate.
		tapRow(1);
		assertTrue(card.isEnabled());
		card.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// A mismatch is reported first; then each of three combinations with an empty field gets
		// the not-empty message.
		enterPasswords(dialog, "Card1", "Card2");
		assertEquals(app.getString(R.string.common_msg_pwd_modify_dif_pwd), ShadowToast.getTextOfLatestToast());
		for (String[] pair : new String[][] { { "", "" }, { "Card1", "" }, { "", "Card1" } }) {
			ShadowToast.reset();
			enterPasswords(dialog, pair[0], pair[1]);
			ShadowLooper.idleMainLooper();
			assertEquals(app.getString(R.string.common_msg_pwd_modify_pwd_not_null), ShadowToast.getTextOfLatestToast());
		}
		// No refused entry started the QR screen.
		assertNull(shadowOf(mMain).peekNextStartedActivity());

		enterPasswords(dialog, "Card1", "Card1");
		Intent qr = shadowOf(mMain).getNextStartedActivity();
		assertEquals(QRCodeActivity.class.getName(), qr.getComponent().getClassName());
		QRCodeActivity shown = Robolectric.buildActivity(QRCodeActivity.class, qr).setup().get();
		Drawable image = ((ImageView) shown.findViewById(R.id.qrcode_image)).getDrawable();
		// Decodes the shown bitmap and parses it with the module's own list parser. Two entries
		// come back: the first with the card password, and Gate with its own password.
		List<Device> devices = DeviceModule.instance().parseQRListResult(Qr.read(((BitmapDrawable) image).getBitmap()), 0);
		assertEquals(2, devices.size());
		assertEquals("Card1", devices.get(0).getPassWord());
		assertEquals("Gate", devices.get(1).getDeviceName());
		assertEquals("Door1357", devices.get(1).getPassWord());
	}
}
