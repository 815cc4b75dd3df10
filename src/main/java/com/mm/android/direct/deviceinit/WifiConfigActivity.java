/*
 * Shows the serial in the formatted heading, checks the name field, and hands the entries back
 * through the result intent. The back button finishes without setting a result, so the caller then
 * gets RESULT_CANCELED.
 */
package com.mm.android.direct.deviceinit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.logic.R;

/**
 * Wi-Fi configuration of the device whose serial comes in "devSN": takes the Wi-Fi name and
 * password for it and returns RESULT_OK with "devSN", "ssid" and "ssidPassword".
 */
public class WifiConfigActivity extends BaseActivity {
	private String mDevSN;
	private EditText mSsid;
	private EditText mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_config_layout);
		mDevSN = getIntent().getStringExtra("devSN");
		((TextView) findViewById(R.id.wifi_config_sn)).setText(getString(R.string.wifi_config_sn, mDevSN));
		mSsid = (EditText) findViewById(R.id.wifi_config_ssid);
		mPassword = (EditText) findViewById(R.id.wifi_config_password);
		findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.wifi_config_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so a name of only spaces counts as empty and blocks the result with a
				// toast.
				String ssid = mSsid.getText().toString().trim();
				if (ssid.length() == 0) {
					showToast(R.string.wifi_config_ssid_null);
					return;
				}
				Intent data = new Intent();
				// The serial is echoed back so the caller can tell which device the values belong
				// to.
				data.putExtra("devSN", mDevSN);
				data.putExtra("ssid", ssid);
				// Passed as typed: not trimmed and possibly empty.
				data.putExtra("ssidPassword", mPassword.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
