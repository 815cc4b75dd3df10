package com.mm.android.direct.remoteconfig.alarmout;

import static org.junit.Assert.*;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.Await;
import com.mm.android.direct.devicemanager.FlirDeviceDetailActivityTest;
import com.mm.buss.alarmout.AlarmOutModule;
import com.mm.db.AlarmChannel;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Device;

@RunWith(RobolectricTestRunner.class)
public class AlarmOutActivityTest {
	private final List<ALARM_CONTROL[]> mRead = new ArrayList<ALARM_CONTROL[]>();

	private static CheckedTextView row(ListView list, int position) {
		return (CheckedTextView) list.getAdapter().getView(position, null, list);
	}

	/**
	 * Job 9: as the device list does, the trigger modes and then the states are read and stored,
	 * and the screen lists them; a tap switches an output on the device.
	 */
	@Test
	public void alarmOutputsListedAndSwitched() {
		INetSDK.reload();
		final Device nvr = FlirDeviceDetailActivityTest.store("Warehouse", "192.0.2.10", "Admin1234", 1, 1);
		AlarmOutModule.instance().setCallback(new AlarmOutModule.AlarmOutCallBack() {
			public void onQueryAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] controls) {
				AlarmOutModule.instance().queryStates(nvr);
			}
			public void onQueryStates(int result, ALARM_CONTROL[] states) {
				mRead.add(states);
			}
			public void onIOContril(int result, ALARM_CONTROL[] states) {}
			public void onSetAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] controls) {}
		});
		AlarmOutModule.instance().queryAlarmOutMode(nvr);
		Await.until(() -> !mRead.isEmpty());
		List<AlarmChannel> channels = new ArrayList<AlarmChannel>();
		for (ALARM_CONTROL state : mRead.get(0)) {
			AlarmChannel channel = new AlarmChannel();
			channel.setNum(state.index);
			channel.setState(state.state);
			channels.add(channel);
		}
		AlarmChannelManager.instance().updateAlarmChannlsByDev(nvr.getId(), channels, "Alarm output");
		Intent intent = new Intent().putExtra("deviceId", nvr.getId()).putExtra("alarmout_channel",
				(Serializable) AlarmChannelManager.instance().getAlarmChannelsByDev(nvr.getId()));
		AlarmOutActivity a = Robolectric.buildActivity(AlarmOutActivity.class, intent).setup().get();

		final ListView list = (ListView) a.findViewById(com.mm.logic.R.id.alarm_out_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Alarm output 01", row(list, 0).getText().toString());
		assertFalse(row(list, 0).isChecked());
		assertTrue(row(list, 1).isChecked());
		list.performItemClick(null, 0, 0);
		Await.until(() -> row(list, 0).isChecked());
		assertTrue(row(list, 1).isChecked());
		assertEquals(1, AlarmChannelManager.instance().getAlarmChannelsByDev(nvr.getId()).get(0).getState());
		ALARM_CONTROL[] device = new ALARM_CONTROL[2];
		INetSDK.QueryIOControlState(INetSDK.LoginEx2("192.0.2.10", 37777, "admin", "Admin1234", 0, null, null, null),
				2, device, new Integer(0), 1000);
		assertEquals(1, device[0].state);
	}
}
