/*
 * Robolectric tests of the privacy fragment opened from the main screen's side menu, run under
 * HttpClientTestRunner so that Apache's HTTP client classes load from the test class path. setUp
 * opens the fragment before each test and keeps its view. The tests tap its contact and read
 * buttons and follow the activities, dialogs and toasts that result. Answers come from the local
 * HTTPS server Web or from a bare socket on port 443, and tearDown stops Web after each test so
 * that the next one can bind the port.
 */
package com.mm.android.direct.about;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;

import com.mm.Await;
import com.mm.ExitTrap;
import com.mm.HttpClientTestRunner;
import com.mm.Tap;
import com.mm.Web;
import com.mm.android.direct.devicemanager.GdprHintDialog;
import com.mm.android.direct.devicemanager.HintDialog;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.flir.cloud.GdprPolicyActivity;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.R;

import java.io.File;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The privacy screen, menu item 11 of the main screen. */
@RunWith(HttpClientTestRunner.class)
public class GDPRFragmentTest {
	private ActivityController<CCTVMainActivity> controller;
	private CCTVMainActivity main;
	private View view;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(CCTVMainActivity.class).setup();
		main = controller.get();
		// item 11 is the eighth of the second group (raw/menu_listitems)
		ExpandableListView menu = (ExpandableListView) main.findViewById(R.id.mainmenu_leftmenu);
		// Turns group 1, child 7 into the flat row index that performItemClick takes.
		menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 7)), 0);
		// Runs the work the click posted, so the fragment is in place before the lookup.
		ShadowLooper.idleMainLooper();
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_content_fragment);
		assertTrue(shown instanceof GDPRFragment);
		view = shown.getView();
	}

	@After
	public void tearDown() {
		Web.stop();
	}

	@Test
	public void contactMailsFetchedAddressReadOpensPolicyWithdrawWipesAndExits() throws Exception {
		Web.start();
		// External storage must read as mounted so that the wipe can reach the snapshot file made
		// below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File snapshot = new File(Environment.getExternalStorageDirectory(), "snapshot/a.jpg");
		snapshot.getParentFile().mkdirs();
		assertTrue(snapshot.createNewFile());
		Device device = new Device();
		device.setDeviceName("Front door");
		device.setIp("192.0.2.10");
		device.setPort("37777");
		device.setDeviceType(1);
		// This saved device is what the contact mail must list and what the wipe must remove.
		DeviceManager.instance().addDevice(device);

		// Tap.guarded resets the double-click time, so the tap is not dropped as too quick.
		Tap.guarded(view.findViewById(R.id.contact));
		// The fetch runs on another thread, so the looper is idled until the started activity
		// appears.
		Await.until(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		// The started intent carries the mail intent in its EXTRA_INTENT extra.
		Intent mail = shadowOf(main).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:privacy@vendor-services.example", mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Front door IP: 192.0.2.10"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		Tap.guarded(view.findViewById(R.id.read));
		Intent read = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(GdprPolicyActivity.class.getName(), read.getComponent().getClassName());
		assertTrue(read.getBooleanExtra("isRead", false));
		assertEquals("https://static.vendor-services.example/privacy.html", read.getStringExtra("URL"));

		// Built from the same intent, so the activity sees the isRead and URL extras.
		GdprPolicyActivity policy = Robolectric.buildActivity(GdprPolicyActivity.class, read).setup().get();
		policy.findViewById(R.id.check_btn).performClick();
		Dialog wipe = ShadowDialog.getLatestDialog();
		assertTrue(wipe instanceof GdprHintDialog && wipe.isShowing());
		wipe.findViewById(R.id.checkBtn).performClick();
		wipe.findViewById(R.id.okBtn).performClick();
		// getAllDevice(1) must come back empty once the device added above has been wiped.
		assertTrue(DeviceManager.instance().getAllDevice(1).isEmpty());
		assertFalse(snapshot.exists());
		assertTrue(policy.getSharedPreferences("flir_register", 0).getBoolean("needRegister", false));
		assertTrue(policy.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(policy).getResultCode());
		final Intent result = shadowOf(policy).getResultIntent();
		// Hands the policy's result to the main screen. ExitTrap turns the resulting System.exit
		// into an exception and reports it, so the test JVM keeps running.
		assertTrue(ExitTrap.exits(() -> shadowOf(main).receiveResult(read, Activity.RESULT_OK, result)));
	}

	/** No network: the hint; a non-200 answer: the wait closes with the timeout toast. */
	@Test
	public void noNetworkOrAFailedAnswerIsReported() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the read tap must stop at the hint dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		Tap.guarded(view.findViewById(R.id.read));
		assertTrue(ShadowDialog.getLatestDialog() instanceof HintDialog);

		shadowOf(cm).setActiveNetworkInfo(network);
		// An empty folder makes Web answer 404, which is the non-200 case.
		Web.start(Files.createTempDirectory("web").toFile());
		Tap.guarded(view.findViewById(R.id.contact));
		final Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog && wait.isShowing());
		// Waits until the fetch ends and closes the wait dialog; only then is the toast shown.
		Await.until(() -> !wait.isShowing());
		assertEquals(main.getString(R.string.common_msg_request_timeout), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	/** The phone turns while the fetch waits for the server, which then drops the connection. */
	@Test
	public void fetchFailingAfterTheScreenIsRecreatedDoesNotCrash() throws Exception {
		ServerSocket server = null;
		// Binds a bare socket that accepts but never answers, retrying up to 300 times at 200 ms
		// intervals, as Web does.
		for (int tries = 0; server == null; tries++) {
			try {
				server = new ServerSocket(443, 1, InetAddress.getLoopbackAddress());
			} catch (BindException e) {
				if (tries == 300) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
		Tap.guarded(view.findViewById(R.id.read));
		// Blocks until the fetch connects, so the worker thread exists by the time of the search
		// below.
		Socket fetch = server.accept();
		final Throwable[] crash = new Throwable[1];
		Thread worker = null;
		// The worker is found by a frame from GDPRFragment in its stack. If several threads match,
		// the last one found wins.
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (Arrays.toString(t.getValue()).contains(GDPRFragment.class.getName())) {
				worker = t.getKey();
			}
		}
		// Records any uncaught exception so that the assertion below can see it.
		worker.setUncaughtExceptionHandler((t, e) -> crash[0] = e);
		// Recreating destroys the fragment first, so closing the socket makes the fetch fail after
		// its screen is gone.
		controller.recreate();
		fetch.close();
		server.close();
		// Waits up to 10 seconds for the worker to finish before checking for a crash.
		worker.join(10000);
		assertNull(crash[0]);
	}
}
