/*
 * Titles the screen with the device's name and opens the password screen for that same device. The
 * id is read once into mDeviceId, and the click handler passes it on.
 */
package com.mm.android.direct.remoteconfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.remoteconfig.account.ModifyPasswordActivity;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.R;

/**
 * The remote configuration menu of the device "id". Its entry changes the device account's
 * password (ModifyPasswordActivity).
 */
public class TeleConfigListActivity extends BaseActivity {
	private int mDeviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tele_config_list);
		// Is -1 when the extra is missing; when no device has the id, the title keeps the text
		// from the layout.
		mDeviceId = getIntent().getIntExtra("id", -1);
		Device device = DeviceManager.instance().getDeviceByID(mDeviceId);
		TextView title = (TextView) findViewById(R.id.title_center);
		if (device != null) {
			title.setText(device.getDeviceName());
		}
		initBackButton();
		findViewById(R.id.remote_account_pwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TeleConfigListActivity.this, ModifyPasswordActivity.class);
				// Passed on under the key "deviceId", not "id".
				intent.putExtra("deviceId", mDeviceId);
				startActivity(intent);
				// Called right after startActivity, so the new screen enters with these animations
				// instead of the default ones.
				overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
			}
		});
	}
}
