/*
 * Exercises the per-device push settings screen against a device reached through INetSDK. The
 * screen loads its config first, and the save button appears only once that is done. The test
 * checks save validation, expanding alarm-type rows into channel and input rows, choosing the push
 * type through CommonSpinnerActivity, and saving. A save writes a subscriber entry to the device
 * and PushItem records locally and returns code 129. Reopening the screen must restore the
 * choices. Switching push off returns 130 and removes only this app's registration. A refused
 * login leaves saving unavailable.
 */
package com.mm.android.direct.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.mm.Await;
import com.mm.Tap;
import com.mm.android.direct.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.db.ChannelManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.logic.R;

@RunWith(RobolectricTestRunner.class)
public class PushConfigOldActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Database id of the device stored by storeDevice; start() passes it as the deviceId extra.
	 */
	private int mId;

	@Before
	public void setUp() {
		// Same registration setup as the list test; its id is expected back as registerId.
		INetSDK.reload();
		app.getSharedPreferences("com.google.android.c2dm", 0).edit().putString("dm_registration", "reg-test-1")
				.putLong("time", System.currentTimeMillis()).commit();
	}

	private void storeDevice(String password) {
		// The stored device has 8 channels, which become the 8 child rows of Motion detection.
		mId = DevicePushFragmentTest.storeDevice("Warehouse NVR", "192.0.2.10", password, 8);
	}

	/** Opens the screen as the device push list does. */
	private PushConfigOldActivity start() {
		// alarmInCount 4 yields the rows Alarm input 01 to 04.
		Intent intent = new Intent(app, PushConfigOldActivity.class).putExtra("deviceId", mId)
				.putExtra("alarmInCount", 4).putExtra("isDirectVTO", false);
		return Robolectric.buildActivity(PushConfigOldActivity.class, intent).setup().get();
	}

	private PushConfigOldActivity open() {
		final PushConfigOldActivity activity = start();
		// The save button turns visible only after loading; a refused login leaves it INVISIBLE,
		// as the last test checks.
		Await.until(() -> activity.findViewById(R.id.title_right_image).getVisibility() == View.VISIBLE);
		return activity;
	}

	private static View row(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.common_list);
		// Unlike the list tests, no header offset is added: positions here are adapter positions.
		return list.getAdapter().getView(position, null, list);
	}

	private static void tapRow(Activity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.common_list);
		// Tapping an alarm-type row expands or collapses its children, which shifts the positions
		// of every row below it.
		list.performItemClick(row(activity, position), position, position);
	}

	private static void checkRow(Activity activity, int position) {
		// Tapping the icon toggles that row's selection.
		row(activity, position).findViewById(R.id.change_item_icon).performClick();
	}

	private static String title(Activity activity, int position) {
		return ((TextView) row(activity, position).findViewById(R.id.changel_item_dname)).getText().toString();
	}

	private static boolean checked(Activity activity, int position) {
		ImageView icon = (ImageView) row(activity, position).findViewById(R.id.change_item_icon);
		// A row counts as checked when its icon was created from the cameralist_select_h drawable.
		return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.cameralist_select_h;
	}

	private static int count(Activity activity) {
		return ((ListView) activity.findViewById(R.id.common_list)).getAdapter().getCount();
	}

	private static JSONArray subscribers() throws Exception {
		// Always reads with the credentials of the device that logs in successfully.
		long handle = INetSDK.LoginEx2("192.0.2.10", 37777, "admin", "Admin1234", 0, null, new NET_DEVICEINFO_Ex(),
				new Integer(0));
		char[] buffer = new char[64 * 1024];
		assertTrue(INetSDK.GetNewDevConfig(handle, "PushSubscribers", -1, buffer, buffer.length, new Integer(0), 5000));
		INetSDK.Logout(handle);
		return new JSONObject(new String(buffer).trim()).getJSONArray("subscribers");
	}

	/** Choose alarm types, channels, inputs and push type, save for 7 days. */
	@Test
	public void saveSubscribesOnTheDeviceStoresRecordsAndRestoresThem() throws Exception {
		// The screen opens with four collapsed alarm-type rows.
		storeDevice("Admin1234");
		PushConfigOldActivity activity = open();
		assertEquals(4, count(activity));
		assertEquals(Arrays.asList("Motion detection", "Video blind", "Alarm input", "Disk alarm"),
				Arrays.asList(title(activity, 0), title(activity, 1), title(activity, 2), title(activity, 3)));
		ShadowActivity shadow = shadowOf(activity);

		// nothing checked, or no days: only the message
		Tap.guarded(activity.findViewById(R.id.title_right_image));
		// Saving with nothing checked, and again with the days field empty, only shows a message;
		// no result is set because the screen does not finish.
		assertEquals("No data.", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.day)).setText("");
		Tap.guarded(activity.findViewById(R.id.title_right_image));
		assertEquals("Enter the number of days.", ShadowToast.getTextOfLatestToast());
		assertNull(shadow.getResultIntent());

		// Expanding Motion detection adds 8 channel rows: 4 + 8 = 12 rows.
		tapRow(activity, 0);
		assertEquals(12, count(activity));
		// Rows 1 and 3 are channels 1 and 3, saved as VideoMotion indexes [0,2].
		checkRow(activity, 1);
		checkRow(activity, 3);
		// With motion expanded, Alarm input moves to row 2 + 8 = 10. Its inputs then fill rows 11
		// to 14, so row 13 is input 03, saved as AlarmLocal [2]; Disk alarm follows at row 15.
		tapRow(activity, 10);
		assertEquals("Alarm input 01", title(activity, 11));
		assertEquals("Alarm input 04", title(activity, 14));
		checkRow(activity, 13);
		assertEquals("Disk alarm", title(activity, 15));
		checkRow(activity, 15);

		// The push type is picked in a single-select spinner started for result with eventId 9.
		// That activity is built by hand and its result is fed back.
		activity.findViewById(R.id.push_config_pushtype_layout).performClick();
		Intent spinnerIntent = shadow.getNextStartedActivityForResult().intent;
		assertEquals(CommonSpinnerActivity.class.getName(), spinnerIntent.getComponent().getClassName());
		assertFalse(spinnerIntent.getBooleanExtra("isMutSelect", true));
		assertEquals(9, spinnerIntent.getIntExtra("eventId", 0));
		Activity spinner = Robolectric.buildActivity(CommonSpinnerActivity.class, spinnerIntent).setup().get();
		ListView choices = (ListView) spinner.findViewById(R.id.common_list);
		choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(spinner).getResultCode());
		Intent picked = shadowOf(spinner).getResultIntent();
		assertEquals(Arrays.asList(1), picked.getIntegerArrayListExtra("item_selected_ids"));
		shadow.receiveResult(spinnerIntent, Activity.RESULT_OK, picked);
		assertEquals("Snapshot", ((TextView) activity.findViewById(R.id.push_config_pushtype_text)).getText().toString());

		((EditText) activity.findViewById(R.id.day)).setText("7");
		// 7 days becomes a period of 7 * 86400 = 604,800 seconds.
		Tap.guarded(activity.findViewById(R.id.title_right_image));
		Await.until(activity::isFinishing);
		assertEquals(129, shadow.getResultCode());
		assertEquals(mId, shadow.getResultIntent().getIntExtra("deviceId", -1));

		JSONArray subs = subscribers();
		assertEquals(1, subs.length());
		JSONObject sub = subs.getJSONObject(0);
		assertEquals("reg-test-1", sub.getString("registerId"));
		assertEquals(604800, sub.getLong("period"));
		JSONObject events = sub.getJSONObject("events");
		assertEquals("[0,2]", events.getJSONArray("VideoMotion").toString());
		assertEquals("[2]", events.getJSONArray("AlarmLocal").toString());
		// isNull is true for absent or JSON-null keys; with length 5 (VideoMotion, AlarmLocal and
		// three storage keys), the storage keys are present with null values.
		assertTrue(events.isNull("StorageNotExist") && events.isNull("StorageLowSpace") && events.isNull("StorageFailure"));
		assertEquals(5, events.length());

		// Six records: two motion channels, one alarm input and three storage events from the one
		// Disk alarm row. Each record carries push type 1, Snapshot.
		List<PushItem> items = PushManager.instance().getPushItemsByDid(mId);
		List<String> types = new ArrayList<String>();
		for (PushItem item : items) {
			types.add(item.getType());
			assertEquals(1, item.getPushType());
		}
		assertEquals("[VideoMotion, VideoMotion, AlarmLocal, StorageNotExist, StorageLowSpace, StorageFailure]",
				types.toString());

		// reopened, the choices come back
		PushConfigOldActivity again = open();
		// Reopened collapsed, Disk alarm at row 3 is checked. Expanding Alarm input puts inputs at
		// rows 3 to 6 with only 03 checked, and expanding motion then shows channels 1 and 3 at
		// rows 1 and 3.
		assertEquals("Snapshot", ((TextView) again.findViewById(R.id.push_config_pushtype_text)).getText().toString());
		assertEquals(4, count(again));
		assertTrue(checked(again, 3));
		tapRow(again, 2);
		assertEquals(Arrays.asList(false, false, true, false),
				Arrays.asList(checked(again, 3), checked(again, 4), checked(again, 5), checked(again, 6)));
		tapRow(again, 0);
		assertEquals(Arrays.asList(false, true, false, true),
				Arrays.asList(checked(again, 0), checked(again, 1), checked(again, 2), checked(again, 3)));
	}

	/** Switch push off for a subscribed device. */
	@Test
	public void switchOffRemovesTheSubscriptionOnTheDeviceAndTheRecords() throws Exception {
		// Two subscriptions are set on the device directly, one under another registration id,
		// while only this app's local record is written.
		storeDevice("Admin1234");
		long handle = INetSDK.LoginEx2("192.0.2.10", 37777, "admin", "Admin1234", 0, null, new NET_DEVICEINFO_Ex(),
				new Integer(0));
		HashMap<String, ArrayList<Integer>> map = new HashMap<String, ArrayList<Integer>>();
		map.put("VideoMotion", new ArrayList<Integer>(Arrays.asList(0)));
		assertTrue(PushHelper.instance().startPushAlarm(handle, "reg-other", 86400, map, null, "Warehouse NVR"));
		assertTrue(PushHelper.instance().startPushAlarm(handle, "reg-test-1", 86400, map, null, "Warehouse NVR"));
		INetSDK.Logout(handle);
		int channelId = ChannelManager.instance().getNormalChannelsByDid(mId).get(0).getId();
		PushManager.instance().insertPushItem(new PushItem(channelId, mId, null, "VideoMotion", 0,
				System.currentTimeMillis() + 86400000L));

		PushConfigOldActivity activity = open();
		// The enable icon asks for confirmation; accepting finishes with code 130.
		Tap.guarded(activity.findViewById(R.id.push_config_enable_img));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Await.until(activity::isFinishing);
		assertEquals(130, shadowOf(activity).getResultCode());
		assertEquals(mId, shadowOf(activity).getResultIntent().getIntExtra("deviceId", -1));
		assertFalse(PushManager.instance().isDeviceSubscribed(mId));
		// Only the entry registered under this app's id is removed; the other registration
		// survives.
		JSONArray subs = subscribers();
		assertEquals(1, subs.length());
		assertEquals("reg-other", subs.getJSONObject(0).getString("registerId"));
	}

	/** A refused login shows its error, closes the progress and leaves saving off. */
	@Test
	public void failedLoginShowsTheErrorAndClosesTheProgress() {
		storeDevice("wrong");
		final PushConfigOldActivity activity = start();
		// The wait ends once the error toast is shown and the progress dialog is closed.
		Await.until(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(ErrorHelper.getError(INetSDK.NET_LOGIN_ERROR_PASSWORD, app), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.title_right_image).getVisibility());
	}
}
