/*
 * Launches the main activity with the extras an alarm notification carries. It checks that the
 * push fragment shows a nested LivePreviewFragment playing the alarm's channel in a single window.
 * The message text is first stored through PushMessageManager, and the string addMsg returns
 * becomes the msg extra. The second test covers a channel the device does not have and a later
 * alarm delivered to the running activity as a new intent.
 */
package com.mm.android.direct.push;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;

import com.company.NetSDK.INetSDK;
import com.mm.Api.DirectBaseCamera;
import com.mm.Await;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.preview.LivePreviewFragmentTest;
import com.mm.db.DeviceManager;
import com.mm.logic.R;
import com.mm.uc.PlayWindow;

/** The push preview on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PushFragmentTest {
	@Before
	public void setUp() {
		INetSDK.reload();
		// External storage is reported as mounted so these alarms do not meet the no-card case.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** What the notification of C2DMReceiver starts for the alarm (the splash hands its extras on). */
	private static Intent alarm(int deviceId, int channel, int pushType) {
		// The fields of the message are joined with "::" and include the device id, the channel
		// and the push type.
		String msg = PushMessageManager.instance(RuntimeEnvironment.getApplication())
				.addMsg("Warehouse NVR::" + deviceId + "::" + channel + "::VideoMotion::2024-05-01 10:00:00::7::" + pushType);
		return new Intent().putExtra("type", true).putExtra("msg", msg).putExtra("pushType", pushType)
				.putExtra("NoAnswerCall", false);
	}

	/**
	 * Asserts the push fragment is the visible main content, then returns the play window inside
	 * its nested preview fragment.
	 */
	private static PlayWindow pushWindow(CCTVMainActivity main) {
		Fragment push = main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
		assertTrue(push instanceof PushFragment);
		assertTrue(push.isVisible());
		Fragment preview = main.getSupportFragmentManager().findFragmentById(R.id.push_content);
		assertTrue(preview instanceof LivePreviewFragment);
		return (PlayWindow) preview.getView().findViewById(R.id.playwindow);
	}

	/** The alarm's notification opens the main screen on the alarm's channel, in one window. */
	@Test
	public void alarmNotificationPlaysTheAlarmChannelInOneWindow() {
		List<Integer> nvr = LivePreviewFragmentTest.store("Warehouse NVR", "192.0.2.10", "Admin1234", 8);
		// store returns channel ids, so the device id is looked up from the first channel.
		int deviceId = DeviceManager.instance().getDeviceByChannelID(nvr.get(0)).getId();
		CCTVMainActivity main = Robolectric.buildActivity(CCTVMainActivity.class, alarm(deviceId, 5, 0)).setup().get();
		ShadowLooper.idleMainLooper();
		final PlayWindow pw = pushWindow(main);
		// Playback starts asynchronously, so the test waits for it. The alarm then plays on one
		// page, channel 5, and the login param holds the device id as a string.
		Await.until(() -> pw.isStreamPlayed(0));
		assertEquals(1, pw.getPageCount());
		assertEquals(5, ((DirectBaseCamera) pw.getCamera(0)).getChannel());
		assertEquals(String.valueOf(deviceId), ((DirectBaseCamera) pw.getCamera(0)).getLoginParam().deviceID);
	}

	/**
	 * What else an alarm meets: a channel not in the device list, a later alarm while one
	 * shows (its own channel plays). (No storage card: CCTVMainActivityPushTest.)
	 */
	@Test
	public void missingChannelAndLaterAlarm() {
		List<Integer> nvr = LivePreviewFragmentTest.store("Warehouse NVR", "192.0.2.10", "Admin1234", 8);
		int deviceId = DeviceManager.instance().getDeviceByChannelID(nvr.get(0)).getId();
		ActivityController<CCTVMainActivity> controller = Robolectric.buildActivity(CCTVMainActivity.class,
				alarm(deviceId, 12, 0)).setup();
		final CCTVMainActivity main = controller.get();
		ShadowLooper.idleMainLooper();
		final PlayWindow missing = pushWindow(main);
		// The device has 8 channels, so channel 12 has no match and the window shows
		// push_chn_not_exist.
		Await.until(() -> LivePreviewFragmentTest.text(missing, 0).contains(main.getString(R.string.push_chn_not_exist)));

		// Pausing, delivering a new intent and resuming hands the second alarm to the same
		// activity, and its own channel 2 then plays.
		controller.pause().newIntent(alarm(deviceId, 2, 0)).resume();
		ShadowLooper.idleMainLooper();
		final PlayWindow later = pushWindow(main);
		Await.until(() -> later.isStreamPlayed(0));
		assertEquals(2, ((DirectBaseCamera) later.getCamera(0)).getChannel());
	}
}
