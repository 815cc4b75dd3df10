/*
 * Tests the app lock settings and holds the PIN-screen helpers that other tests reuse. A lock
 * action starts NewPasswordChangeActivity for a result with a password_type. pinScreen builds that
 * screen from the last started intent, enter types a PIN and idles the looper, and passBack
 * returns the finished screen's result to its caller. The test turns the lock on, changes the PIN
 * and turns it off, checking the values stored in dss_password and the switch's state after each
 * step.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.direct.localsetting.NewPasswordChangeActivity;
import com.mm.logic.R;

@RunWith(RobolectricTestRunner.class)
public class PassWordSettingActivityTest {

	/** Starts the PIN screen the caller asked for last, checking its password_type. */
	static NewPasswordChangeActivity pinScreen(Activity caller, int type) {
		// Takes the next unread start for a result, so calls must follow the order in which the
		// caller starts screens; with no pending start, the .intent access throws.
		Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals(NewPasswordChangeActivity.class.getName(), intent.getComponent().getClassName());
		// The -1 default makes a missing extra fail rather than match type 0.
		assertEquals(type, intent.getIntExtra("password_type", -1));
		return Robolectric.buildActivity(NewPasswordChangeActivity.class, intent).setup().get();
	}

	static void enter(NewPasswordChangeActivity screen, String pin) {
		((EditText) screen.findViewById(R.id.password_change_edittext)).setText(pin);
		// No button is pressed: setting the text and idling is all that drives the screen's check.
		ShadowLooper.idleMainLooper();
	}

	/** The PIN screen has finished; its result goes back to the caller. */
	static void passBack(Activity caller, NewPasswordChangeActivity screen) {
		assertTrue(screen.isFinishing());
		// Uses the screen's own intent, the one the caller started, so receiveResult matches it to
		// the pending request.
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	private static void pin(Activity caller, int type, String pin) {
		NewPasswordChangeActivity screen = pinScreen(caller, type);
		enter(screen, pin);
		passBack(caller, screen);
	}

	/** Turn the lock on (PIN and confirmation), change the PIN, turn it off. */
	@Test
	public void turnOnChangePinAndTurnOff() {
		PassWordSettingActivity lock = Robolectric.buildActivity(PassWordSettingActivity.class).setup().get();
		TextView state = (TextView) lock.findViewById(R.id.password_setting_switch_value);
		View change = lock.findViewById(R.id.password_setting_change);
		SharedPreferences stored = lock.getSharedPreferences("dss_password", 0);
		assertEquals("Off", state.getText().toString());
		assertEquals(View.GONE, change.getVisibility());

		lock.findViewById(R.id.password_setting_switch).performClick();
		// Type 3 takes the new PIN and type 4 confirms it; a mismatching confirmation keeps the
		// screen open with the mismatch toast.
		pin(lock, 3, "1234");
		NewPasswordChangeActivity confirm = pinScreen(lock, 4);
		enter(confirm, "4321");
		assertFalse(confirm.isFinishing());
		assertEquals(lock.getString(R.string.common_msg_pwd_modify_dif_pwd), ShadowToast.getTextOfLatestToast());
		enter(confirm, "1234");
		passBack(lock, confirm);
		assertEquals("1234", stored.getString("password", null));
		assertEquals(1, stored.getInt("isOpen", 0));
		assertEquals("On", state.getText().toString());
		assertEquals(View.VISIBLE, change.getVisibility());

		change.performClick();
		// Changing the PIN asks for the current PIN (type 2), then the new one (type 0) and its
		// confirmation (type 1), and moves the stored password from 1234 to 5678.
		pin(lock, 2, "1234");
		pin(lock, 0, "5678");
		pin(lock, 1, "5678");
		assertEquals("5678", stored.getString("password", null));

		lock.findViewById(R.id.password_setting_switch).performClick();
		// Turning the lock off checks the current PIN; the old 1234 is refused now that 5678 is
		// stored.
		NewPasswordChangeActivity check = pinScreen(lock, 2);
		enter(check, "1234");
		assertFalse(check.isFinishing());
		assertEquals(lock.getString(R.string.login_psw_error), ShadowToast.getTextOfLatestToast());
		enter(check, "5678");
		passBack(lock, check);
		// The default of 1 makes a missing key fail, so the lock must be written as off.
		assertEquals(0, stored.getInt("isOpen", 1));
		assertEquals("Off", state.getText().toString());
		assertEquals(View.GONE, change.getVisibility());
	}
}
