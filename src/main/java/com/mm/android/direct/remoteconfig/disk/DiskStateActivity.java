/*
 * Builds one two-line row for each disk of the SDK_HARDDISK_STATE passed in, and a SimpleAdapter
 * puts "name" into the list item's first text view and "detail" into its second. The title is the
 * device's name, or the generic disk title when no device has the id.
 */
package com.mm.android.direct.remoteconfig.disk;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.company.NetSDK.NET_DEV_DISKSTATE;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The disks of the device "deviceId" as read into "disk_info": one row per disk with its free
 * and total space and its state.
 */
public class DiskStateActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disk_state_layout);
		TextView title = (TextView) findViewById(R.id.title_center);
		Device device = DeviceManager.instance().getDeviceByID(getIntent().getIntExtra("deviceId", -1));
		title.setText(device != null ? device.getDeviceName() : getString(R.string.hdd_info));
		initBackButton();

		// Without "disk_info" the loop does not run, and the list stays empty.
		SDK_HARDDISK_STATE state = (SDK_HARDDISK_STATE) getIntent().getSerializableExtra("disk_info");
		String[] statusNames = getResources().getStringArray(R.array.hdd_status);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// Only the first dwDiskNum entries of stDisks are read.
		for (int i = 0; state != null && i < state.dwDiskNum; i++) {
			NET_DEV_DISKSTATE disk = state.stDisks[i];
			// dwStatus picks a name from hdd_status; a value outside the array is shown as its
			// number, for example 7 with five names shows "7".
			String status = disk.dwStatus >= 0 && disk.dwStatus < statusNames.length ? statusNames[disk.dwStatus]
					: String.valueOf(disk.dwStatus);
			Map<String, String> row = new HashMap<String, String>();
			// Disks are numbered from 1 in the row names: index 0 is shown as disk 1.
			row.put("name", getString(R.string.hdd_disk_name, i + 1));
			row.put("detail", getString(R.string.hdd_disk_detail, disk.dwFreeSpace, disk.dwVolume, status));
			rows.add(row);
		}
		((ListView) findViewById(R.id.disk_list)).setAdapter(new SimpleAdapter(this, rows,
				android.R.layout.simple_list_item_2, new String[] { "name", "detail" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
	}
}
