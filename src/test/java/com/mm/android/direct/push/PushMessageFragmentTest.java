/*
 * Feeds alarm messages through C2DMReceiver.onReceive, then opens the received-push list from side
 * menu item 8. It checks the order of the list, the type filter, clear all, tap-to-open and
 * long-press delete. Results are checked both in the list rows and in the pushMessage shared
 * preferences where messages are stored.
 */
package com.mm.android.direct.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectBaseCamera;
import com.mm.Await;
import com.mm.android.direct.c2dm.C2DMReceiver;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.logic.R;
import com.mm.uc.PlayWindow;

@RunWith(RobolectricTestRunner.class)
public class PushMessageFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The fragment under test; it must be set before list(), row(), types(), tap() or filter() is
	 * called.
	 */
	private Fragment mList;

	@Before
	public void setUp() {
		INetSDK.reload();
	}

	private void receive(String alarm) {
		// Calls the receiver directly with a RECEIVE intent instead of sending a broadcast.
		new C2DMReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", alarm));
	}

	private ListView list() {
		return (ListView) mList.getView().findViewById(R.id.device_listview);
	}

	private View row(int position) {
		return list().getAdapter().getView(position + list().getHeaderViewsCount(), null, list());
	}

	private List<String> types() {
		List<String> types = new ArrayList<String>();
		// The adapter count minus the header rows gives the number of message rows.
		for (int i = 0; i < list().getAdapter().getCount() - list().getHeaderViewsCount(); i++) {
			types.add(((TextView) row(i).findViewById(R.id.push_type_name)).getText().toString());
		}
		return types;
	}

	private void tap(int position) {
		// position + 1 is the list position past the single header row, and the data position is
		// used as the id.
		list().performItemClick(row(position), position + 1, position);
	}

	private void filter(int item) {
		mList.getView().findViewById(R.id.title_center_parent).performClick();
		// The filter choices appear in a popup opened from the title; item 0 shows all types and
		// item 1 motion only.
		ListView choices = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		choices.performItemClick(null, item, item);
		ShadowLooper.idleMainLooper();
	}

	private static void confirm(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String stored(String number) {
		// Messages are stored under keys "0", "1" and so on, in the order they were received.
		return app.getSharedPreferences("pushMessage", 0).getString(number, null);
	}

	/**
	 * Menu item 8 lists the received pushes newest first (of stored devices only); the
	 * filter shows one type and clear all removes the shown ones; a tap marks one read and opens
	 * it (not without a storage card, and a disk alarm has nothing to open); long press deletes one.
	 */
	@Test
	public void listFilterClearOpenAndDelete() {
		// The second message names id nvr + 1, which has no stored device, so it is left out. The
		// list shows the other three newest first: disk, local, motion.
		int nvr = DevicePushFragmentTest.storeDevice("Warehouse NVR", "192.0.2.10", "Admin1234", 8);
		receive("Warehouse NVR::" + nvr + "::0::VideoMotion::2024-05-01 10:00:00::7::1");
		receive("Gone DVR::" + (nvr + 1) + "::0::VideoMotion::2024-05-01 10:02:00::8::1");
		receive("Warehouse NVR::" + nvr + "::2::AlarmLocal::2024-05-01 10:05:00::9::1");
		receive("Warehouse NVR::" + nvr + "::0::StorageNotExist::2024-05-01 10:10:00::10::1");
		String motion = app.getString(R.string.alarm_type_motion);
		String local = app.getString(R.string.alarm_type_local);
		String disk = app.getString(R.string.alarm_type_no_disk);

		ActivityController<CCTVMainActivity> controller = Robolectric.buildActivity(CCTVMainActivity.class).setup();
		CCTVMainActivity main = controller.get();
		mList = DevicePushFragmentTest.openMenu(main, 8);
		assertTrue(mList instanceof PushMessageFragment);
		assertEquals(Arrays.asList(disk, local, motion), types());
		// Channel index 2 is shown as Channel 3; the disk alarm row shows only the device name.
		assertEquals("Warehouse NVR - Channel 3", ((TextView) row(1).findViewById(R.id.push_device)).getText().toString());
		assertEquals("Warehouse NVR", ((TextView) row(0).findViewById(R.id.push_device)).getText().toString());

		// motion alarms only, cleared; nothing left to clear; all alarms again
		filter(1);
		// Clearing under the motion filter removes keys "0" and "1", including the message of the
		// device not in the list. A second clear on the empty list only shows "No data.".
		assertEquals(Arrays.asList(motion), types());
		main.findViewById(R.id.title_right_image).performClick();
		confirm(app.getString(R.string.common_msg_del_allpush_confirm));
		Await.until(() -> types().isEmpty());
		assertNull(stored("0"));
		assertNull(stored("1"));
		main.findViewById(R.id.title_right_image).performClick();
		assertEquals("No data.", ShadowToast.getTextOfLatestToast());
		filter(0);
		assertEquals(Arrays.asList(disk, local), types());

		// a tap marks read and opens the alarm; without a storage card it only says so
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With no card, the tap still marks the message (key "2"), but it only shows the no-card
		// toast and starts nothing.
		tap(1);
		assertEquals(app.getString(R.string.pb_sdcard_not_exist), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(stored("2").endsWith("::1"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(1);
		// With a card, the tap opens PushEventsTabActivity with the stored message and its push
		// type; built by hand, it plays channel 2.
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(PushEventsTabActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("pushType", -1));
		assertTrue(open.getStringExtra("msg").startsWith("Warehouse NVR::" + nvr + "::2::AlarmLocal::"));
		FragmentActivity event = Robolectric.buildActivity(PushEventsTabActivity.class, open).setup().get();
		PlayWindow window = (PlayWindow) event.findViewById(R.id.playwindow);
		Await.until(() -> window.isStreamPlayed(0));
		assertEquals(2, ((DirectBaseCamera) window.getCamera(0)).getChannel());
		// Pausing and resuming refreshes the list, so row 1 now shows the read icon.
		controller.pause().resume();
		ImageView icon = (ImageView) row(1).findViewById(R.id.push_type);
		assertEquals(R.drawable.alarm_body_readedmessage_h, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// The disk alarm is marked read, but nothing is opened for it.
		tap(0);
		assertTrue(stored("3").endsWith("::1"));
		assertNull(shadowOf(main).getNextStartedActivity());

		// long press deletes one
		ListView list = list();
		// The long-click listener is called directly with list position 1, past the header. After
		// confirming, only the local alarm remains and key "3" is gone.
		list.getOnItemLongClickListener().onItemLongClick(list, row(0), 1, list.getAdapter().getItemId(1));
		confirm(app.getString(R.string.common_msg_del_confirm));
		assertEquals(Arrays.asList(local), types());
		assertNull(stored("3"));
	}
}
