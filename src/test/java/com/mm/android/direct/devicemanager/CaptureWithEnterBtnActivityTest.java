/*
 * Covers the scanner's LAN search after a serial is read. An already initialised device returns
 * its serial without opening the init screen. A device never found returns its serial only when
 * the 60-second search ends. A screen destroyed mid-search returns nothing. Time is advanced on
 * the main looper's shadow clock.
 */
package com.mm.android.direct.devicemanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;

import com.company.NetSDK.INetSDK;
import com.mm.Await;

@RunWith(RobolectricTestRunner.class)
public class CaptureWithEnterBtnActivityTest {

	@Before
	public void setUp() {
		INetSDK.reload();
	}

	/**
	 * Builds a scanner for the normal flow, with fromAlarmBox false, and returns the controller so
	 * a test can drive its lifecycle.
	 */
	private static ActivityController<CaptureWithEnterBtnActivity> scanner() {
		Intent intent = new Intent().putExtra("fromAlarmBox", false);
		return Robolectric.buildActivity(CaptureWithEnterBtnActivity.class, intent).setup();
	}

	@Test
	public void initialisedOrMissingDeviceReturnsTheSerial() {
		CaptureWithEnterBtnActivity initialised = scanner().get();
		assertTrue(CaptureActivityTest.scan(initialised, "SN:NVR8C0A1B2C3D4"));
		// The found device answers asynchronously, so the test waits for the finish.
		Await.until(initialised::isFinishing);
		// No init screen is opened, because the device already has a password.
		assertNull(shadowOf(initialised).getNextStartedActivity());
		assertEquals(Activity.RESULT_OK, shadowOf(initialised).getResultCode());
		assertEquals("NVR8C0A1B2C3D4", shadowOf(initialised).getResultIntent().getStringExtra("result"));

		// The search ticks on the main looper: the shadow clock runs through its 60 seconds.
		CaptureWithEnterBtnActivity missing = scanner().get();
		assertTrue(CaptureActivityTest.scan(missing, "SN:NOSUCH0001"));
		// 59 seconds keep the search going; two more pass its limit.
		ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
		assertFalse(missing.isFinishing());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(missing.isFinishing());
		assertNull(shadowOf(missing).getNextStartedActivity());
		assertEquals("NOSUCH0001", shadowOf(missing).getResultIntent().getStringExtra("result"));

		// A screen destroyed during the search (as on rotation) searches no more and returns nothing.
		ActivityController<CaptureWithEnterBtnActivity> rotated = scanner();
		assertTrue(CaptureActivityTest.scan(rotated.get(), "SN:NOSUCH0001"));
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		rotated.pause().stop().destroy();
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertNull(shadowOf(rotated.get()).getResultIntent());
	}
}
