package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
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
import org.robolectric.shadows.ShadowDialog;

/** Job 7: the first run ("needRegister" not yet false) goes through the privacy policy. */
@RunWith(HttpClientTestRunner.class)
public class SplashActivityTest {
	@After
	public void tearDown() {
		Web.stop();
	}

	@Test
	public void firstRunShowsFetchedPolicyAndAcceptingOpensMainScreen() throws Exception {
		Web.start();
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Await.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent policy = shadowOf(splash).getNextStartedActivity();
		assertEquals(GdprPolicyActivity.class.getName(), policy.getComponent().getClassName());
		assertEquals("https://static.vendor-services.example/privacy.html", policy.getStringExtra("URL"));
		assertTrue(splash.isFinishing());

		GdprPolicyActivity screen = Robolectric.buildActivity(GdprPolicyActivity.class, policy).setup().get();
		assertEquals("I have read the privacy policy and agree to it.",
				((TextView) screen.findViewById(com.mm.logic.R.id.check_content)).getText().toString());
		assertFalse(screen.findViewById(com.mm.logic.R.id.commit).isEnabled());
		screen.findViewById(com.mm.logic.R.id.check_btn).performClick();
		screen.findViewById(com.mm.logic.R.id.commit).performClick();
		assertFalse(screen.getSharedPreferences("flir_register", 0).getBoolean("needRegister", true));
		assertEquals(CCTVMainActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noNetworkShowsDialogWhoseOkQuits() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(SplashActivity.class).setup();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof HintDialog && dialog.isShowing());
		assertEquals(dialog.getContext().getString(R.string.no_network),
				((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertTrue(ExitTrap.exits(() -> dialog.findViewById(R.id.okBtn).performClick()));
	}
}
