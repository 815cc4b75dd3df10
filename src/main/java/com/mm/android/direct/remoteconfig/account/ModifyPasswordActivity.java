/*
 * Lets the user change the password of one stored device, chosen by the deviceId intent extra that
 * onCreate reads before the layout is built. The save button runs local checks on the new and
 * confirm fields, then hands the stored old password and the new one to AccountModule.
 * AccountModule reports back through onModifyPW because onResume registers this activity as its
 * callback. On success the device record gets the new password, the fields are cleared, the device
 * is logged out and the screen closes; on failure a toast shows the error text.
 */
package com.mm.android.direct.remoteconfig.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.StringUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.PwdStrengthBar;
import com.mm.buss.account.AccountModule;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.R;

import java.io.UnsupportedEncodingException;

public class ModifyPasswordActivity extends BaseActivity implements
		AccountModule.AccountCallBack {
	private EditText mOldEdit;

	private EditText mNewEdit;

	private EditText mConfirmEdit;

	private int mDeviceId;

	private Device mLocalDevice;
	private PwdStrengthBar newPwdBar;

	private ImageView newPasswordEye, confirmPasswordEye;

	private Handler mHandler = new Handler();

	private boolean checkPasswordLen(String passString) {
		try {
			// Counts UTF-8 bytes, not characters: a 32-letter ASCII password passes, but 11
			// three-byte characters make 33 bytes and fail. An encoding error also returns false.
			if (passString.getBytes("utf-8").length <= 32) {
				return true;
			} else {
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Shared by exit and onDestroy so the progress dialog is dismissed before the screen goes
	 * away.
	 */
	private void clear() {
		hindProgressDialog();
	}

	private void exit() {
		clear();
		finish();
		overridePendingTransition(R.anim.activity_right_back,
				R.anim.activity_left_back);
	}

	private void getLocalDevice(int deviceId) {
		mLocalDevice = DeviceManager.instance().getDeviceByID(deviceId);
	}

	private void initUI() {
		TextView titleView = (TextView) findViewById(R.id.title_center);
		titleView.setText(R.string.remote_type_account_pwd_modify);

		ImageView backView = (ImageView) findViewById(R.id.title_left_image);
		backView.setBackgroundResource(R.drawable.title_btn_back);
		backView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				exit();
			}
		});

		ImageView saveView = (ImageView) findViewById(R.id.title_right_image);
		saveView.setBackgroundResource(R.drawable.title_save_btn);
		saveView.setVisibility(View.VISIBLE);
		saveView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				modifyPassword();
			}
		});

		mOldEdit = ((EditText) findViewById(R.id.password_old_text));
		mNewEdit = ((EditText) findViewById(R.id.password_new_text));
		mConfirmEdit = ((EditText) findViewById(R.id.password_confirm_text));
		mConfirmEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Leaving the confirm field clears any error shown on it.
					mConfirmEdit.setError(null);
				}
			}
		});
		newPwdBar = (PwdStrengthBar) findViewById(R.id.device_new_pwd_strength);
		mNewEdit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
				int strength = 0;
				String pwd = editable.toString();
				strength = StringUtility.getPwdStrength(pwd);

				newPwdBar.updateBar(strength);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});
		mNewEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// The strength bar shows only while the new-password field has focus, and it also
				// starts hidden below.
				if(hasFocus){
					newPwdBar.setVisibility(View.VISIBLE);
				}else{
					newPwdBar.setVisibility(View.GONE);
				}
			}
		});


		newPwdBar.setVisibility(View.GONE);
		newPasswordEye = (ImageView) findViewById(R.id.newPasswordEye);
		confirmPasswordEye = (ImageView) findViewById(R.id.confirmPasswordEye);
		newPasswordEye.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The caret position is saved before the transformation is switched and restored
				// after, so the caret stays where it was; the icon's selected state records
				// whether plain text is currently shown.
				int index = mNewEdit.getSelectionStart();
				if (newPasswordEye.isSelected()) {
					mNewEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
					newPasswordEye.setSelected(false);
				} else {
					mNewEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					newPasswordEye.setSelected(true);
				}
				Selection.setSelection(mNewEdit.getText(), index);
			}
		});
		confirmPasswordEye.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int index = mConfirmEdit.getSelectionStart();
				if (confirmPasswordEye.isSelected()) {
					mConfirmEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
					confirmPasswordEye.setSelected(false);
				} else {
					mConfirmEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					confirmPasswordEye.setSelected(true);
				}
				Selection.setSelection(mConfirmEdit.getText(), index);
			}
		});
	}

	private void modifyPassword() {
		String pwdNew = mNewEdit.getText().toString().trim();
		String pwdConfirm = mConfirmEdit.getText().toString().trim();

		// The literal 000000 is refused before any other check runs.
		if (pwdNew.equals("000000")) {
			showToast(getResources().getString(R.string.login_psw_error));
		} else {
			// Each of the codes 60001, 60002 and 60003 shows its own message (different passwords,
			// password rule, length rule); any other value lets the change go ahead.
			int errorID = StringUtility.checkDevPwd(pwdNew, pwdConfirm);
			if (errorID == 60001) {
				showToast(getResources().getString(R.string.common_msg_pwd_modify_dif_pwd));
			} else if (errorID == 60002) {
				showToast(getResources().getString(R.string.device_password_rule));
			} else if (errorID == 60003) {
				showToast(getResources().getString(R.string.device_password_rule_length));
			} else {
				hindProgressDialog();
				// With no stored device the dialog's confirm button closes the screen, because
				// exit is passed as true.
				if (mLocalDevice == null) {
					showMyDialog(R.string.common_msg_connect_timeout, true);
				} else {
					showProgressDialog(R.string.common_msg_wait, false);
					// The old password comes from the stored device record, not from the
					// old-password field, which this method never reads.
					String pwdOld = mLocalDevice.getPassWord().trim();
					AccountModule.instance().modifyPW(mLocalDevice, pwdOld,pwdNew);
				}

			}

		}
	}

	private void refrashUI() {
		// Posted to the handler created with the activity, so the fields are cleared on that
		// thread whichever thread calls this.
		mHandler.post(new Runnable() {
			public void run() {
				mOldEdit.setText("");
				mNewEdit.setText("");
				mConfirmEdit.setText("");
			}
		});
	}

	private void showMyDialog(final int id, final boolean exit) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Skips the dialog once the activity is finishing, and any exception from showing
				// it is printed rather than thrown.
				if (!ModifyPasswordActivity.this.isFinishing()) {
					try {
						new AlertDialog.Builder(ModifyPasswordActivity.this)
								.setTitle(R.string.common_msg_title)
								.setMessage(id).setCancelable(false)
								.setPositiveButton(R.string.common_confirm,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (exit)
													exit();
											}
										}).show();
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}

			}
		});

	}

	private void startUP() {
		UIUtility.checkInit(this);

		mDeviceId = getIntent().getIntExtra("deviceId", -1);
		getLocalDevice(mDeviceId);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startUP();

		setContentView(R.layout.modify_password);

		initUI();

		IntentFilter filter = new IntentFilter();
		filter.addAction("disconnect");
	}

	protected void onDestroy() {
		clear();
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int i = keyCode;
		// Key code 4 is the Android back key; it goes through exit so the back slide animation
		// plays, and returning true consumes the press.
		if (i == 4) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onModifyPW(int errorId) {
		hindProgressDialog();
		if (errorId == 0) {
			// The new password is read from the field again, so the saved value is whatever the
			// field holds when the callback arrives.
			mLocalDevice.setPassWord(mNewEdit.getText().toString().trim());
			DeviceManager.instance().updateDevice(mLocalDevice);
			// Reloads the record after updateDevice so mLocalDevice is the stored copy before
			// logOut uses its id.
			getLocalDevice(mDeviceId);
			refrashUI();

			LoginModule.instance().logOut(mLocalDevice.getId());
			showToast(R.string.common_msg_pwd_modify_success);

			finish();
		} else if (errorId == -2147483623) {
			showToast(getString(R.string.common_msg_no_permission) + ","
					+ ErrorHelper.getError(errorId, this));
		} else {
			showToast(ErrorHelper.getError(errorId, this));
		}

	}

	protected void onResume() {
		// Registered on each resume so that results of modifyPW are delivered to this instance.
		AccountModule.instance().setCallback(this);
		super.onResume();
	}
}
