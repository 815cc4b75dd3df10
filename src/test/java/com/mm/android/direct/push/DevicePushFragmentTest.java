/*
 * Drives the device push screens end to end under Robolectric, and checks each step both in the
 * list rows and on the device side. Devices and push records are written to the local database
 * first. The main activity is then launched and its re-push prompt is followed into
 * DevicePushActivity, then to the push list fragment opened from the side menu, the per-device
 * settings screen and the cancel flow. Device-side state is read by logging in through INetSDK and
 * parsing the PushSubscribers config as JSON. The static helpers storeDevice and openMenu are also
 * called by the other push tests in this package, so changing them changes those tests too.
 */
package com.mm.android.direct.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.mm.Await;
import com.mm.Tap;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.logic.R;

@RunWith(RobolectricTestRunner.class)
public class DevicePushFragmentTest {
	/**
	 * 24 * 3600 * 1000 = 86,400,000 ms; the L suffix makes the whole product a long.
	 */
	private static final long DAY = 24L * 3600 * 1000;
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before each test. The registration id stored here is the value the tests later expect
	 * back as registerId in the device's subscriber entries.
	 */
	@Before
	public void setUp() {
		INetSDK.reload();
		app.getSharedPreferences("com.google.android.c2dm", 0).edit().putString("dm_registration", "reg-test-1")
				.putLong("time", System.currentTimeMillis()).commit();
	}

	/**
	 * Saves a device with port 37777 and user admin, then creates `channels` normal channels for
	 * it and returns its database id.
	 */
	public static int storeDevice(String name, String ip, String password, int channels) {
		Device device = new Device();
		device.setDeviceName(name);
		device.setIp(ip);
		device.setPort("37777");
		device.setUserName("admin");
		device.setPassWord(password);
		device.setDeviceType(1);
		device.setChannelCount(channels);
		DeviceManager.instance().addDevice(device);
		// Read after addDevice so the sequence gives the row just inserted; the channels are then
		// attached to that id.
		int id = DBHelper.instance().getSequence("devices");
		ChannelManager.instance().insertChannelsByDid(id, channels, "Channel");
		return id;
	}

	/** A motion push record on channel 1 for three more days, as the push settings screen saves it. */
	private static int subscribe(int id) {
		// Uses the database id of the device's first normal channel. The expiry is now plus 3 *
		// DAY - 60000 = 259,140,000 ms, and the re-push later reports a period of exactly 3 *
		// 86400 seconds for this record.
		int channelId = ChannelManager.instance().getNormalChannelsByDid(id).get(0).getId();
		PushManager.instance().insertPushItem(new PushItem(channelId, id, null, "VideoMotion", 0,
				System.currentTimeMillis() + 3 * DAY - 60000));
		return id;
	}

