/*
 * Drives the Wi-Fi branch of device adding under Robolectric. In the scanned path, the device-type
 * menu starts WifiCaptureActivity for a result. A scanned code finishes that screen with
 * RESULT_OK, and the menu's handling of that result opens WifiConfigActivity. In the typed path,
 * the serial is typed into EditActivity instead, after the shadow connectivity is set to a
 * connected Wi-Fi network, and the configuration screen is started from there with the serial as
 * an extra.
 */
package com.mm.android.direct.devicemanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.direct.deviceinit.EditActivity;
import com.mm.android.direct.deviceinit.WifiConfigActivity;
import com.mm.logic.R;

@RunWith(RobolectricTestRunner.class)
public class WifiCaptureActivityTest {

	@Test
	public void scannedSerialOpensWifiConfiguration() {
		DeviceTypeNewActivity menu = Robolectric.buildActivity(DeviceTypeNewActivity.class).setup().get();
		menu.findViewById(R.id.wifi_device).performClick();
		IntentForResult start = shadowOf(menu).getNextStartedActivityForResult();
		// receiveResult below matches the result to the request through start.intent, so this
		// request code is the one the menu's result handling sees.
		assertEquals(126, start.requestCode);
		WifiCaptureActivity capture = Robolectric.buildActivity(WifiCaptureActivity.class, start.intent).setup().get();
		// The scanned text holds both an ID and an SN field; the assertion at the end shows that
		// only AB12, the part of the serial before the dash, reaches the configuration screen.
		assertTrue(CaptureActivityTest.scan(capture, "ID:7 SN:AB12-C"));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

		// Feeds the capture's result intent back to the menu as if the capture had returned; only
		// after this does the menu start the configuration screen.
		shadowOf(menu).receiveResult(start.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		Intent config = shadowOf(menu).getNextStartedActivity();
		assertEquals(WifiConfigActivity.class.getName(), config.getComponent().getClassName());
		WifiConfigActivity wifi = Robolectric.buildActivity(WifiConfigActivity.class, config).setup().get();
		// The expected text is the wifi_config_sn format string filled with AB12, so a change to
		// the format string does not break the test.
		assertEquals(wifi.getString(R.string.wifi_config_sn, "AB12"),
				((TextView) wifi.findViewById(R.id.wifi_config_sn)).getText().toString());
	}

	@Test
	public void typedSerialOpensWifiConfigurationWithoutASearch() {
		WifiCaptureActivity capture = Robolectric.buildActivity(WifiCaptureActivity.class).setup().get();
		capture.findViewById(R.id.input_sn_btn).performClick();
		EditActivity edit = Robolectric.buildActivity(EditActivity.class,
				shadowOf(capture).getNextStartedActivityForResult().intent).setup().get();
		ConnectivityManager cm = (ConnectivityManager) edit.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Set before the Next click so the edit screen sees an active, connected Wi-Fi network
		// when it decides where to go.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		((EditText) edit.findViewById(R.id.enter_code)).setText("ab12");
		edit.findViewById(R.id.enter_code_next).performClick();
		Intent config = shadowOf(edit).getNextStartedActivity();
		assertEquals(WifiConfigActivity.class.getName(), config.getComponent().getClassName());
		// The typed ab12 arrives upper-cased as AB12 in the devSN extra.
		assertEquals("AB12", config.getStringExtra("devSN"));
	}
}
