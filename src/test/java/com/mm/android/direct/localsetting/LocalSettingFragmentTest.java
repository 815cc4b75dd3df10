/*
 * Tests the settings screen that the main screen's side menu opens. setUp builds the main
 * activity, opens menu entry 9 and keeps the fragment's root view, which the text and choose
 * helpers query. The first test reads the defaults, changes each setting through its row's list
 * dialog or the PTZ speed activity, and checks both the text shown and the ints stored under
 * dss_config. The second test runs the white-list update once against a local HTTP server and once
 * with no server.
 */
package com.mm.android.direct.localsetting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.Await;
import com.mm.Web;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.push.DevicePushFragmentTest;
import com.mm.logic.R;

@RunWith(RobolectricTestRunner.class)
public class LocalSettingFragmentTest {
	/**
	 * The controller is kept, not just the activity, so the test can put the host through pause
	 * and resume.
	 */
	private ActivityController<CCTVMainActivity> host;
	private View view;

	/** The main screen's side menu opens the settings (item 9). */
	@Before
	public void setUp() {
		host = Robolectric.buildActivity(CCTVMainActivity.class).setup();
		Fragment settings = DevicePushFragmentTest.openMenu(host.get(), 9);
		assertTrue(settings instanceof LocalSettingFragment);
		// Every lookup in the helpers and tests goes through this root view, so it must be set
		// before any test body runs.
		view = settings.getView();
	}

	private String text(int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Tapping the row must open an AlertDialog with a list; item is the zero-based position
	 * clicked in the dialog that opened last.
	 */
	private void choose(int row, int item) {
		view.findViewById(row).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** The defaults shown are the ones the live preview uses for missing keys (ptz 5, 30 s). */
	@Test
	public void settingsChosenStoredAndShown() {
		assertEquals("5", text(R.id.setting_ptz_value));
		assertEquals("30 seconds", text(R.id.setting_preplayback_time_value));
		assertEquals("One picture", text(R.id.setting_capture_mode_value));
		assertEquals("Best picture", text(R.id.setting_canvas_value));
		assertEquals(View.VISIBLE, view.findViewById(R.id.setting_push_time).getVisibility());
		assertEquals("20 seconds", text(R.id.setting_push_time_value));

		view.findViewById(R.id.setting_ptz).performClick();
		// The PTZ row starts a separate activity for result; that activity is built from the
		// captured intent, not opened by Robolectric on its own.
		Intent ptz = shadowOf(host.get()).getNextStartedActivityForResult().intent;
		assertEquals(PTZSettingActivity.class.getName(), ptz.getComponent().getClassName());
		PTZSettingActivity speed = Robolectric.buildActivity(PTZSettingActivity.class, ptz).setup().get();
		((SeekBar) speed.findViewById(R.id.ptz_seekbar)).setProgress(7);
		// With progress 7 the label reads 8: the speed shown is one more than the seek bar's
		// progress, and 8 is also the value later stored under ptz.
		assertEquals("8", ((TextView) speed.findViewById(R.id.ptz_value)).getText().toString());
		// The settings row shows the new speed only once the host has gone through pause and
		// resume.
		host.pause().resume();
		assertEquals("8", text(R.id.setting_ptz_value));

		// The int stored is the dialog position, not seconds: position 3 reads "60 seconds" for
		// push time but "20 seconds" for pre-playback, and both store 3.
		choose(R.id.setting_capture_mode, 1);
		choose(R.id.setting_push_time, 3);
		choose(R.id.setting_preplayback_time, 3);
		choose(R.id.setting_canvas, 1);
		assertEquals("Three pictures in a row", text(R.id.setting_capture_mode_value));
		assertEquals("60 seconds", text(R.id.setting_push_time_value));
		assertEquals("20 seconds", text(R.id.setting_preplayback_time_value));
		assertEquals("Most compatible", text(R.id.setting_canvas_value));

		// the keys LivePreviewFragment reads (ptz, captureMode; prePlaybackTime 3 = 20 s there)
		SharedPreferences config = host.get().getSharedPreferences("dss_config", 0);
		// Each key is read with a default of 0, so a key that was never written would fail every
		// assertion except the ones expecting 0.
		assertEquals(8, config.getInt("ptz", 0));
		assertEquals(1, config.getInt("captureMode", 0));
		assertEquals(3, config.getInt("pushTime", 0));
		assertEquals(3, config.getInt("prePlaybackTime", 0));
		assertEquals(1, config.getInt("canvas", 0));
	}

	/**
	 * The tap must show a ProgressDialog at once; the helper then polls until that dialog closes,
	 * whether from a reply or a timeout.
	 */
	private void updateWhiteList() {
		view.findViewById(R.id.setting_white).performClick();
		final Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog && wait.isShowing());
		Await.until(() -> !wait.isShowing());
	}

	/** The white list from the web stand-in, then with no server. */
	@Test
	public void whiteListReplyClosesTheWaitAndNoReplyShowsTimeout() throws Exception {
		// The server serves stubs/web, and it is stopped in finally so that the second update
		// finds no server even when the first one fails.
		Web.startHttp(new File("stubs/web"));
		try {
			updateWhiteList();
			// A successful reply closes the wait and shows no toast at all.
			assertNull(ShadowToast.getTextOfLatestToast());
		} finally {
			Web.stop();
		}
		// The same helper is used with no server running; the wait still has to close, and then
		// the timeout message must be the latest toast.
		updateWhiteList();
		assertEquals(host.get().getString(R.string.common_msg_connect_timeout), ShadowToast.getTextOfLatestToast());
	}
}
