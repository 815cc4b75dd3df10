/*
 * Tests the live-preview toolbar, with INetSDK answering as a device would. open() builds the main
 * screen, hands channel ids to the preview as a device-list result and waits until the last window
 * plays. click() then taps toolbar or pop-up views through the double-tap guard. Results are
 * checked in three places: files on the mounted external storage, toasts, and the device state
 * read back through INetSDK logins and config queries. Two tests replace INetSDK methods with
 * shadows that log each call and forward it through a reflector to the real method.
 */
package com.mm.android.direct.preview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Await;
import com.mm.Tap;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.logic.R;
import com.mm.uc.PlayWindow;

/**
 * The tools of live preview's menu bar on the main screen: snapshot,
 * recording, sound, talk, PTZ, fisheye, stream, encode settings, colours, alarm outputs and
 * instant playback, each checked on the files written or on the simulated device.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePreviewFragmentMenuTest {
	/**
	 * Address of the eight-channel device that most tests store; config() and the extra logins use
	 * it too.
	 */
	private static final String NVR = "192.0.2.10";

	/**
	 * mMain, mPreview and mPlay are all set by open(), so every test has to call open() before
	 * using the helpers that read them.
	 */
	private CCTVMainActivity mMain;
	private LivePreviewFragment mPreview;
	private PlayWindow mPlay;

	/**
	 * Passes the PTZ commands on to the device stand-in and keeps what the device answered. Only
	 * the PTZ test instruments the stand-in: that gives it Robolectric's clock, which playback's
	 * "recorded spans are past" check must not see.
	 */
	@Implements(INetSDK.class)
	public static class PtzSpy {
		/**
		 * A synchronized list, because the preview may add commands from another thread while
		 * Await.until reads the list from the test thread.
		 */
		static final List<String> sCommands = Collections.synchronizedList(new ArrayList<String>());

		@Implementation
		protected static boolean PTZControlEx(long login, int channel, int command, int param1, int param2,
				int param3, boolean stop) {
			// The reflector's @Direct call reaches the real INetSDK method; calling INetSDK
			// directly would land in this shadow again and recurse.
			boolean done = reflector(Sdk.class).PTZControlEx(login, channel, command, param1, param2, param3, stop);
			// Command 10 with param2 7, not a stop and accepted, is logged as "10:7"; command 2
			// with stop true is logged as "2 stop"; a call that returned false gets " refused" at
			// the end.
			sCommands.add(command + (command == 10 ? ":" + param2 : "") + (stop ? " stop" : "") + (done ? "" : " refused"));
			return done;
		}
	}

	/** Refuses the first playback with the error on which the preview retries on the other stream. */
	@Implements(INetSDK.class)
	public static class PlaybackSpy {
		/**
		 * Holds the stream type of every playback request in call order; the playback test clears
		 * it itself, since setUp does not.
		 */
		static final List<Integer> sTypes = Collections.synchronizedList(new ArrayList<Integer>());

		@Implementation
		protected static long PlayBackByTimeEx(long login, int channel, long start, long end, int type) {
			sTypes.add(type);
			// Only the first request fails: the code is set through INetSDK's static fail method,
			// found by reflection, and 0 is returned; every later request goes to the real method.
			if (sTypes.size() == 1) {
				ReflectionHelpers.callStaticMethod(INetSDK.class, "fail", ClassParameter.from(int.class, 0x80000018));
				return 0;
			}
			return reflector(Sdk.class).PlayBackByTimeEx(login, channel, start, end, type);
		}
	}

	@ForType(INetSDK.class)
	interface Sdk {
		@Static
		@Direct
		boolean PTZControlEx(long login, int channel, int command, int param1, int param2, int param3, boolean stop);

		@Static
		@Direct
		long PlayBackByTimeEx(long login, int channel, long start, long end, int type);
	}

	@Before
	public void setUp() {
		// INetSDK is reloaded and the PTZ log cleared before every test, so no test sees logins,
		// talks or commands left by another.
		INetSDK.reload();
		PtzSpy.sCommands.clear();
		// Snapshots and recordings need mounted storage; one test unmounts it afterwards to check
		// the no-SD-card path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Starts the main screen and opens the channels as DeviceListActivity's "multiopen" returns them. */
	private void open(Integer... channelIds) {
		mMain = Robolectric.buildActivity(CCTVMainActivity.class).setup().get();
		// The preview fragment is attached through a posted transaction, so the looper must idle
		// before findFragmentById can find it.
		ShadowLooper.idleMainLooper();
		mPreview = (LivePreviewFragment) mMain.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
		mPlay = (PlayWindow) mPreview.getView().findViewById(R.id.playwindow);
		// Calls onActivityResult directly with request 120 and result 1, carrying the ids under
		// gIds, just as the device list's result would arrive.
		mPreview.onActivityResult(120, 1,
				new Intent().putIntegerArrayListExtra("gIds", new ArrayList<Integer>(Arrays.asList(channelIds))));
		// Waits only for the last window, relying on the channels filling windows 0 to n-1 in the
		// order given.
		Await.until(() -> mPlay.isStreamPlayed(channelIds.length - 1));
	}

	/** A tap past the double-click guard. */
	private void click(int id) {
		// Looks in the fragment's own views first, then falls back to the pop-up shown last, so
		// one helper serves the toolbar and its pop-ups alike.
		View v = mPreview.getView().findViewById(id);
		if (v == null) {
			v = popup().findViewById(id);
		}
		// Tap.guarded must report that the tap went through; a false result fails the test at once
		// instead of leaving the tap silently dropped.
		assertTrue(Tap.guarded(v));
		ShadowLooper.idleMainLooper();
	}

	/** The content of the pop-up shown last. */
	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private boolean selected(int id) {
		return mPreview.getView().findViewById(id).isSelected();
	}

	private static void touch(View v, int action, float x, float y) {
		// Uses Robolectric's uptime clock, so events carry the same timebase as the looper the
		// views post to.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private String toast() {
		// Waits for any toast, then resets the shadow so the next call waits for a new toast
		// instead of finding this one again.
		Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static long login(String ip, String user, String pwd) {
		// Port 37777 matches the port that store() saves, so these logins reach the same device
		// the preview uses.
		return INetSDK.LoginEx2(ip, 37777, user, pwd, 0, null, null, null);
	}

	/** The device's config of channel 0, as the stand-in keeps it. */
	private static JSONObject config(String command) throws Exception {
		// new String over the whole 4096-char buffer keeps the unused NUL chars; trim removes
		// them, since it drops every char up to U+0020, and only then can the JSON be parsed.
		char[] buffer = new char[4096];
		assertTrue(INetSDK.GetNewDevConfig(login(NVR, "admin", "Admin1234"), command, 0, buffer, buffer.length, null, 0));
		return new JSONObject(new String(buffer).trim());
	}

	private static List<File> files(String dir) {
		// listFiles returns null when the directory does not exist, and an empty list is returned
		// instead.
		File[] files = new File(SDCardUtil.getSDCardPath() + dir).listFiles(File::isFile);
		return files == null ? new ArrayList<File>() : Arrays.asList(files);
	}

	/** A snapshot and a recording of the selected window are written; the sound switches. */
	@Test
	public void snapshotRecordingAndSound() throws Exception {
		open(LivePreviewFragmentTest.store("Warehouse NVR", NVR, "admin", "Admin1234", 8).get(0));
		click(R.id.menu_capture);
		// The snapshot name is the device name with its space turned into an underscore, the
		// channel as 01, then 17 digits and .jpg.
		assertTrue(files("/snapshot").get(0).getName().matches("Warehouse_NVR_01_\\d{17}\\.jpg"));
		click(R.id.menu_record);
		assertTrue(files("/snapshot/video").get(0).getName().endsWith(".dav"));
		// Lets over a second of real time pass before the second tap stops the recording.
		Thread.sleep(1100);
		click(R.id.menu_record);
		assertEquals(str(R.string.pb_record_finish), toast());
		assertFalse(mPlay.isRecording(0));

		click(R.id.menu_sound);
		assertTrue(selected(R.id.menu_hor_sound));
		click(R.id.menu_sound);
		assertFalse(selected(R.id.menu_hor_sound));

		// With storage removed, both tools must toast, and the count of 1 shows that the capture
		// wrote no second file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(R.id.menu_capture);
		assertEquals(str(R.string.player_no_sdcard), toast());
		click(R.id.menu_record);
		assertEquals(str(R.string.player_no_sdcard), toast());
		assertEquals(1, files("/snapshot").size());
	}

	/** Talk on the selected window (refused while the device talks with another), then with a picked device. */
	@Test
	public void talkOnWindowAndOnPickedDevice() {
		int channel = LivePreviewFragmentTest.store("Warehouse NVR", NVR, "admin", "Admin1234", 8).get(0);
		LivePreviewFragmentTest.store("Front Door Camera", "192.0.2.21", "admin", "Camera5678", 1);
		open(channel);
		// A second login on the same device, as guest, used to probe whether the device's talk
		// channel is taken.
		long other = login(NVR, "guest", "Guest1234");

		click(R.id.menu_talk);
		Await.until(() -> selected(R.id.menu_hor_talk));
		// While the app talks, another login's StartTalkEx returns 0.
		assertEquals("the device talks with the app only", 0, INetSDK.StartTalkEx(other, null));
		click(R.id.menu_talk);
		Await.until(() -> !selected(R.id.menu_hor_talk));
		// Once the app's talk has stopped, the other login can talk; the app's next talk attempt
		// then gets the busy error and the tool stays off.
		long talk = INetSDK.StartTalkEx(other, null);
		assertNotEquals(0, talk);
		click(R.id.menu_talk);
		assertEquals(ErrorHelper.getTalkError(INetSDK.NET_LOGIN_ERROR_BUSY, mMain), toast());
		assertFalse(selected(R.id.menu_hor_talk));
		// The other login's talk is stopped so the long-press part starts with the device free.
		INetSDK.StopTalkEx(talk);

		mPreview.getView().findViewById(R.id.menu_talk).performLongClick();
		IntentForResult pick = shadowOf(mMain).getNextStartedActivityForResult();
		DeviceTalkActivity list = Robolectric.buildActivity(DeviceTalkActivity.class, pick.intent).setup().get();
		((ListView) list.findViewById(R.id.device_talk_list)).performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		shadowOf(mMain).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		Await.until(() -> selected(R.id.menu_hor_talk));
		// The picked camera now refuses a talk from a fresh login, while the window's own device
		// accepts one, so the talk went to the picked device.
		assertEquals(0, INetSDK.StartTalkEx(login("192.0.2.21", "admin", "Camera5678"), null));
		assertNotEquals("the window's device is free", 0, INetSDK.StartTalkEx(other, null));
	}

	/** PTZ steps and a preset reach the device, refused without the PTZ right; fisheye. */
	@Test
	@Config(shadows = PtzSpy.class, instrumentedPackages = "com.company.NetSDK")
	public void ptzNeedsTheRightAndFisheye() {
		int admin = LivePreviewFragmentTest.store("Warehouse NVR", NVR, "admin", "Admin1234", 8).get(0);
		// The guest channel opens in window 0 and is selected, and the admin channel goes to
		// window 1.
		open(LivePreviewFragmentTest.store("NVR guest", NVR, "guest", "Guest1234", 1).get(0), admin);
		// Without the PTZ right, the tool toasts and stays unselected.
		click(R.id.menu_cloud);
		assertEquals(str(R.string.common_msg_no_permission), toast());
		assertFalse(selected(R.id.menu_cloud));

		View cell = mPlay.getChildAt(1);
		touch(mPlay, MotionEvent.ACTION_DOWN, cell.getLeft() + 10, cell.getTop() + 10);
		touch(mPlay, MotionEvent.ACTION_UP, cell.getLeft() + 10, cell.getTop() + 10);
		// Tapping window 1 selects it; the looper then advances 400 ms so the tap's delayed
		// handling has run before the PTZ tool is tapped.
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(400));
		click(R.id.menu_cloud);
		Await.until(() -> selected(R.id.menu_cloud));
		float x = mPlay.getWidth() / 2f, y = mPlay.getHeight() / 2f;
		touch(mPlay, MotionEvent.ACTION_DOWN, x, y);
		// A 100 px drag to the left, plus one press and release of plus on each of the three
		// buttons, gives four command and stop pairs; the wheel at 7 adds "10:7", which makes nine
		// entries.
		touch(mPlay, MotionEvent.ACTION_MOVE, x - 100, y);
		touch(mPlay, MotionEvent.ACTION_UP, x - 100, y);
		for (int button : new int[] { R.id.cloud_ptz_zoom, R.id.cloud_ptz_focus, R.id.cloud_ptz_aperture }) {
			click(button);
			View plus = mPreview.getView().findViewById(R.id.child_plus);
			touch(plus, MotionEvent.ACTION_DOWN, 1, 1);
			touch(plus, MotionEvent.ACTION_UP, 1, 1);
		}
		click(R.id.cloud_ptz_ptz);
		((NumberPicker) popup().findViewById(R.id.ptz_wheel)).setValue(7);
		click(R.id.conform);
		Await.until(() -> PtzSpy.sCommands.size() == 9);
		assertEquals(Arrays.asList("2", "2 stop", "4", "4 stop", "6", "6 stop", "8", "8 stop", "10:7"), PtzSpy.sCommands);

		// The PTZ tool is closed first; fisheye then shows a single cell, and turning it off
		// brings back the four-cell split.
		click(R.id.menu_cloud);
		click(R.id.menu_fisheye);
		assertTrue(selected(R.id.menu_fisheye));
		assertEquals(1, mPlay.getPageCellNumber());
		click(R.id.menu_fisheye);
		assertFalse(selected(R.id.menu_fisheye));
		assertEquals(4, mPlay.getPageCellNumber());
	}

	/** SD stream (asked first while recording), HD encode settings saved, colours changed and reset. */
	@Test
	public void streamEncodeSettingsAndColours() throws Exception {
		open(LivePreviewFragmentTest.store("Warehouse NVR", NVR, "admin", "Admin1234", 8).get(0));
		// Recording is started first, so choosing SD asks for confirmation; confirming stops the
		// recording, which toasts the record-finished text.
		click(R.id.menu_record);
		click(R.id.menu_stream);
		assertTrue(selected(R.id.stream_hd));
		click(R.id.stream_sd);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Await.until(() -> mPlay.isStreamPlayed(0) && !mPlay.isRecording(0));
		assertEquals(str(R.string.pb_record_finish), toast());
		// After the switch, the window's camera reports stream type 3.
		assertEquals(3, ((DirectBaseCamera) mPlay.getCamera(0)).getStreamType());
		assertTrue(selected(R.id.stream_sd));

		click(R.id.stream_hd_edit);
		View settings = popup();
		Spinner bitRate = (Spinner) settings.findViewById(R.id.fream_setting_bitrate);
		// The spinner is filled from the device asynchronously, so the test waits until 4096 is
		// selected before changing it; position 3 is then saved as a main-stream rate of 2048.
		Await.until(() -> "4096".equals(bitRate.getSelectedItem()));
		bitRate.setSelection(3);
		assertTrue(settings.findViewById(R.id.fream_setting_save).performClick());
		assertEquals(str(R.string.common_msg_save_cfg_success), toast());
		JSONObject encode = config("Encode");
		assertEquals(2048, encode.getJSONObject("stuMainStream").getInt("nBitRate"));
		assertEquals(512, encode.getJSONObject("stuExtraStream").getInt("nBitRate"));

		click(R.id.menu_color);
		// Opening colours shows a loading dialog; the test waits for it to close before using the
		// colour controls.
		Await.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(R.id.color_bri);
		mPreview.getView().findViewById(R.id.child_plus).performClick();
		// One plus step raises brightness from 50 to 60 in section 2, and section 0 must follow;
		// reset brings section 2 back to 50 for both brightness and contrast.
		Await.until(() -> color(2, "nBrightness") == 60);
		assertEquals(60, color(0, "nBrightness"));
		mPreview.getView().findViewById(R.id.color_resert).performClick();
		Await.until(() -> color(2, "nBrightness") == 50);
		assertEquals(50, color(2, "nContrast"));
	}

	/** Colour value of a time section of channel 0 on the device. */
	private static int color(int section, String name) {
		try {
			return config("VideoColor").getJSONArray("stuColor").getJSONObject(section).getInt(name);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The alarm-output pop-up switches an output; instant playback of the last 30 s and back to live. */
	@Test
	public void alarmOutputsAndInstantPlayback() {
		open(LivePreviewFragmentTest.store("Warehouse NVR", NVR, "admin", "Admin1234", 8).get(0));
		click(R.id.menu_alarm);
		ListView outputs = (ListView) popup().findViewById(R.id.alarm_pop_list);
		// The pop-up's list is filled from the device asynchronously; the test waits for both
		// outputs, then taps the first.
		Await.until(() -> outputs.getAdapter().getCount() == 2);
		outputs.performItemClick(null, 0, 0);
		Await.until(() -> {
			ALARM_CONTROL[] states = new ALARM_CONTROL[2];
			// Polls the device until output 0 reads state 1, which shows that the tap reached the
			// device.
			INetSDK.QueryIOControlState(login(NVR, "admin", "Admin1234"), 2, states, null, 0);
			return states[0].state == 1;
		});

		click(R.id.menu_playback);
		Await.until(() -> selected(R.id.menu_playback) && mPlay.getCamera(0) instanceof DirectPBCamera
				&& mPlay.isStreamPlayed(0));
		DirectPBCamera last = (DirectPBCamera) mPlay.getCamera(0);
		// The playback span is end minus start, 30000 ms.
		assertEquals("the settings screen's default, 30 s", 30000,
				last.getEndTime().toMillis() - last.getStartTime().toMillis());
		// A second tap goes back to a live camera and clears the tool's selection.
		click(R.id.menu_playback);
		Await.until(() -> mPlay.isStreamPlayed(0) && !(mPlay.getCamera(0) instanceof DirectPBCamera));
		assertFalse(selected(R.id.menu_playback));
	}

	/** A playback refused on its stream type is asked again on the other one, still as playback. */
	@Test
	@Config(shadows = PlaybackSpy.class, instrumentedPackages = "com.company.NetSDK")
	public void instantPlaybackRetriesOnTheOtherStream() {
		// sTypes is static and kept across tests, so it is cleared here.
		PlaybackSpy.sTypes.clear();
		// the instrumented stand-in reads Robolectric's clock: set it past the spans played back
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 600000);
		open(LivePreviewFragmentTest.store("Warehouse NVR", NVR, "admin", "Admin1234", 8).get(0));
		click(R.id.menu_playback);
		Await.until(() -> mPlay.getCamera(0) instanceof DirectPBCamera && mPlay.isStreamPlayed(0)
				&& selected(R.id.menu_playback));
		// Type 1 was refused by the spy, and the retry used type 2, which the playback camera
		// keeps.
		assertEquals(Arrays.asList(1, 2), PlaybackSpy.sTypes);
		assertEquals(2, ((DirectPBCamera) mPlay.getCamera(0)).getStreamType());
	}

	/** A camera without recordings: the playback failure is shown and the window stays live. */
	@Test
	public void instantPlaybackWithoutRecordings() {
		// A one-channel camera with no recordings: playback toasts the no-record error, and the
		// window goes back to, and stays on, a live camera.
		open(LivePreviewFragmentTest.store("Front Door Camera", "192.0.2.21", "admin", "Camera5678", 1).get(0));
		click(R.id.menu_playback);
		assertEquals(ErrorHelper.getError(INetSDK.NET_NO_RECORD_FOUND, mMain), toast());
		Await.until(() -> mPlay.isStreamPlayed(0));
		assertFalse(mPlay.getCamera(0) instanceof DirectPBCamera);
		assertFalse(selected(R.id.menu_playback));
		click(R.id.menu_playback);
		// The tool is not left in a waiting state: a second tap asks the device again and toasts
		// the same error.
		assertEquals("a second tap asks again", ErrorHelper.getError(INetSDK.NET_NO_RECORD_FOUND, mMain), toast());
	}
}
