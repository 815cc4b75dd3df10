package com.mm.android.direct.deviceinit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mm.android.direct.devicemanager.CaptureWithEnterBtnActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.logic.R;

/**
 * Picks the kind of new device to initialise, a normal device or an alarm box, and opens the
 * serial scanner with "fromAlarmBox" to match. When the scanner finishes with a result (the
 * serial, and the password if the device was initialised), this screen hands it to its caller.
 */
public class SelectDevTypeActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_SCAN = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_dev_type_layout);
		findViewById(R.id.title_left_image).setOnClickListener(this);
		findViewById(R.id.select_dev_type_normal).setOnClickListener(this);
		findViewById(R.id.select_dev_type_alarm_box).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		case R.id.select_dev_type_normal:
			goToScan(false);
			break;
		case R.id.select_dev_type_alarm_box:
			goToScan(true);
			break;
		default:
			break;
		}
	}

	private void goToScan(boolean fromAlarmBox) {
		Intent intent = new Intent(this, CaptureWithEnterBtnActivity.class);
		intent.putExtra("fromAlarmBox", fromAlarmBox);
		startActivityForResult(intent, REQUEST_SCAN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
