/*
 * Checks the PIN prompt DialogActivity shows when the app lock is on. The expected PIN arrives as
 * an extra. A wrong PIN keeps the PIN screen open with an error toast, and the right one finishes
 * it so that the dialog returns RESULT_OK. The PIN screen is reached and driven through
 * PassWordSettingActivityTest's helpers.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;

import com.mm.android.direct.localsetting.NewPasswordChangeActivity;
import com.mm.logic.R;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

	/** With the lock on, the start's PIN check (type 1, as SplashActivity asks for it). */
	@Test
	public void pinCheckRefusesWrongPinAndAcceptsTheRightOne() {
		// type 1 and the expected PIN are the extras SplashActivity sends, as SplashActivityTest
		// checks.
		Intent intent = new Intent().putExtra("type", 1).putExtra("password", "5678");
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		// The dialog starts the PIN screen with password_type 2, the same type the lock settings
		// use to check the current PIN.
		NewPasswordChangeActivity check = PassWordSettingActivityTest.pinScreen(dialog, 2);
		PassWordSettingActivityTest.enter(check, "0000");
		assertFalse(check.isFinishing());
		assertEquals(dialog.getString(R.string.login_psw_error), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isFinishing());

		// Typing the right PIN alone finishes the PIN screen; passBack then feeds its result to
		// the dialog, which finishes with RESULT_OK.
		PassWordSettingActivityTest.enter(check, "5678");
		PassWordSettingActivityTest.passBack(dialog, check);
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
	}
}
