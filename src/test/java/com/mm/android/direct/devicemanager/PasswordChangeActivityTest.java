/*
 * Tests that a device logged in with "000000" through the detail screen leads to the password
 * change screen. The detail screen finishes and starts that screen for result, and its intent is
 * reused to build the change screen. `save` fills both fields, presses save and returns the hint
 * text. Four refused inputs are checked one by one before a valid password is sent to the device
 * and stored.
 */
package com.mm.android.direct.devicemanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.Await;
import com.mm.db.DeviceManager;
import com.mm.logic.R;

@RunWith(RobolectricTestRunner.class)
public class PasswordChangeActivityTest {

	@Before
	public void setUp() {
		INetSDK.reload();
	}

	/**
	 * Returns the hint so each refusal's message can be compared directly; the valid case ignores
	 * it.
	 */
	private static String save(PasswordChangeActivity a, String pwd, String confirm) {
		FlirDeviceDetailActivityTest.set(a, R.id.newpassword_edit, pwd);
		FlirDeviceDetailActivityTest.set(a, R.id.confirmpassword_edit, confirm);
		a.findViewById(R.id.password_button).performClick();
		return ((TextView) a.findViewById(R.id.textHint)).getText().toString();
	}

	/** A device on "000000" leads to the password change, which changes it on the device. */
	@Test
	public void defaultPasswordIsChangedOnTheDevice() {
		// The add path stores the device and finishes before opening the change screen.
		FlirDeviceDetailActivity detail = FlirDeviceDetailActivityTest.addAndPreview("Old", "192.0.2.50", "000000");
		Await.until(detail::isFinishing);
		ShadowActivity.IntentForResult next = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(PasswordChangeActivity.class.getName(), next.intent.getComponent().getClassName());

		PasswordChangeActivity a = Robolectric.buildActivity(PasswordChangeActivity.class, next.intent).setup().get();
		// Refusals in turn: a mismatched confirmation, letters only, the current "000000", and the
		// too-short "ab12".
		assertEquals(a.getString(R.string.common_msg_pwd_modify_dif_pwd), save(a, "Change123", "Change124"));
		assertEquals(a.getString(R.string.device_password_rule), save(a, "abcdefgh", "abcdefgh"));
		assertEquals(a.getString(R.string.login_psw_error), save(a, "000000", "000000"));
		assertEquals(a.getString(R.string.device_password_rule_length), save(a, "ab12", "ab12"));
		save(a, "Change123", "Change123");
		Await.until(a::isFinishing);
		// Result code 1 with the new password in the "dev" extra.
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals("Change123", shadowOf(a).getResultIntent().getStringExtra("dev"));
		assertEquals(a.getString(R.string.change_password_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Change123", DeviceManager.instance().getAllDevice(0).get(0).getPassWord());
		// A nonzero login handle for the new password and 0 for the old one show the device itself
		// was changed, not just the stored row.
		assertTrue(INetSDK.LoginEx2("192.0.2.50", 37777, "admin", "Change123", 0, null, null, null) != 0);
		assertEquals(0, INetSDK.LoginEx2("192.0.2.50", 37777, "admin", "000000", 0, null, null, null));
	}
}
