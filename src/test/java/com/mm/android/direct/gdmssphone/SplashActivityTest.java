/*
 * Covers the start screen's routes, with the local web server stopped after each test. On a first
 * run, the splash fetches the privacy policy address and starts the policy screen, or the main
 * screen when the fetch gives no 200 answer; accepting the policy clears needRegister and opens
 * the main screen. When the app lock is on, the result of DialogActivity's PIN check gates what
 * follows. Without a network, the splash shows either a hint dialog whose OK exits or an alert
 * whose negative button continues.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.mm.Await;
import com.mm.ExitTrap;
import com.mm.HttpClientTestRunner;
import com.mm.Web;
import com.mm.android.direct.devicemanager.HintDialog;
import com.mm.android.flir.cloud.GdprPolicyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;

/**
 * The first run ("needRegister" not yet false) goes through the privacy policy.
 * Later starts ask about a missing network and check the app lock first.
 */
@RunWith(HttpClientTestRunner.class)
public class SplashActivityTest {
	@After
	public void tearDown() {
		Web.stop();
	}

	@Test
	public void firstRunShowsFetchedPolicyAndAcceptingOpensMainScreen() throws Exception {
		// a non-200 answer skips the policy rather than leaving the splash stuck
		Web.start(Files.createTempDirectory("web").toFile());
		final SplashActivity failed = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Await.until(() -> shadowOf(failed).peekNextStartedActivity() != null);
		assertEquals(CCTVMainActivity.class.getName(),
				shadowOf(failed).getNextStartedActivity().getComponent().getClassName());
		Web.stop();

		Web.start();
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// after the splash's time and its checks, the fetched policy screen opens
		Await.until(() -> shadowOf(splash).peekNextStartedActivity() != null && splash.isFinishing());
		Intent policy = shadowOf(splash).getNextStartedActivity();
		assertEquals(GdprPolicyActivity.class.getName(), policy.getComponent().getClassName());
		assertEquals("https://static.vendor-services.example/privacy.html", policy.getStringExtra("URL"));

		GdprPolicyActivity screen = Robolectric.buildActivity(GdprPolicyActivity.class, policy).setup().get();
		assertEquals("I have read the privacy policy and agree to it.",
				((TextView) screen.findViewById(com.mm.logic.R.id.check_content)).getText().toString());
		// Commit stays disabled until the agreement box is checked.
		assertFalse(screen.findViewById(com.mm.logic.R.id.commit).isEnabled());
		screen.findViewById(com.mm.logic.R.id.check_btn).performClick();
		screen.findViewById(com.mm.logic.R.id.commit).performClick();
		// The default of true makes a missing key fail, so accepting must write false.
		assertFalse(screen.getSharedPreferences("flir_register", 0).getBoolean("needRegister", true));
		assertEquals(CCTVMainActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** A first run with the app lock set: the PIN check comes before the policy screen. */
	@Test
	public void firstRunChecksAppLockBeforeThePolicy() throws Exception {
		// Lock on with no password stored; only the order of screens is checked here.
		RuntimeEnvironment.getApplication().getSharedPreferences("dss_password", 0).edit().putInt("isOpen", 1).commit();
		Web.start();
		// Threads alive before the splash starts; each new one is joined for at most 10 s.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread)) {
				thread.join(10000); // the fetch and the splash's timer
			}
		}
		Await.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent check = shadowOf(splash).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), check.getComponent().getClassName());
		// Only the PIN check has started; nothing else follows until its result comes back.
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowOf(splash).receiveResult(check, Activity.RESULT_OK, new Intent());
		Await.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals("https://static.vendor-services.example/privacy.html",
				shadowOf(splash).getNextStartedActivity().getStringExtra("URL"));
	}

	@Test
	public void noNetworkShowsDialogWhoseOkQuits() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network at all, the hint dialog is up straight after setup, with no
		// waiting.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(SplashActivity.class).setup();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof HintDialog && dialog.isShowing());
		assertEquals(dialog.getContext().getString(R.string.no_network),
				((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertTrue(ExitTrap.exits(() -> dialog.findViewById(R.id.okBtn).performClick()));
	}

	@Test
	public void noNetworkDialogThenAppLockComeBeforeTheMainScreen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// needRegister false skips the policy, so the main screen follows the PIN check.
		app.getSharedPreferences("flir_register", 0).edit().putBoolean("needRegister", false).commit();
		app.getSharedPreferences("dss_password", 0).edit().putInt("isOpen", 1).putString("password", "1234").commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Here the active network is left alone and both types are set to disconnected; this leads
		// to an AlertDialog rather than the HintDialog of the previous test.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, false, NetworkInfo.State.DISCONNECTED));
		}

		SplashActivity splash = startAndWait(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog noNetwork = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.common_msg_no_network), shadowOf(noNetwork).getMessage().toString());
		// The negative button continues the start instead of quitting.
		noNetwork.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent check = shadowOf(splash).getNextStartedActivityForResult().intent;
		assertEquals(DialogActivity.class.getName(), check.getComponent().getClassName());
		assertEquals(1, check.getIntExtra("type", 0));
		assertEquals("1234", check.getStringExtra("password"));
		shadowOf(splash).receiveResult(check, Activity.RESULT_OK, new Intent());
		assertEquals(CCTVMainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// A second splash; it waits for an alert other than the first, since getLatestAlertDialog
		// would still return the old one.
		SplashActivity refused = startAndWait(() -> ShadowAlertDialog.getLatestAlertDialog() != noNetwork);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		check = shadowOf(refused).getNextStartedActivityForResult().intent;
		// A cancelled PIN check finishes the splash.
		shadowOf(refused).receiveResult(check, Activity.RESULT_CANCELED, new Intent());
		assertTrue(refused.isFinishing());
		// Drains every started intent; none may be the main screen.
		for (Intent next; (next = shadowOf(refused).getNextStartedActivity()) != null;) {
			assertNotEquals(CCTVMainActivity.class.getName(), next.getComponent().getClassName());
		}
	}

	/** The splash moves on once its own thread has waited its real 2 s. */
	private static SplashActivity startAndWait(java.util.function.BooleanSupplier done) {
		// Fake time covers the looper's share of the wait, and Await polls for the condition that
		// the real-time thread brings about.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(2100));
		Await.until(done);
		return splash;
	}
}
