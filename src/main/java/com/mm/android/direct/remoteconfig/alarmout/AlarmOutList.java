package com.mm.android.direct.remoteconfig.alarmout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.company.NetSDK.ALARM_CONTROL;
import com.mm.db.AlarmChannel;
import com.mm.db.AlarmChannelManager;
import com.mm.logic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarm-output list that AlarmOutActivity and AlarmPopWindow both show: a row a stored
 * output, checked while it is on; a tap asks the device to switch it; the states the device
 * answers are stored as the device's outputs.
 */
class AlarmOutList {
	static ArrayAdapter<AlarmChannel> adapter(Context context, List<AlarmChannel> channels) {
		return new ArrayAdapter<AlarmChannel>(context, android.R.layout.simple_list_item_multiple_choice, channels) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
				AlarmChannel channel = getItem(position);
				row.setText(channel.getName());
				row.setChecked(channel.getState() == 1);
				return row;
			}
		};
	}

	/** The control that switches this output to its other state. */
	static ALARM_CONTROL[] switched(AlarmChannel channel) {
		ALARM_CONTROL control = new ALARM_CONTROL();
		control.index = channel.getNum();
		control.state = channel.getState() == 1 ? 0 : 1;
		return new ALARM_CONTROL[] { control };
	}

	/** Stores the states read from the device as its outputs and shows them in channels. */
	static void store(Context context, int deviceId, ALARM_CONTROL[] states, List<AlarmChannel> channels) {
		List<AlarmChannel> read = new ArrayList<AlarmChannel>();
		for (ALARM_CONTROL state : states) {
			AlarmChannel channel = new AlarmChannel();
			channel.setNum(state.index);
			channel.setState(state.state);
			read.add(channel);
		}
		AlarmChannelManager.instance().updateAlarmChannlsByDev(deviceId, read, context.getString(R.string.remote_alarm_out));
		channels.clear();
		channels.addAll(AlarmChannelManager.instance().getAlarmChannelsByDev(deviceId));
	}
}