	/** Opens the main screen's side menu with the current screen's menu button and picks an item by id. */
	public static Fragment openMenu(CCTVMainActivity main, int itemId) {
		// The menu button lives in whatever fragment currently fills main_content_fragment, so it
		// is looked up there each time rather than on the activity.
		Tap.guarded(main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment).getView()
				.findViewById(R.id.title_left_image));
		assertTrue(main.getResideMenuState());
		// Item 7 becomes child 7 - 4 = 3 of group 1 and item 8 becomes child 4;
		// getFlatListPosition turns that packed position into the list position that is clicked.
		ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.mainmenu_leftmenu);
		// ids 1-3 form the first group, 4-11 the second
		menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, itemId - 4)), 0);
		// Runs the fragment transaction queued by the click, so the lookup below returns the newly
		// shown fragment.
		ShadowLooper.idleMainLooper();
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
	}

	/**
	 * Adds the header count because the adapter counts header rows first. getView is called with
	 * no recycled view, so the row reflects the adapter's current data rather than what is laid
	 * out on screen.
	 */
	private static View row(Fragment fragment, int position) {
		ListView list = (ListView) fragment.getView().findViewById(R.id.device_listview);
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	/**
	 * Returns null for a hidden prompt, so callers can tell a hidden prompt apart from one showing
	 * empty text.
	 */
	private static String prompt(Fragment fragment, int position) {
		TextView prompt = (TextView) row(fragment, position).findViewById(R.id.device_push_prompt);
		return prompt.getVisibility() == View.VISIBLE ? prompt.getText().toString() : null;
	}

	/**
	 * The state icon's selected flag is what marks a device as subscribed.
	 */
	private static boolean pushed(Fragment fragment, int position) {
		return row(fragment, position).findViewById(R.id.device_push_state).isSelected();
	}

	/** The registration ids the simulated device pushes to, with their entries. */
	private static JSONArray subscribers(String ip, String password) throws Exception {
		// The 64K buffer is filled with the JSON text and left as '\0' after it. trim() strips
		// those NULs because it removes every char up to U+0020, so the JSON parses. The session
		// is logged out before parsing.
		long handle = INetSDK.LoginEx2(ip, 37777, "admin", password, 0, null, new NET_DEVICEINFO_Ex(), new Integer(0));
		char[] buffer = new char[64 * 1024];
		assertTrue(INetSDK.GetNewDevConfig(handle, "PushSubscribers", -1, buffer, buffer.length, new Integer(0), 5000));
		INetSDK.Logout(handle);
		return new JSONObject(new String(buffer).trim()).getJSONArray("subscribers");
	}

	/**
	 * Checks the message of the latest alert dialog, presses its positive button, and idles so the
	 * work the click posts actually runs.
	 */
	private static void confirmLatestDialog(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The start offers re-push of the subscribed devices and DevicePushActivity re-pushes them
	 * by itself (a refused login keeps its device waiting); menu item 7 lists every device with its
	 * state, a row opens its push settings, and the state icon cancels a subscription.
	 */
	@Test
	public void rePushListOpenSettingsAndCancel() throws Exception {
		// Three devices, which take rows 0, 1 and 2 in the list: the NVR is subscribed and logs
		// in, the camera is not subscribed, and the DVR is subscribed but its password is refused
		// with NET_LOGIN_ERROR_PASSWORD.
		int nvr = subscribe(storeDevice("Warehouse NVR", "192.0.2.10", "Admin1234", 8));
		int camera = storeDevice("Gate camera", "192.0.2.21", "Camera5678", 1);
		int dvr = subscribe(storeDevice("Old DVR", "192.0.2.50", "wrong", 4));
		// A uid is set so the settings intent can later be checked to carry it.
		Device gate = DeviceManager.instance().getDeviceByID(camera);
		gate.setUid("uid-gate");
		DeviceManager.instance().updateDevice(gate);

		CCTVMainActivity main = Robolectric.buildActivity(CCTVMainActivity.class).setup().get();
		// Lets the start-up work post the re-push prompt before it is confirmed.
		ShadowLooper.idleMainLooper();
		confirmLatestDialog(app.getString(R.string.push_update_prompt));
		Intent auto = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(DevicePushActivity.class.getName(), auto.getComponent().getClassName());
		assertTrue(auto.getBooleanExtra("isAutoRePush", false));

		// The started intent is only recorded, so it is replayed into a separately built activity
		// to run the automatic re-push.
		FragmentActivity host = Robolectric.buildActivity(DevicePushActivity.class, auto).setup().get();
		final Fragment list = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
		// Re-push has finished once the waiting list holds only the DVR: the NVR was pushed and
		// the refused DVR stays queued.
		Await.until(() -> Arrays.asList(dvr).equals(PushHelper.instance().getRePushDeviceID(app)));
		assertEquals(app.getString(R.string.push_push_success), prompt(list, 0));
		assertNotEquals(app.getString(R.string.push_refresh_prompt), prompt(list, 2));
		// The device now holds one entry with the stored registration id, a period in seconds
		// (259,200), and channel 1 as index 0 under VideoMotion.
		JSONObject entry = subscribers("192.0.2.10", "Admin1234").getJSONObject(0);
		assertEquals("reg-test-1", entry.getString("registerId"));
		assertEquals(3 * 86400, entry.getLong("period"));
		assertEquals("{\"VideoMotion\":[0]}", entry.getJSONObject("events").toString());

		// menu item 7: every device with its state; the refused one still waits for re-push
		Fragment push = openMenu(main, 7);
		assertTrue(push instanceof DevicePushFragment);
		assertEquals(View.VISIBLE, push.getView().findViewById(R.id.title_right_image).getVisibility());
		assertEquals("Gate camera", ((TextView) row(push, 1).findViewById(R.id.device_push_desc)).getText().toString());
		// The camera was never subscribed, so only rows 0 and 2 show as pushed.
		assertEquals(Arrays.asList(true, false, true), Arrays.asList(pushed(push, 0), pushed(push, 1), pushed(push, 2)));
		assertEquals(app.getString(R.string.push_refresh_prompt), prompt(push, 2));

		// a row opens the device's push settings; their result refreshes the row
		ListView listView = (ListView) push.getView().findViewById(R.id.device_listview);
		// The list position counts header rows, so the camera's data row 1 is clicked here at
		// position 2.
		listView.performItemClick(row(push, 1), 2, 2);
		// The settings screen may be started from posted work, so the test waits for it.
		Await.until(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(PushConfigOldActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals(camera, settings.getIntExtra("deviceId", -1));
		assertEquals("Gate camera", settings.getStringExtra("name"));
		assertEquals("uid-gate", settings.getStringExtra("uid"));
		assertFalse(settings.getBooleanExtra("isDirectVTO", true));
		// Writes the record the settings screen would save, then returns code 129, the code
		// PushConfigOldActivity sets after saving. The row reads the new record and turns on.
		subscribe(camera);
		shadowOf(main).receiveResult(settings, 129, new Intent().putExtra("deviceId", camera));
		assertTrue(pushed(push, 1));

		// cancelling: a refused login keeps the subscription; then the NVR's is removed on the device
		ShadowToast.reset();
		// Toasts were reset just above, so the wait below sees only the result of this cancel. The
		// refused DVR login shows the password error and keeps its local record.
		row(push, 2).findViewById(R.id.device_push_state).performClick();
		confirmLatestDialog(app.getString(R.string.push_delete_push));
		Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(ErrorHelper.getError(INetSDK.NET_LOGIN_ERROR_PASSWORD, app), ShadowToast.getTextOfLatestToast());
		assertTrue(PushManager.instance().isDeviceSubscribed(dvr));

		// Cancelling the NVR clears its icon and its local record, and empties the device's
		// subscriber list.
		row(push, 0).findViewById(R.id.device_push_state).performClick();
		confirmLatestDialog(app.getString(R.string.push_delete_push));
		Await.until(() -> app.getString(R.string.push_cancel_push).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pushed(push, 0));
		assertFalse(PushManager.instance().isDeviceSubscribed(nvr));
		assertEquals(0, subscribers("192.0.2.10", "Admin1234").length());
	}
}
