/*
 * Checks AboutActivity's version line and its hidden logging switch. Each burst of taps on
 * enterLog flips openLog in the dss_config preferences, and the version text gains or loses its V.
 */
package com.mm.android.direct.about;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.SystemClock;
import android.widget.TextView;

import com.mm.logic.R;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	/** A slow tap, then four quick ones on the hidden spot. */
	private static void tapBurst(AboutActivity about) {
		// Advances Robolectric's clock so that this burst is not joined to the previous one.
		SystemClock.sleep(1000);
		for (int i = 0; i < 5; i++) {
			about.findViewById(R.id.enterLog).performClick();
		}
	}

	/** The version shows; quick taps turn logging on and off again. */
	@Test
	public void versionShownAndQuickTapsSwitchLogging() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		TextView version = (TextView) about.findViewById(R.id.version);
		assertEquals("Version 1.0", version.getText().toString());

		tapBurst(about);
		assertTrue(about.getSharedPreferences("dss_config", 0).getBoolean("openLog", false));
		assertEquals("Version V1.0", version.getText().toString());

		tapBurst(about);
		// The default of true makes a missing key fail the check, so the flag must have been
		// written as false.
		assertFalse(about.getSharedPreferences("dss_config", 0).getBoolean("openLog", true));
		assertEquals("Version 1.0", version.getText().toString());
	}
}
