/*
 * Tests three dialogs hosted by a bare Activity by clicking their buttons and logging each
 * callback into `calls`. Every test compares the log's string form at the end, so both which
 * callbacks fire and their order are checked.
 */
package com.mm.android.direct.devicemanager;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.widget.EditText;

import com.mm.logic.R;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	/**
	 * Callback log; JUnit makes a new test instance per method, so each test starts with it empty.
	 */
	private final List<String> calls = new ArrayList<String>();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void hintDialogOneAndTwoButtons() {
		HintDialog dialog = new HintDialog(activity);
		dialog.setCallback(new HintDialog.PasswordDialogOnBtnClick() {
			public void DialogCancelClick() { calls.add("cancel"); }
			public void DialogOkClick() { calls.add("ok"); }
		});
		dialog.show();
		// By default only the one-button row shows; the two-button row stays hidden.
		assertFalse(dialog.findViewById(R.id.okBtn_two).isShown());
		dialog.findViewById(R.id.okBtn).performClick();
		assertFalse(dialog.isShowing());

		// Turning cancel on switches to the two-button row, which is why cancel is pressed through
		// `cancelBtn_two`.
		dialog.setCancelBtnVisable(true);
		dialog.show();
		dialog.findViewById(R.id.cancelBtn_two).performClick();
		assertEquals("[ok, cancel]", calls.toString());
	}

	@Test
	public void passwordDialogOkPassesBothFieldsAndCancelCloses() {
		PasswordDialog dialog = new PasswordDialog(activity);
		dialog.setDialogBtnClick(new PasswordDialog.PasswordDialogOnBtnClick() {
			public void DialogCancelClick() { calls.add("cancel"); }
			public void DialogOkClick(String pwd, String pwdConfirm) { calls.add(pwd + "/" + pwdConfirm); }
		});
		// The new password is typed with spaces around it and the confirmation differs by one
		// character. OK must hand over "abc123" trimmed and leave the mismatch to the callback.
		dialog.show();
		((EditText) dialog.findViewById(R.id.password_new_text)).setText(" abc123 ");
		((EditText) dialog.findViewById(R.id.password_confirm_text)).setText("abc124");
		dialog.findViewById(R.id.okBtn).performClick();
		// OK leaves the dialog open; only cancel closes it.
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.cancelBtn).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("[abc123/abc124, cancel]", calls.toString());
		// Cancel also clears the new-password field.
		assertEquals("", ((EditText) dialog.findViewById(R.id.password_new_text)).getText().toString());
	}

	@Test
	public void gdprDialogOkOnlyOnceChecked() {
		GdprHintDialog dialog = new GdprHintDialog(activity);
		dialog.setCallback(new GdprHintDialog.GdprHintCallback() {
			public void onOkBtnClickedResult() { calls.add("ok"); }
			public void onCancelClickedResult() { calls.add("cancel"); }
		});
		dialog.show();
		// OK stays disabled until the check box is pressed.
		assertFalse(dialog.findViewById(R.id.okBtn).isEnabled());
		dialog.findViewById(R.id.checkBtn).performClick();
		dialog.findViewById(R.id.okBtn).performClick();
		// The main looper is run so any work posted by the OK press finishes before the log and
		// dialog state are checked.
		ShadowLooper.idleMainLooper();
		assertEquals("[ok]", calls.toString());
		assertFalse(dialog.isShowing());
	}
}
