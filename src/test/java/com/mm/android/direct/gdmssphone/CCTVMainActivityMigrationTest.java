/*
 * Checks the migration prompt that the main screen shows after a connectivity broadcast, with the
 * local web server started before each test and stopped after it. Each test stores one device and
 * builds CCTVMainActivity, then networkChanges waits for the background check and returns the
 * newest dialog. A device stored by address gets an optional prompt that does not come back until
 * its interval has passed. A serial starting with DVR gets a prompt that Back cannot close.
 * Accepting the prompt leads to a PasswordDialog; a confirmed password is written into a QR
 * picture of the device list on external storage before the store address opens.
 */
package com.mm.android.direct.gdmssphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.ExitTrap;
import com.mm.HttpClientTestRunner;
import com.mm.Qr;
import com.mm.Web;
import com.mm.android.direct.devicemanager.HintDialog;
import com.mm.android.direct.devicemanager.PasswordDialog;
import com.mm.buss.device.DeviceModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The migration check that the main screen runs on a network change, against cloud.json
 * on the web stand-in (first device by address: optional; by a "DVR" serial: forced).
 */
@RunWith(HttpClientTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CCTVMainActivityMigrationTest {
	/**
	 * Address the store intent must carry in both tests.
	 */
	private static final String STORE = "https://store.example/apps/viewer";
	private CCTVMainActivity main;

	@Before
	public void setUp() throws Exception {
		// Marked mounted so that the QR picture can be written under external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Web.start();
	}

	@After
	public void tearDown() {
		Web.stop();
	}

	/**
	 * Adds one device with fixed credentials to DeviceManager before the activity is built, so the
	 * check sees it on the first network change; the second argument fills the IP field whether it
	 * is an address or a serial.
	 */
	private void start(String name, String ipOrSerial) {
		Device device = new Device();
		device.setDeviceName(name);
		device.setIp(ipOrSerial);
		device.setPort("37777");
		device.setUserName("admin");
		device.setPassWord("Admin1234");
		DeviceManager.instance().addDevice(device);
		main = Robolectric.buildActivity(CCTVMainActivity.class).setup().get();
	}

	/** A network change, then waits for the check's thread to end and runs what it posted. */
	private Dialog networkChanges() throws InterruptedException {
		// Snapshot of live threads; any thread not in this set after the broadcast is taken to be
		// one the check started.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The first idle delivers the broadcast; the second, after the joins, runs whatever the
		// finished threads posted to the main looper.
		ShadowLooper.idleMainLooper();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread)) {
				// Each join is bounded at 10 s, so a check that hangs fails the assertions instead
				// of blocking the run.
				thread.join(10000);
			}
		}
		ShadowLooper.idleMainLooper();
		// Returns the latest dialog ever shown, which is still the older one if nothing new
		// appeared; the optional test relies on this with assertSame.
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Fills both password fields and presses OK without idling the looper, so the asserts that
	 * follow see the immediate outcome.
	 */
	private static void enter(Dialog dialog, String password, String confirm) {
		((EditText) dialog.findViewById(R.id.password_new_text)).setText(password);
		((EditText) dialog.findViewById(R.id.password_confirm_text)).setText(confirm);
		dialog.findViewById(R.id.okBtn).performClick();
	}

	/**
	 * Sends a full down and up pair of Back events; returns true when the dialog is still showing
	 * afterwards.
	 */
	private static boolean backIgnored(Dialog dialog) {
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return dialog.isShowing();
	}

	@Test
	public void optionalUpdateOncePerFrequencyThenDevicesSavedAsQrAndStoreOpened() throws Exception {
		start("Front door", "192.0.2.10");
		Dialog hint = networkChanges();
		assertTrue(hint instanceof HintDialog && hint.isShowing());
		assertEquals("A new app is ready for your devices. Move now?",
				((TextView) hint.findViewById(R.id.title)).getText().toString());
		hint.findViewById(R.id.cancelBtn_two).performClick();
		// After the prompt is declined, a second network change must not show a new dialog within
		// the interval, so the latest dialog is still the same one.
		assertSame(hint, networkChanges());

		SharedPreferences update = main.getSharedPreferences("UpdateInfo", 0);
		// Moves lastPop back by 8 × 24 × 3600 × 1000 = 691,200,000 ms (8 days), in long arithmetic
		// because of 8L, so the next change falls outside the prompt's interval.
		update.edit().putLong("lastPop", update.getLong("lastPop", 0) - 8L * 24 * 3600 * 1000).commit();
		hint = networkChanges();
		assertTrue(hint instanceof HintDialog && hint.isShowing());
		hint.findViewById(R.id.okBtn_two).performClick();
		ShadowLooper.idleMainLooper();
		Dialog password = ShadowDialog.getLatestDialog();
		assertTrue(password instanceof PasswordDialog && password.isShowing());
		// storage that cannot be written: the dialog stays and says so
		File card = Environment.getExternalStorageDirectory();
		// createTempFile gives a regular file, so the directory below it cannot be created and
		// writing the picture fails.
		ShadowEnvironment.setExternalStorageDirectory(Files.createTempFile("card", "").resolve("gone"));
		enter(password, "Move2024", "Move2024");
		assertTrue(password.isShowing());
		assertEquals(main.getString(R.string.dev_qrcode_create_failed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		// Restores the real card directory so that the second attempt can write the picture.
		ShadowEnvironment.setExternalStorageDirectory(card.toPath());
		enter(password, "Move2024", "Move2024");
		assertFalse(password.isShowing());
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(STORE, store.getDataString());

		File[] pictures = new File(Environment.getExternalStorageDirectory(), "snapshot").listFiles();
		// Exactly one picture: the failed attempt left nothing behind.
		assertEquals(1, pictures.length);
		assertTrue(pictures[0].getName().startsWith("VENDORAPP_"));
		byte[] jpeg = Files.readAllBytes(pictures[0].toPath());
		String text = Qr.read(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
		// The decoded QR text parses back into devices: the first entry carries the entered
		// password and the second entry carries the stored device's address.
		List<Device> devices = DeviceModule.instance().parseQRListResult(text, 0);
		assertEquals("Move2024", devices.get(0).getPassWord());
		assertEquals("192.0.2.10", devices.get(1).getIp());
	}

	/** Forced: neither dialog leaves on Back; a mismatch is refused; then the store and the exit. */
	@Test
	public void forcedUpdateCannotBeDismissed() throws Exception {
		// The serial in the IP field is what makes this prompt the forced one.
		start("Yard", "DVR4P2P0000C1");
		Dialog hint = networkChanges();
		assertTrue(hint instanceof HintDialog && backIgnored(hint));
		// With twoBtnLayout gone, only the single okBtn is offered, unlike the okBtn_two and
		// cancelBtn_two pair of the optional prompt.
		assertEquals(View.GONE, hint.findViewById(R.id.twoBtnLayout).getVisibility());
		hint.findViewById(R.id.okBtn).performClick();
		ShadowLooper.idleMainLooper();
		final Dialog password = ShadowDialog.getLatestDialog();
		assertTrue(password instanceof PasswordDialog && backIgnored(password));

		// Mismatched confirmation: the dialog stays open and shows the mismatch toast.
		enter(password, "Move2024", "Move2025");
		assertTrue(password.isShowing());
		assertEquals(main.getString(R.string.common_msg_pwd_modify_dif_pwd), ShadowToast.getTextOfLatestToast());
		// The matching pair is entered inside ExitTrap.exits, which must report an exit; the store
		// intent and the picture are checked after it.
		assertTrue(ExitTrap.exits(() -> enter(password, "Move2024", "Move2024")));
		assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "snapshot").listFiles().length);
	}
}
