/*
 * Drives the new-device initialisation flow end to end. The device type menu opens a scanner, and
 * a scanned or typed serial is looked up on the LAN. The init screen then checks the password and
 * contact and sets the password on the device. Results are handed back up the chain of screens by
 * hand with receiveResult. Logging in to the simulated device before and after the accepted submit
 * shows the password really changed. Each test starts from a reloaded SDK and a fresh type menu.
 */
package com.mm.android.direct.deviceinit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.company.NetSDK.INetSDK;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.ZxingView;
import com.mm.Await;
import com.mm.Tap;
import com.mm.android.direct.devicemanager.CaptureWithEnterBtnActivity;
import com.mm.logic.R;

@RunWith(RobolectricTestRunner.class)
public class DeviceInitActivityTest {
	/**
	 * Type menu every flow starts from; the first test checks the result it finally returns.
	 */
	private SelectDevTypeActivity menu;

	@Before
	public void setUp() {
		INetSDK.reload();
		menu = Robolectric.buildActivity(SelectDevTypeActivity.class).setup().get();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Logs in as admin on port 37777; a non-zero handle means the device accepted the password.
	 */
	private static boolean login(String ip, String pwd) {
		return INetSDK.LoginEx2(ip, 37777, "admin", pwd, 0, null, null, null) != 0;
	}

	/**
	 * Clicks the menu entry and returns the scanner launch it queued, which the caller then starts
	 * by hand.
	 */
	private IntentForResult openScanner(int entry) {
		menu.findViewById(entry).performClick();
		return shadowOf(menu).getNextStartedActivityForResult();
	}

	/** The camera decodes the code, the LAN search finds the new device and the init screen opens. */
	private static IntentForResult scanNewDevice(CaptureWithEnterBtnActivity scanner, String code) {
		// deliverResult returns false when the scanner drops a code, so this assert fails if the
		// scanner had stopped decoding.
		assertTrue(((ZxingView) scanner.findViewById(R.id.zxing_view))
				.deliverResult(new Result(code, null, null, BarcodeFormat.QR_CODE)));
		// The LAN search answers asynchronously; peek waits without consuming the launch, which
		// the next line takes.
		Await.until(() -> shadowOf(scanner).peekNextStartedActivityForResult() != null);
		return shadowOf(scanner).getNextStartedActivityForResult();
	}

	/** Fills the form, taps "sure" and returns the message the user is shown. */
	private static String submit(DeviceInitActivity init, String pwd, String confirm, String contact) {
		((EditText) init.findViewById(R.id.device_init_password)).setText(pwd);
		((EditText) init.findViewById(R.id.password_confirm)).setText(confirm);
		((EditText) init.findViewById(R.id.device_init_contact)).setText(contact);
		// Clears earlier toasts so the wait below sees only this submit's message.
		ShadowToast.reset();
		Tap.guarded(init.findViewById(R.id.device_init_sure));
		Await.until(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void scannedNewDeviceIsInitialisedWithACheckedPassword() {
		IntentForResult scan = openScanner(R.id.select_dev_type_normal);
		CaptureWithEnterBtnActivity scanner = Robolectric.buildActivity(CaptureWithEnterBtnActivity.class, scan.intent).setup().get();
		IntentForResult start = scanNewDevice(scanner, "SN:IPCNEW000040");
		// The "SN:" prefix is stripped before the serial is passed on.
		assertEquals("IPCNEW000040", start.intent.getStringExtra("sn"));
		DeviceInitActivity init = Robolectric.buildActivity(DeviceInitActivity.class, start.intent).setup().get();

		// Each refused form shows its own message and must leave the device untouched, which the
		// failed login after them confirms.
		assertEquals(str(R.string.login_psw_error), submit(init, "000000", "000000", ""));
		assertEquals(str(R.string.common_msg_pwd_modify_dif_pwd), submit(init, "Abcd1234", "Abcd1235", ""));
		assertEquals(str(R.string.device_password_rule), submit(init, "abcdefgh", "abcdefgh", ""));
		assertEquals(str(R.string.device_password_rule_length), submit(init, "Ab1", "Ab1", ""));
		assertEquals(str(R.string.ddns_invalid_email), submit(init, "Abcd1234", "Abcd1234", "not-mail"));
		String longMail = "owner.of.the.warehouse.and.the.front.door.cameras.and.recorders@example.com";
		assertEquals(str(R.string.ddns_invalid_email), submit(init, "Abcd1234", "Abcd1234", longMail));
		assertFalse(login("192.0.2.40", "Abcd1234"));

		assertEquals(str(R.string.device_init_succeed), submit(init, "Abcd1234", "Abcd1234", "owner@example.com"));
		// Success closes with CLOSE_DEVICE_INIT rather than RESULT_OK; the scanner turns it into
		// RESULT_OK below.
		assertEquals(DeviceInitActivity.CLOSE_DEVICE_INIT, shadowOf(init).getResultCode());
		assertTrue(login("192.0.2.40", "Abcd1234"));

		// Hands the init screen's result to the scanner as the framework would, then the scanner's
		// result to the menu.
		shadowOf(scanner).receiveResult(start.intent, DeviceInitActivity.CLOSE_DEVICE_INIT, shadowOf(init).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		Intent result = shadowOf(scanner).getResultIntent();
		// The scanner returns the serial under result and the chosen password under code.
		assertEquals("IPCNEW000040", result.getStringExtra("result"));
		assertEquals("Abcd1234", result.getStringExtra("code"));
		shadowOf(menu).receiveResult(scan.intent, Activity.RESULT_OK, result);
		// On a good result the menu finishes and passes code on to its own caller.
		assertTrue(menu.isFinishing());
		assertEquals("Abcd1234", shadowOf(menu).getResultIntent().getStringExtra("code"));
	}

	@Test
	public void typedSerialNeedsWifiAndAFullPhoneNumber() {
		IntentForResult scan = openScanner(R.id.select_dev_type_normal);
		CaptureWithEnterBtnActivity scanner = Robolectric.buildActivity(CaptureWithEnterBtnActivity.class, scan.intent).setup().get();
		// Typing the serial opens EditActivity instead of decoding a code.
		scanner.findViewById(R.id.input_sn_btn).performClick();
		IntentForResult typed = shadowOf(scanner).getNextStartedActivityForResult();
		EditActivity edit = Robolectric.buildActivity(EditActivity.class, typed.intent).setup().get();
		((EditText) edit.findViewById(R.id.enter_code)).setText("nvrnew000060");
		edit.findViewById(R.id.enter_code_next).performClick();
		// With no Wi-Fi, the typed serial is refused before any search starts.
		assertEquals(str(R.string.smartconfig_msg_no_wifi), ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) edit.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports an active Wi-Fi connection so the following attempts search.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// A screen destroyed during its search (as on rotation) searches no more and returns nothing.
		ActivityController<EditActivity> rotated = Robolectric.buildActivity(EditActivity.class, typed.intent).setup();
		((EditText) rotated.get().findViewById(R.id.enter_code)).setText("nosuch0001");
		rotated.get().findViewById(R.id.enter_code_next).performClick();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		rotated.pause().stop().destroy();
		// 61 seconds passes the 60-second search limit, after which a live screen would have
		// returned.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertNull(shadowOf(rotated.get()).getResultIntent());

		// The first edit screen, still alive, now searches with Wi-Fi on.
		edit.findViewById(R.id.enter_code_next).performClick();
		Await.until(() -> shadowOf(edit).peekNextStartedActivityForResult() != null);
		IntentForResult start = shadowOf(edit).getNextStartedActivityForResult();
		DeviceInitActivity init = Robolectric.buildActivity(DeviceInitActivity.class, start.intent).setup().get();

		// A five-digit contact gets the phone-number tip; the eleven-digit number below is
		// accepted.
		assertEquals(str(R.string.device_init_china_tips), submit(init, "Abcd1234", "Abcd1234", "12345"));
		assertEquals(str(R.string.device_init_succeed), submit(init, "Abcd1234", "Abcd1234", "13800000000"));
		assertTrue(login("192.0.2.60", "Abcd1234"));

		// Results travel from init to edit to scanner; the edit screen's code and intent are
		// forwarded unchanged.
		shadowOf(edit).receiveResult(start.intent, DeviceInitActivity.CLOSE_DEVICE_INIT, shadowOf(init).getResultIntent());
		shadowOf(scanner).receiveResult(typed.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		assertEquals("nvrnew000060", shadowOf(scanner).getResultIntent().getStringExtra("result"));
		assertEquals("Abcd1234", shadowOf(scanner).getResultIntent().getStringExtra("code"));
	}

	@Test
	public void alarmBoxChecksTheDeviceRulesOrFallsBackToTheNormalOnes() {
		IntentForResult scan = openScanner(R.id.select_dev_type_alarm_box);
		CaptureWithEnterBtnActivity scanner = Robolectric.buildActivity(CaptureWithEnterBtnActivity.class, scan.intent).setup().get();
		IntentForResult start = scanNewDevice(scanner, "SN:IPCNEW000040");
		// The alarm box entry marks the init launch with fromAlarmBox, which switches the checks
		// to the rules the device reports.
		assertTrue(start.intent.getBooleanExtra("fromAlarmBox", false));
		DeviceInitActivity init = Robolectric.buildActivity(DeviceInitActivity.class, start.intent).setup().get();

		String tooLong = "Abcd1234Abcd1234Abcd1234Abcd1234A";
		// This device's rules allow 8 to 32 characters; tooLong has 33, "$" is refused and "-"
		// passes.
		assertEquals(String.format(str(R.string.device_pwd_rule_min), 8), submit(init, "Ab1", "Ab1", ""));
		assertEquals(String.format(str(R.string.device_pwd_rule_max), 32), submit(init, tooLong, tooLong, ""));
		assertEquals(str(R.string.device_password_rule), submit(init, "Abcd1234$", "Abcd1234$", ""));
		assertEquals(str(R.string.device_init_succeed), submit(init, "Abcd-1234", "Abcd-1234", ""));
		assertTrue(login("192.0.2.40", "Abcd-1234"));

		// A device that reports no rules: the normal checks apply.
		CaptureWithEnterBtnActivity second = Robolectric.buildActivity(CaptureWithEnterBtnActivity.class, scan.intent).setup().get();
		DeviceInitActivity recorder = Robolectric.buildActivity(DeviceInitActivity.class,
				scanNewDevice(second, "SN:NVRNEW000060").intent).setup().get();
		// The all-digit check of the normal rules fires again, so no device rules were applied.
		assertEquals(str(R.string.login_psw_error), submit(recorder, "000000", "000000", ""));
	}
}
