/*
 * Follows an alarm from a push message to what the main screen shows. notify runs the push
 * receiver on a message string and unwraps the intent from the posted notification's content
 * PendingIntent. The splash started with that intent forwards to CCTVMainActivity, and reopen
 * replays later taps as new intents to the running main screen. The test checks that the
 * notification is cleared and the stored message marked. It also checks which fragment fills
 * push_content: live preview at first, the message list when the storage card is removed, and
 * again the message list for a disk alarm.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.company.NetSDK.INetSDK;
import com.mm.Await;
import com.mm.android.direct.c2dm.C2DMReceiver;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.push.DevicePushFragmentTest;
import com.mm.android.direct.push.PushFragment;
import com.mm.android.direct.push.PushMessageFragment;
import com.mm.logic.R;

@RunWith(RobolectricTestRunner.class)
public class CCTVMainActivityPushTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** What the notification of this alarm opens. */
	private Intent notify(String alarm) {
		// The receiver posts under the app_name string id, which is the id read back below and
		// checked as cleared later.
		new C2DMReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", alarm));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// getSavedIntent unwraps the PendingIntent to the Intent a tap would send.
		return shadowOf(shadowOf(nm).getNotification(R.string.app_name).contentIntent).getSavedIntent();
	}

	/** A notification tapped while the main screen runs: the splash hands it to it (singleTask). */
	private static void reopen(ActivityController<CCTVMainActivity> controller, Intent intent) {
		// The new intent is delivered between stop and restart, and then the looper is idled so
		// that the work it posts runs before the caller's asserts.
		controller.pause().stop();
		controller.newIntent(intent);
		controller.restart().resume();
		ShadowLooper.idleMainLooper();
	}

	private static Fragment shown(FragmentActivity main, int container) {
		return main.getSupportFragmentManager().findFragmentById(container);
	}

	/**
	 * A push notification opens the splash, which hands the alarm to the main screen: it
	 * marks it read and shows the push preview (PushFragmentTest checks its channel); without the
	 * storage card that alarm needs, the event list; a disk alarm opens the event list.
	 */
	@Test
	public void notificationOpensThePreviewOrTheEventList() throws Exception {
		INetSDK.reload();
		// The returned id becomes the second '::'-separated field of every alarm string below,
		// which ties each alarm to this device.
		int nvr = DevicePushFragmentTest.storeDevice("Warehouse NVR", "192.0.2.10", "Admin1234", 8);
		// needRegister set to false keeps the first-run policy screen out of the way, so the
		// splash goes on to the main screen.
		app.getSharedPreferences("flir_register", 0).edit().putBoolean("needRegister", false).commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// Fields are separated by '::'; the last field of this alarm is 1, and the stored copy
		// checked later also ends in ::1.
		Intent tap = notify("Warehouse NVR::" + nvr + "::2::VideoMotion::2024-05-01 10:00:00::7::1");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
		// Advances fake time by 2.1 s; the splash also waits on its own thread, so Await polls
		// until the next activity has been started.
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(2100));
		Await.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(CCTVMainActivity.class.getName(), next.getComponent().getClassName());

		ActivityController<CCTVMainActivity> controller = Robolectric.buildActivity(CCTVMainActivity.class, next).setup();
		CCTVMainActivity main = controller.get();
		ShadowLooper.idleMainLooper();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Opening the alarm cancelled its notification.
		assertNull(shadowOf(nm).getNotification(R.string.app_name));
		// Messages are stored in pushMessage under their index as a string; the first one, "0",
		// ends in ::1 once handled.
		assertTrue(app.getSharedPreferences("pushMessage", 0).getString("0", "").endsWith("::1"));
		Fragment push = shown(main, R.id.main_content_fragment);
		assertTrue(push instanceof PushFragment);
		assertFalse(push.isHidden());
		assertTrue(shown(main, R.id.push_content) instanceof LivePreviewFragment);

		// tapped while the main screen runs; the alarm needs the storage card, which is gone
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		reopen(controller, notify("Warehouse NVR::" + nvr + "::3::VideoMotion::2024-05-01 10:01:00::8::1"));
		// The third field differs from the first alarm (3 instead of 2), and with the card gone
		// the main screen shows the no-card toast and falls back to the message list.
		assertEquals(app.getString(R.string.pb_sdcard_not_exist), ShadowToast.getTextOfLatestToast());
		push = shown(main, R.id.main_content_fragment);
		assertTrue(push instanceof PushFragment);
		assertFalse(push.isHidden());
		assertTrue(shown(main, R.id.push_content) instanceof PushMessageFragment);

		// a disk alarm opens the event list
		reopen(controller, notify("Warehouse NVR::" + nvr + "::0::StorageNotExist::2024-05-01 10:02:00::9::0"));
		// A different fragment instance now fills the main content area, and push_content holds
		// the message list.
		assertNotSame(push, shown(main, R.id.main_content_fragment));
		assertTrue(shown(main, R.id.push_content) instanceof PushMessageFragment);
		// The third message, stored under "2", is marked like the first.
		assertTrue(app.getSharedPreferences("pushMessage", 0).getString("2", "").endsWith("::1"));
	}
}
