/*
 * Tests sign-up from the welcome screen through RegisterUserActivity. Three bad forms each show an
 * error on their field and start nothing. Web is started only after those local checks, and a good
 * form is then posted and opens the main screen. The same address sent again gets a failure toast
 * and the form stays. signUp works on the screen field, so screen must be built before each round,
 * and tearDown stops Web after every test.
 */
package com.mm.android.flir.cloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.mm.Await;
import com.mm.Web;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.logic.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign-up from the welcome screen; an account the server refuses opens nothing. */
@RunWith(RobolectricTestRunner.class)
public class RegisterUserActivityTest {
	/**
	 * Shared with signUp, which reads its views; it is replaced by a new instance for the second
	 * round.
	 */
	private RegisterUserActivity screen;

	@After
	public void tearDown() {
		// Runs even when an assertion fails midway, so the next test does not find Web still
		// running.
		Web.stop();
	}

	private String signUp(String email, String password, int errorField) {
		EditText address = (EditText) screen.findViewById(R.id.signup_user_address);
		EditText secret = (EditText) screen.findViewById(R.id.signup_user_password);
		address.setText(email);
		// Errors are cleared first so a message left from the previous attempt is not read back as
		// this attempt's result.
		address.setError(null);
		secret.setText(password);
		secret.setError(null);
		screen.findViewById(R.id.signup_image).performClick();
		// Reads only the field named by errorField; null means that field shows no error, which is
		// how the accepted submissions are told apart.
		CharSequence error = ((EditText) screen.findViewById(errorField)).getError();
		return error == null ? null : error.toString();
	}

	@Test
	public void badInputShowsItsErrorGoodOneIsPostedAndOpensMainScreen() throws Exception {
		WelcomFlirCloudActivity welcome = Robolectric.buildActivity(WelcomFlirCloudActivity.class).setup().get();
		welcome.findViewById(R.id.welcome_signup_img).performClick();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(RegisterUserActivity.class.getName(), next.getComponent().getClassName());
		screen = Robolectric.buildActivity(RegisterUserActivity.class, next).setup().get();

		assertEquals(screen.getString(R.string.welcome_email_invalid),
				signUp("user.example.com", "Secret99", R.id.signup_user_address));
		assertEquals(screen.getString(R.string.password_len_error),
				signUp("user@example.com", "Sec99", R.id.signup_user_password));
		assertEquals(screen.getString(R.string.welcome_password_insecure),
				signUp("user@example.com", "qwerty", R.id.signup_user_password));
		// None of the three rejected forms may have started an activity.
		assertNull(shadowOf(screen).getNextStartedActivity());

		Web.start();
		assertNull(signUp("user@example.com", "Secret99", R.id.signup_user_password));
		// The main screen starts only after the server answers; peek leaves the intent in place
		// for the get that follows.
		Await.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(CCTVMainActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The body is JSON, with the e-mail under arg1 and the password under arg4.
		JSONObject posted = new JSONObject(Web.lastPost());
		assertEquals("user@example.com", posted.getString("arg1"));
		assertEquals("Secret99", posted.getString("arg4"));
		// A successful sign-up must clear needRegister; true is the default, so a missing key
		// fails too.
		assertFalse(screen.getSharedPreferences("flir_register", 0).getBoolean("needRegister", true));

		// the same e-mail again: the server refuses it (409), the form stays with an error
		screen = Robolectric.buildActivity(RegisterUserActivity.class, next).setup().get();
		// Cleared so that IsLogin at the end can only be true if this second attempt logged in.
		screen.getSharedPreferences("dss_password", 0).edit().clear().commit();
		// The address differs only by the capital U, yet the test expects the server to refuse it
		// as already taken.
		assertNull(signUp("User@example.com", "Secret99", R.id.signup_user_password));
		Await.until(() -> screen.getString(R.string.error_request_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(screen.isFinishing());
		assertFalse(screen.getSharedPreferences("dss_password", 0).getBoolean("IsLogin", false));
	}
}
