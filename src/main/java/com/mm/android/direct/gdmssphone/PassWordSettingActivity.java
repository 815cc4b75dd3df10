/*
 * Turns the app lock on or off and changes its PIN by chaining NewPasswordChangeActivity launches.
 * Each step's request code tells onActivityResult which step finished and which one to start next.
 * This screen writes only isOpen; the PIN itself is stored by the confirm step of the other
 * screen. A step that does not return RESULT_OK ends the chain with nothing changed.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.localsetting.NewPasswordChangeActivity;
import com.mm.logic.R;

/**
 * The app lock: "dss_password"/"isOpen" (1 on, 0 off) and its 4-digit PIN "password". Every PIN
 * step runs in NewPasswordChangeActivity, by its "password_type":
 * turning on = 3 (new PIN, may go back) then 4 (confirm; that screen stores the PIN);
 * turning off = 2 (the PIN);
 * changing the PIN = 2 (the PIN) then 0 (new PIN) then 1 (confirm; that screen stores it).
 */
public class PassWordSettingActivity extends BaseActivity {
	/**
	 * Request codes naming the step that finished: OPEN_CONFIRM and CLOSE_CHECK end in setOpen,
	 * and CHANGE_CONFIRM leaves nothing more to do here.
	 */
	private static final int OPEN_NEW = 1;
	private static final int OPEN_CONFIRM = 2;
	private static final int CLOSE_CHECK = 3;
	private static final int CHANGE_CHECK = 4;
	private static final int CHANGE_NEW = 5;
	private static final int CHANGE_CONFIRM = 6;

	private TextView mSwitchText;
	private View mChangeLayout;
	private int mIsOpen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_setting_layout);

		initSlideBackButton();
		// The caller gets RESULT_OK whenever this screen closes, since nothing later changes it.
		setResult(RESULT_OK);
		((TextView) findViewById(R.id.title_center)).setText(R.string.local_cfg_password_protect);

		mSwitchText = (TextView) findViewById(R.id.password_setting_switch_value);
		findViewById(R.id.password_setting_switch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIsOpen == 0) {
					askPassword(SplashActivity.PASSWORD_FIRST_CHANGE_TYPE, null, OPEN_NEW);
				} else {
					askPassword(SplashActivity.PASSWORD_INPUT_TYPE, null, CLOSE_CHECK);
				}
			}
		});
		mChangeLayout = findViewById(R.id.password_setting_change);
		mChangeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askPassword(SplashActivity.PASSWORD_INPUT_TYPE, null, CHANGE_CHECK);
			}
		});

		// Read after both views are found because showState uses them; a missing key counts as
		// off.
		mIsOpen = getSharedPreferences("dss_password", MODE_PRIVATE).getInt("isOpen", 0);
		showState();
	}

	private void askPassword(int type, String first, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(this, NewPasswordChangeActivity.class);
		intent.putExtra("password_type", type);
		// The stored PIN, or null if none was ever set, goes with every step so the other screen
		// can check it.
		intent.putExtra("password", getSharedPreferences("dss_password", MODE_PRIVATE).getString("password", null));
		if (first != null) {
			intent.putExtra("password_first", first);
		}
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK stops the chain, so a half-done change leaves isOpen as
		// it was.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case OPEN_NEW:
			// The first entry goes along as password_first so the confirm step can compare the
			// second entry with it.
			askPassword(SplashActivity.PASSWORD_SECOND_CHANGE_TYPE, data.getStringExtra("password"), OPEN_CONFIRM);
			break;
		case OPEN_CONFIRM:
			setOpen(1);
			break;
		case CLOSE_CHECK:
			setOpen(0);
			break;
		case CHANGE_CHECK:
			askPassword(SplashActivity.PASSWORD_FIRST_TYPE, null, CHANGE_NEW);
			break;
		case CHANGE_NEW:
			askPassword(SplashActivity.PASSWORD_SECOND_TYPE, data.getStringExtra("password"), CHANGE_CONFIRM);
			break;
		default:
			break;
		}
	}

	private void setOpen(int isOpen) {
		mIsOpen = isOpen;
		SharedPreferences.Editor editor = getSharedPreferences("dss_password", MODE_PRIVATE).edit();
		editor.putInt("isOpen", isOpen);
		// commit writes synchronously, so the lock state is stored before the label updates.
		editor.commit();
		showState();
	}

	private void showState() {
		mSwitchText.setText(mIsOpen == 1 ? R.string.local_cfg_open : R.string.local_cfg_close);
		// Changing the PIN is offered only while the lock is on.
		mChangeLayout.setVisibility(mIsOpen == 1 ? View.VISIBLE : View.GONE);
	}
}
