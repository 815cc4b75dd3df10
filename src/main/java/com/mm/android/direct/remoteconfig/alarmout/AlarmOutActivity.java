package com.mm.android.direct.remoteconfig.alarmout;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.alarmout.AlarmOutModule;
import com.mm.db.AlarmChannel;
import com.mm.db.AlarmChannelManager;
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
	private List<AlarmChannel> mChannels = new ArrayList<AlarmChannel>();
	private ArrayAdapter<AlarmChannel> mAdapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_out_layout);
		((TextView) findViewById(R.id.title_center)).setText(R.string.remote_alarm_out);
		View back = findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mDeviceId = getIntent().getIntExtra("deviceId", -1);
		mDevice = DeviceManager.instance().getDeviceByID(mDeviceId);
		List<AlarmChannel> channels = (List<AlarmChannel>) getIntent().getSerializableExtra("alarmout_channel");
		if (channels != null) {
			mChannels.addAll(channels);
		}
		mAdapter = new ArrayAdapter<AlarmChannel>(this, android.R.layout.simple_list_item_multiple_choice, mChannels) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
				AlarmChannel channel = getItem(position);
				row.setText(channel.getName());
				row.setChecked(channel.getState() == 1);
				return row;
			}
		};
		ListView list = (ListView) findViewById(R.id.alarm_out_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AlarmChannel channel = mChannels.get(position);
				ALARM_CONTROL control = new ALARM_CONTROL();
				control.index = channel.getNum();
				control.state = channel.getState() == 1 ? 0 : 1;
				showProgressDialog(R.string.common_msg_wait, false);
				AlarmOutModule.instance().controlStates(mDevice, new ALARM_CONTROL[] { control });
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		AlarmOutModule.instance().setCallback(this);
	}

	@Override
	public void onIOContril(int result, ALARM_CONTROL[] states) {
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
		List<AlarmChannel> read = new ArrayList<AlarmChannel>();
		for (ALARM_CONTROL state : states) {
			AlarmChannel channel = new AlarmChannel();
			channel.setNum(state.index);
			channel.setState(state.state);
			read.add(channel);
		}
		AlarmChannelManager.instance().updateAlarmChannlsByDev(mDeviceId, read, getString(R.string.remote_alarm_out));
		mChannels.clear();
		mChannels.addAll(AlarmChannelManager.instance().getAlarmChannelsByDev(mDeviceId));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onQueryAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] controls) {
	}

	@Override
	public void onSetAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] controls) {
	}
}
