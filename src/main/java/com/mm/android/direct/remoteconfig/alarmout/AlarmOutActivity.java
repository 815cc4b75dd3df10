/*
 * Lists the device's alarm outputs through AlarmOutList's adapter over mChannels and drives
 * AlarmOutModule with them. A tap sends the switch with a wait dialog, onIOContril asks for all
 * the states once the switch succeeds, and onQueryStates stores them and refreshes the list. The
 * module answers one callback at a time, so this screen takes it back whenever it resumes. The
 * trigger-mode answers are not used here.
 */
package com.mm.android.direct.remoteconfig.alarmout;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.alarmout.AlarmOutModule;
import com.mm.db.AlarmChannel;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarm outputs of the device "deviceId" ("alarmout_channel": their stored names and
 * states). A tap switches one output on the device; the states are then read back from the
 * device and stored.
 */
public class AlarmOutActivity extends BaseActivity implements AlarmOutModule.AlarmOutCallBack {
	private int mDeviceId;
	private Device mDevice;
	/**
	 * The adapter's own list: AlarmOutList.store refills it in place, so notifyDataSetChanged is
	 * enough to show the new states.
	 */
	private List<AlarmChannel> mChannels = new ArrayList<AlarmChannel>();
	private ArrayAdapter<AlarmChannel> mAdapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_out_layout);
		((TextView) findViewById(R.id.title_center)).setText(R.string.remote_alarm_out);
		initBackButton();
		mDeviceId = getIntent().getIntExtra("deviceId", -1);
		mDevice = DeviceManager.instance().getDeviceByID(mDeviceId);
		// The list starts from the names and states passed in; the device is read only after a
		// switch.
		List<AlarmChannel> channels = (List<AlarmChannel>) getIntent().getSerializableExtra("alarmout_channel");
		if (channels != null) {
			mChannels.addAll(channels);
		}
		mAdapter = AlarmOutList.adapter(this, mChannels);
		ListView list = (ListView) findViewById(R.id.alarm_out_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showProgressDialog(R.string.common_msg_wait, false);
				// The wait dialog stays up through the switch and the query that follows, and is
				// hidden on the query's answer or on a failed switch.
				AlarmOutModule.instance().controlStates(mDevice, AlarmOutList.switched(mChannels.get(position)));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set in onResume, not in onCreate, so the answers come back here after another user of
		// the module has set its own callback.
		AlarmOutModule.instance().setCallback(this);
	}

	@Override
	public void onIOContril(int result, ALARM_CONTROL[] states) {
		// 0 means the switch succeeded; all the states are then read back instead of trusting the
		// one change.
		if (result == 0) {
			AlarmOutModule.instance().queryStates(mDevice);
		} else {
			hindProgressDialog();
			showToast(ErrorHelper.getError(result, this));
		}
	}

	@Override
	public void onQueryStates(int result, ALARM_CONTROL[] states) {
		hindProgressDialog();
		if (result != 0) {
			showToast(ErrorHelper.getError(result, this));
			return;
		}
		AlarmOutList.store(this, mDeviceId, states, mChannels);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onQueryAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] controls) {
	}

	@Override
	public void onSetAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] controls) {
	}
}
