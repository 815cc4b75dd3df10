/*
 * Signs in to the cloud account from DDNSManagerActivity, started with accountManger set, first
 * with a wrong password and then the right one. A refusal leaves the dss_config preferences
 * without the account. Success finishes the screen, writes the name, password, type and signed-in
 * flag, and imports the account's devices. The device type menu then shows the account name.
 */
package com.mm.android.direct.devicemanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.Await;
import com.mm.db.DeviceManager;
import com.mm.logic.R;

@RunWith(RobolectricTestRunner.class)
public class DDNSManagerActivityTest {

	@Before
	public void setUp() {
		INetSDK.reload();
	}

	/** A wrong password is refused; the right one stores the account and its devices. */
	@Test
	public void cloudAccountSignIn() {
		Intent intent = new Intent().putExtra("accountManger", true);
		final DDNSManagerActivity a = Robolectric.buildActivity(DDNSManagerActivity.class, intent).setup().get();
		// The same preferences the device list and menu read the account from.
		SharedPreferences config = a.getSharedPreferences("dss_config", 0);
		FlirDeviceDetailActivityTest.set(a, R.id.ddns_name, "owner@example.com");
		FlirDeviceDetailActivityTest.set(a, R.id.ddns_password, "Cloud2025");
		a.findViewById(R.id.ddns_login).performClick();
		final String refused = a.getString(R.string.common_msg_pwd_modify_login_error);
		Await.until(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// A refused sign-in writes nothing.
		assertFalse(config.contains("ddnsName"));

		FlirDeviceDetailActivityTest.set(a, R.id.ddns_password, "Cloud2024");
		a.findViewById(R.id.ddns_login).performClick();
		Await.until(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("owner@example.com", config.getString("ddnsName", ""));
		assertEquals("Cloud2024", config.getString("ddnsPassword", ""));
		assertEquals(0, config.getInt("ddnsType", -1));
		assertTrue(config.getBoolean("ddnsLogined", false));
		// The two devices of the account are imported.
		assertEquals(2, DeviceManager.instance().getAllDevice(0).size());

		// A fresh menu reads the stored account and shows its name.
		DeviceTypeNewActivity menu = Robolectric.buildActivity(DeviceTypeNewActivity.class).setup().get();
		TextView account = (TextView) menu.findViewById(R.id.device_import_DDNSName);
		assertEquals(View.VISIBLE, account.getVisibility());
		assertEquals("owner@example.com", account.getText().toString());
	}
}
