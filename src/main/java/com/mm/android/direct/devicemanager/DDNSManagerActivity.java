/*
 * login checks the form, then runs the account query on a worker thread; that thread also writes
 * the preferences and imports devices, and the outcome is posted back to the UI thread. mType
 * holds the account kind as an index into R.array.device_type, and chooseType maps dialog
 * positions through ACCOUNT_TYPES so that only the account kinds can be picked. Sign-out clears
 * the signed-in and auto-login flags and the password, but keeps the name and kind.
 */
package com.mm.android.direct.devicemanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Signs in to a cloud (P2P or DDNS) account. A good sign-in stores the account in "dss_config"
 * (ddnsName, ddnsPassword, ddnsType, ddnsLogined, ddnsAutoLogin), adds the account's devices that
 * are not stored yet, and returns RESULT_OK. With "accountManger" the stored account is shown and
 * can be signed out.
 */
public class DDNSManagerActivity extends BaseActivity {
	/** The account kinds, as indexes of R.array.device_type (3, the plain address, has no account). */
	private static final int[] ACCOUNT_TYPES = { 0, 4, 1, 2 };

	private EditText mNameView;
	private EditText mPasswordView;
	private TextView mTypeView;
	private CheckBox mAutoLoginView;
	private String[] mTypeNames;
	/**
	 * Starts at 0, the first account kind, unless a stored account is shown.
	 */
	private int mType;
	private SharedPreferences mConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ddns_manager_layout);
		((TextView) findViewById(R.id.title_center)).setText(R.string.ddns_account);
		initBackButton();
		mNameView = (EditText) findViewById(R.id.ddns_name);
		mPasswordView = (EditText) findViewById(R.id.ddns_password);
		mTypeView = (TextView) findViewById(R.id.ddns_type);
		mAutoLoginView = (CheckBox) findViewById(R.id.ddns_auto_login);
		mTypeNames = getResources().getStringArray(R.array.device_type);
		mConfig = getSharedPreferences("dss_config", MODE_PRIVATE);

		View logout = findViewById(R.id.ddns_logout);
		String name = mConfig.getString("ddnsName", "");
		// A stored account is shown only when the extra is set and a name is stored; the password
		// field stays empty, so it must be typed again before signing in.
		if (getIntent().getBooleanExtra("accountManger", false) && name.length() > 0) {
			mNameView.setText(name);
			mType = mConfig.getInt("ddnsType", 0);
			mAutoLoginView.setChecked(mConfig.getBoolean("ddnsAutoLogin", false));
			logout.setVisibility(View.VISIBLE);
		} else {
			logout.setVisibility(View.GONE);
		}
		// mType is used directly as the index into the type names.
		mTypeView.setText(mTypeNames[mType]);
		mTypeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseType();
			}
		});
		findViewById(R.id.ddns_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ddnsName and ddnsType are kept, so the next visit with "accountManger" still
				// fills in the name and kind.
				mConfig.edit().putBoolean("ddnsLogined", false).putBoolean("ddnsAutoLogin", false)
						.remove("ddnsPassword").commit();
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private void chooseType() {
		String[] names = new String[ACCOUNT_TYPES.length];
		// Stays 0, so the first entry is preselected, when mType is not one of ACCOUNT_TYPES.
		int checked = 0;
		for (int i = 0; i < ACCOUNT_TYPES.length; i++) {
			// Example: dialog position 1 shows entry 4 of device_type, and choosing it sets mType
			// to 4.
			names[i] = mTypeNames[ACCOUNT_TYPES[i]];
			if (ACCOUNT_TYPES[i] == mType) {
				checked = i;
			}
		}
		new AlertDialog.Builder(this).setTitle(R.string.dev_type)
				.setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mType = ACCOUNT_TYPES[which];
						mTypeView.setText(mTypeNames[mType]);
						dialog.dismiss();
					}
				}).show();
	}

	private void login() {
		final String name = mNameView.getText().toString().trim();
		// Also trimmed, so surrounding spaces are neither sent nor stored.
		final String password = mPasswordView.getText().toString().trim();
		if (name.length() == 0) {
			showToast(R.string.ddns_name_null);
			return;
		}
		if (password.length() == 0) {
			showToast(R.string.common_msg_pwd_modify_pwd_not_null);
			return;
		}
		final boolean autoLogin = mAutoLoginView.isChecked();
		// Read on the UI thread and captured as finals, so the worker never touches the views and
		// later edits do not change the request.
		final int type = mType;
		showProgressDialog(R.string.common_msg_wait, false);
		new Thread() {
			public void run() {
				List<Device> list = new ArrayList<Device>();
				// Blocks the worker thread until the account answers; the account's devices are
				// added to list.
				final int error = LoginModule.instance().getDeviceListByAccount(name, password, type, list);
				// 0: signed in with devices, 1: signed in, the account has none.
				if (error == 0 || error == 1) {
					mConfig.edit().putString("ddnsName", name).putString("ddnsPassword", password)
							.putInt("ddnsType", type).putBoolean("ddnsLogined", true)
							.putBoolean("ddnsAutoLogin", autoLogin).commit();
					for (Device device : list) {
						// A cloud device is skipped when its name, or its address and port, are
						// already stored.
						if (!DeviceManager.instance().isNameExist(device.getDeviceName(), 0)
								&& !DeviceManager.instance().isDevExist(device.getIp(), device.getPort(), 0)) {
							DeviceManager.instance().insertCloudDevice(device, getString(R.string.remote_chn_num),
									getString(R.string.fun_alarm_out));
						}
					}
				}
				// Dialog, toasts and finish have to run on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						hindProgressDialog();
						if (error == 0 || error == 1) {
							showToast(error == 0 ? R.string.ddns_dev_refresh : R.string.ddns_empty_dev);
							setResult(RESULT_OK);
							finish();
						} else {
							// 2 means a wrong name or password; any other code is shown as a
							// timeout.
							showToast(error == 2 ? R.string.common_msg_pwd_modify_login_error
									: R.string.common_msg_request_timeout);
						}
					}
				});
			}
		}.start();
	}
}
