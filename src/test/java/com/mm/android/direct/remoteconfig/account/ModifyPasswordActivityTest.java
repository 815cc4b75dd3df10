/*
 * Drives the device password change end to end under Robolectric, with INetSDK's in-memory devices
 * reloaded before each test. The open helper reaches the password screen the way the remote config
 * list does, and save fills both fields and taps save on it. The test then checks the toast, the
 * stored device and the device's own login state. A refused save leaves the activity open, so one
 * instance takes several attempts in a row.
 */
package com.mm.android.direct.remoteconfig.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_VERSION_INFO;
import com.mm.Await;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.devicemanager.FlirDeviceDetailActivityTest;
import com.mm.android.direct.remoteconfig.TeleConfigListActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.R;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {

	@Before
	public void setUp() {
		// Rereads the device file and drops every session, so a password changed by an earlier
		// test cannot leak in; without this a rerun would meet Admin5678 instead of Admin1234.
		INetSDK.reload();
	}

	/** Opens the device's remote config and its password entry, as the device list does. */
	private static ModifyPasswordActivity open(Device device) {
		TeleConfigListActivity list = Robolectric.buildActivity(TeleConfigListActivity.class,
				new Intent().putExtra("id", device.getId())).setup().get();
		// Robolectric only records the started intent, so the test checks its target and builds
		// that activity from the same intent to keep the extras the list put on it.
		list.findViewById(R.id.remote_account_pwd).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(ModifyPasswordActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ModifyPasswordActivity.class, next).setup().get();
	}

	private static void save(ModifyPasswordActivity a, String pwd, String confirm) {
		FlirDeviceDetailActivityTest.set(a, R.id.password_new_text, pwd);
		FlirDeviceDetailActivityTest.set(a, R.id.password_confirm_text, confirm);
		// The title bar's right image acts as the save button.
		a.findViewById(R.id.title_right_image).performClick();
	}

	/** Rule errors, a change the device refuses, and one it takes (stored, logged out). */
	@Test
	public void changeDeviceAccountPassword() {
		Device nvr = FlirDeviceDetailActivityTest.store("Warehouse", "192.0.2.10", "Admin1234", 1, 1);
		ModifyPasswordActivity a = open(nvr);
		// The mismatch case must be caught from the two fields alone, with the different-password
		// toast.
		save(a, "Admin5678", "Admin5679");
		assertEquals(a.getString(R.string.common_msg_pwd_modify_dif_pwd), ShadowToast.getTextOfLatestToast());
		// Equal fields that break the app's own rules each expect their own message:
		// login_psw_error for this one, device_password_rule for the next.
		save(a, "000000", "000000");
		assertEquals(a.getString(R.string.login_psw_error), ShadowToast.getTextOfLatestToast());
		save(a, "adminadmin", "adminadmin");
		assertEquals(a.getString(R.string.device_password_rule), ShadowToast.getTextOfLatestToast());

		// Taken before the change so the test can later show that this very session was ended.
		LoginHandle before = LoginModule.instance().getLoginHandle(nvr);
		save(a, "Admin5678", "Admin5678");
		// The accepted save only shows as the activity finishing, so the test waits for that
		// before reading the toast.
		Await.until(a::isFinishing);
		assertEquals(a.getString(R.string.common_msg_pwd_modify_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Admin5678", DeviceManager.instance().getDeviceByID(nvr.getId()).getPassWord());
		// INetSDK fails this query for a handle it no longer knows, so false means the app logged
		// the old session out.
		assertFalse(INetSDK.QueryDevState(before.handle, 15, new SDKDEV_VERSION_INFO(), 1000));
		// A fresh login with the new password proves the device took it, not only the database.
		assertTrue(INetSDK.LoginEx2("192.0.2.10", 37777, "admin", "Admin5678", 0, null, null, null) != 0);

		// the stored password no longer opens the device: the change is refused with the login error
		Device stale = FlirDeviceDetailActivityTest.store("Front", "192.0.2.21", "Camera0000", 1, 1);
		final ModifyPasswordActivity b = open(stale);
		save(b, "Camera9999", "Camera9999");
		// The expected text is whatever ErrorHelper maps the device's wrong-password error to, so
		// no wording is fixed here.
		final String refused = ErrorHelper.getError(INetSDK.NET_LOGIN_ERROR_PASSWORD, b);
		Await.until(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		// A refused change keeps the screen open and leaves the stored password as it was.
		assertFalse(b.isFinishing());
		assertEquals("Camera0000", DeviceManager.instance().getDeviceByID(stale.getId()).getPassWord());
	}
}
