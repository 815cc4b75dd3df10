/*
 * Feeds a C2DM receive intent carrying an alarm message straight into the receiver and checks
 * three effects. The message is stored in the pushMessage preferences, where the message manager
 * reads it. The listener registered on the data centre is called once. A notification is posted
 * whose intent opens the splash screen with the stored message.
 */
package com.mm.android.direct.c2dm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.gdmssphone.SplashActivity;
import com.mm.android.direct.push.DevicePushFragmentTest;
import com.mm.android.direct.push.PushMessageManager;
import com.mm.logic.R;

@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Counts listener calls; it is a field because the anonymous listener cannot assign a local
	 * variable.
	 */
	private int mCalls;

	/** An alarm push is stored, the listening screen is told, the notification opens the app on it. */
	@Test
	public void alarmPushIsStoredToldAndNotified() {
		INetSDK.reload();
		int id = DevicePushFragmentTest.storeDevice("Warehouse NVR", "192.0.2.10", "Admin1234", 8);
		CCTVDataCenter.instance().setReciveListener(new C2DMReciveListenter() {
			public void onReceive() {
				mCalls++;
			}
		});

		// Fields are separated by "::"; the second field carries the stored device id, so the
		// alarm refers to a device that exists.
		String alarm = "Warehouse NVR::" + id + "::0::VideoMotion::2024-05-01 10:00:00::7::0";
		new C2DMReceiver().onReceive(app,
				new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", alarm));

		// stored under its number 0, unread, where the message list reads it
		String stored = app.getSharedPreferences("pushMessage", Context.MODE_PRIVATE).getString("0", null);
		// The stored text is the received message with two more "::"-separated fields appended,
		// both 0 here.
		assertEquals(alarm + "::0::0", stored);
		assertEquals(1, PushMessageManager.instance(app).getMsgsByAlarmType("all").size());
		assertEquals(1, mCalls);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under the app name's string id.
		Notification notification = shadowOf(nm).getNotification(R.string.app_name);
		assertNotNull(notification);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("type", false));
		assertEquals(stored, open.getStringExtra("msg"));
		assertEquals(0, open.getIntExtra("pushType", -1));
		// The default is true, so this passes only if the extra is present and false.
		assertFalse(open.getBooleanExtra("NoAnswerCall", true));
	}
}
