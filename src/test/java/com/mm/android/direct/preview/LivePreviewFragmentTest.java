/*
 * Tests live preview on the main screen as the app starts it: opening channels from the device
 * list, splits, the memory switch, fast preview, favourite groups and the landscape menu thread.
 * Each test first stores devices with store(), then start() builds the main activity and returns
 * the preview fragment. Screens the main screen starts are captured by next(), driven by hand
 * (DeviceListActivity through pick()), and returned by passBack(), which puts the main activity
 * through the lifecycle Android would. Play windows are then checked through PlayWindow, their
 * cell text and the preview manager's camera-to-channel mapping.
 */
package com.mm.android.direct.preview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectBaseCamera;
import com.mm.Await;
import com.mm.Tap;
import com.mm.android.direct.devicemanager.FlirDeviceDetailActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;
import com.mm.logic.R;
import com.mm.uc.PlayWindow;

/** Live preview on the main screen, as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewFragmentTest {
	/**
	 * Both fields are set by start(); next() and passBack() use the controller to drive the main
	 * activity's lifecycle.
	 */
	private ActivityController<CCTVMainActivity> mController;
	private CCTVMainActivity mMain;

	@Before
	public void setUp() {
		// INetSDK is reloaded before each test, as in the menu test.
		INetSDK.reload();
	}

	/** Stores a device with its channels, as the device screens do; returns its channel ids. */
	public static List<Integer> store(String name, String ip, String pwd, int channels) {
		// Uses admin as the user, which is what most stored devices here log in with.
		return store(name, ip, "admin", pwd, channels);
	}

	/**
	 * Adds the device with port 37777 and type 1, then inserts channels named Channel and returns
	 * their ids in the order getChannelsByDid gives.
	 */
	static List<Integer> store(String name, String ip, String user, String pwd, int channels) {
		Device d = new Device();
		d.setDeviceName(name);
		d.setIp(ip);
		d.setPort("37777");
		d.setUserName(user);
		d.setPassWord(pwd);
		d.setDeviceType(1);
		d.setChannelCount(channels);
		DeviceManager.instance().addDevice(d);
		// The new device's id is read from the devices sequence, so it must be read right after
		// addDevice, before anything else inserts a device.
		int id = DBHelper.instance().getSequence("devices");
		ChannelManager.instance().insertChannelsByDid(id, channels, "Channel");
		List<Integer> ids = new ArrayList<Integer>();
		for (Channel c : ChannelManager.instance().getChannelsByDid(id)) {
			ids.add(c.getId());
		}
		return ids;
	}

	private LivePreviewFragment start() {
		mController = Robolectric.buildActivity(CCTVMainActivity.class).setup();
		mMain = mController.get();
		// The preview fragment is attached through a posted transaction; idling lets current()
		// find it.
		ShadowLooper.idleMainLooper();
		return (LivePreviewFragment) current();
	}

	/** A guarded tap (UIUtility.isFastDoubleClick drops taps less than 500 ms apart). */
	public static void click(View v) {
		// Advancing 700 ms first puts every tap past the 500 ms guard, whatever happened just
		// before.
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(700));
		assertTrue(Tap.guarded(v));
		ShadowLooper.idleMainLooper();
	}

	static PlayWindow playWindow(LivePreviewFragment f) {
		return (PlayWindow) f.getView().findViewById(R.id.playwindow);
	}

	public static String text(PlayWindow pw, int win) {
		return ((TextView) ((PlayWindowControl) pw.getWindowComponent(win)).getView()).getText().toString();
	}

	/** Waits until window win plays (its cell names the channel) or failed. */
	static void awaitOpened(final PlayWindow pw, final int win) {
		Await.until(() -> pw.isStreamPlayed(win)
				|| ((PlayWindowControl) pw.getWindowComponent(win)).getState() == PlayWindowControl.WIN_STATES.REFRESH);
	}

	/** A finger taps window win. */
	static void tap(PlayWindow pw, int win) {
		// Taps the centre of the cell with a 50 ms press, then advances the looper 500 ms so the
		// tap's delayed handling runs.
		View cell = pw.getChildAt(win);
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		pw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pw.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(500));
	}

	/** The screen the main screen started; the main screen goes to the background meanwhile. */
	private IntentForResult next(Class<?> screen, int requestCode) {
		IntentForResult next = shadowOf(mMain).getNextStartedActivityForResult();
		// The main activity is paused and stopped, as it would be when another screen comes on
		// top.
		mController.pause().stop();
		assertEquals(screen.getName(), next.intent.getComponent().getClassName());
		// Only the low 16 bits are compared, because a request started from a support Fragment
		// carries extra bits above them.
		assertEquals(requestCode, next.requestCode & 0xffff);
		return next;
	}

	/** The started screen finished: the main screen comes back with its result. */
	private void passBack(IntentForResult started, Activity screen) {
		assertTrue(screen.isFinishing());
		passBack(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private void passBack(IntentForResult started, int resultCode, Intent data) {
		// Restart, result, then resume: as on a device, the result is delivered after the activity
		// restarts but before it resumes.
		mController.restart();
		shadowOf(mMain).receiveResult(started.intent, resultCode, data);
		mController.resume();
		ShadowLooper.idleMainLooper();
	}

	/** Picks the channels in DeviceListActivity as started; multi: checks them and confirms. */
	private void pick(IntentForResult started, Integer... channelIds) {
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, started.intent).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.device_list_view);
		for (int row = 0; row < lv.getCount(); row++) {
			Object item = lv.getItemAtPosition(row);
			// Clicks each row holding one of the wanted channels. In single mode the first click
			// finishes the list, so confirm is pressed only while the list is still open.
			if (item instanceof Channel && Arrays.asList(channelIds).contains(((Channel) item).getId())) {
				lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
			}
		}
		if (!list.isFinishing()) {
			list.findViewById(R.id.device_list_confirm).performClick();
		}
		passBack(started, list);
	}

	/** Open one channel and several, a refused login, split 4/9/16, the memory switch. */
	@Test
	public void opensChannelsSplitsAndMemorySwitchClosesAndRestores() {
		List<Integer> nvr = store("Warehouse NVR", "192.0.2.10", "Admin1234", 8);
		// The camera is stored with a wrong password, so its window has to fail at login.
		List<Integer> door = store("Front Door Camera", "192.0.2.21", "wrong", 1);
		LivePreviewFragment f = start();
		PlayWindow pw = playWindow(f);

		tap(pw, 0);
		IntentForResult single = next(DeviceListActivity.class, 120);
		assertEquals("singleopen", single.intent.getStringExtra("type"));
		pick(single, nvr.get(1));
		awaitOpened(pw, 0);
		// Channel index 1 is named "Warehouse NVR-Channel 02": the device name, a dash, then the
		// channel name numbered from 01.
		assertEquals("Warehouse NVR-Channel 02", text(pw, 0));

		click(f.getView().findViewById(R.id.title_right_image));
		IntentForResult multi = next(DeviceListActivity.class, 120);
		assertEquals("multiopen", multi.intent.getStringExtra("type"));
		// The multi-select request carries the channels already open.
		assertEquals(Arrays.asList(nvr.get(1)), multi.intent.getIntegerArrayListExtra("openChannels"));
		pick(multi, nvr.get(0), nvr.get(2), door.get(0));
		awaitOpened(pw, 3);
		List<Integer> shown = Arrays.asList(nvr.get(0), nvr.get(1), nvr.get(2), door.get(0));
		// The windows hold, in order, NVR channels 0, 1 and 2, then the camera.
		assertEquals(shown, channels(f, pw, 4));
		awaitOpened(pw, 2);
		assertTrue(pw.isStreamPlayed(0) && pw.isStreamPlayed(1) && pw.isStreamPlayed(2));
		assertFalse(pw.isStreamPlayed(3));
		// Window 3 failed: it does not play, and its cell shows the login-password error.
		assertTrue(text(pw, 3), text(pw, 3).contains(mMain.getString(R.string.error_login_password)));

		// Switches to 9, then 16, then back to 4 cells.
		for (int[] split : new int[][] { { R.id.home_nine_windows, 9 }, { R.id.home_sixteen_windows, 16 },
				{ R.id.home_four_windows, 4 } }) {
			click(f.getView().findViewById(split[0]));
			assertEquals(split[1], pw.getPageCellNumber());
		}

		// The first tap closes every camera; the second reopens the same four in the same windows.
		click(f.getView().findViewById(R.id.home_memory_switch));
		assertTrue(pw.getAllCameras().isEmpty());
		click(f.getView().findViewById(R.id.home_memory_switch));
		Await.until(() -> pw.getAllCameras().size() == 4);
		assertEquals(shown, channels(f, pw, 4));

		// fast preview: from the device list, the device's screen returns all its channels ("gIds")
		ExpandableListView menu = (ExpandableListView) mMain.findViewById(R.id.mainmenu_leftmenu);
		// Side-menu group 0, child 2 opens the device list; row 1's rename entry starts the device
		// detail screen with request 100, which returns 101 with all eight channel ids.
		menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 2)), 2);
		ShadowLooper.idleMainLooper();
		ListView devices = (ListView) current().getView().findViewById(R.id.device_listview);
		devices.performItemClick(devices.getAdapter().getView(1, null, devices), 1, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.devicemanager_rename).performClick();
		passBack(next(FlirDeviceDetailActivity.class, 100), 101,
				new Intent().putIntegerArrayListExtra("gIds", new ArrayList<Integer>(nvr)));
		LivePreviewFragment fast = (LivePreviewFragment) current();
		PlayWindow all = playWindow(fast);
		// Eight channels no longer fit in four cells, so preview switches to the 9-cell split.
		Await.until(() -> all.getAllCameras().size() == 8 && all.isStreamPlayed(7));
		assertEquals(9, all.getPageCellNumber());
		assertEquals(nvr, channels(fast, all, 8));
	}

	/** In landscape the menu hides after a countdown; the countdown's thread ends with the screen. */
	@Test
	@Config(qualifiers = "land")
	public void landscapeMenuCountdownEndsWithTheScreen() throws Exception {
		start();
		Thread countdown = null;
		// Finds the countdown thread by its class name ending in $HideHorMenuThread; only a live
		// one is taken.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith("$HideHorMenuThread") && t.isAlive()) {
				countdown = t;
			}
		}
		assertNotNull(countdown);
		mController.pause().stop().destroy();
		// After destroy, the thread must end within 3 s.
		countdown.join(3000);
		assertFalse(countdown.isAlive());
	}

	private Fragment current() {
		return mMain.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
	}

	/** The channels of the first windows, as the preview's manager maps their cameras. */
	private static List<Integer> channels(LivePreviewFragment f, PlayWindow pw, int count) {
		// Reads the fragment's private mPreviewManager by reflection and maps each of the first
		// count windows' cameras back to its channel id.
		LivePreviewManager m = ReflectionHelpers.getField(f, "mPreviewManager");
		List<Integer> ids = new ArrayList<Integer>();
		for (int win = 0; win < count; win++) {
			ids.add(m.cameraToChannel((DirectBaseCamera) pw.getCamera(win)).getId());
		}
		return ids;
	}

	/** A new group with the selected channel, another channel added to it, the group played. */
	@Test
	public void favouritesMakeGroupAddChannelAndPlayGroup() {
		List<Integer> nvr = store("Warehouse NVR", "192.0.2.10", "Admin1234", 8);
		LivePreviewFragment f = start();
		PlayWindow pw = playWindow(f);
		tap(pw, 0);
		pick(next(DeviceListActivity.class, 120), nvr.get(0));
		awaitOpened(pw, 0);

		click(f.getView().findViewById(R.id.home_favorite));
		View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Adding opens the dialog screen with request 5, type 5 and the selected window's channel
		// id.
		click(panel.findViewById(R.id.add));
		IntentForResult add = next(DialogActivity.class, 5);
		assertEquals(5, add.intent.getIntExtra("type", 0));
		assertEquals(nvr.get(0).intValue(), add.intent.getIntExtra("channel_id", -1));
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, add.intent).setup().get();
		((EditText) dialog.findViewById(R.id.new_group_name)).setText("Yard");
		dialog.findViewById(R.id.new_group_ok).performClick();
		passBack(add, dialog);
		// The new group is saved once the dialog closes, and the result is shown as a toast.
		assertEquals(mMain.getString(R.string.fav_channel_success), ShadowToast.getTextOfLatestToast());

		tap(pw, 1);
		pick(next(DeviceListActivity.class, 120), nvr.get(3));
		awaitOpened(pw, 1);
		ListView groups = (ListView) panel.findViewById(R.id.favorite_list);
		// Tapping row 1 of the favourite list adds window 1's channel to Yard, as the group's two
		// channel ids show.
		groups.performItemClick(groups.getAdapter().getView(1, null, groups), 1, 0);
		Group yard = GroupManager.instance().getAllGroups().get(0);
		assertEquals("Yard", yard.getName());
		assertEquals(Arrays.asList(nvr.get(0), nvr.get(3)), yard.getChannelIds());

		// The memory switch empties the windows, and the group's play button then reopens both
		// channels in windows 0 and 1.
		click(f.getView().findViewById(R.id.home_memory_switch));
		assertTrue(pw.getAllCameras().isEmpty());
		groups.getAdapter().getView(1, null, groups).findViewById(R.id.favorite_item_play).performClick();
		awaitOpened(pw, 1);
		assertTrue(pw.isStreamPlayed(0) && pw.isStreamPlayed(1));
		assertEquals(Arrays.asList(nvr.get(0), nvr.get(3)), channels(f, pw, 2));
	}
}
