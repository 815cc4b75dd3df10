package com.mm.android.direct.remoteconfig.disk;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.Await;
import com.mm.android.direct.devicemanager.FlirDeviceDetailActivityTest;
import com.mm.buss.disk.DiskModule;
import com.mm.db.Device;
import com.mm.logic.R;

@RunWith(RobolectricTestRunner.class)
public class DiskStateActivityTest {
	private final Object[] mAnswer = new Object[2];

	@Before
	public void setUp() {
		INetSDK.reload();
		DiskModule.instance().setCallback(new DiskModule.DiskCallBack() {
			public void onQueryDiskInfo(int errorid, SDK_HARDDISK_STATE diskInfo) {
				mAnswer[0] = errorid;
				mAnswer[1] = diskInfo;
			}
		});
	}

	private String row(ListAdapter adapter, int position, int textId) {
		return ((TextView) adapter.getView(position, null, null).findViewById(textId)).getText().toString();
	}

	/** Job 8: the disks read from the device are listed, as the device list opens them. */
	@Test
	public void diskInfoOfADevice() {
		Device nvr = FlirDeviceDetailActivityTest.store("Warehouse", "192.0.2.10", "Admin1234", 1, 1);
		DiskModule.instance().queryDiskInfo(nvr);
		Await.until(() -> mAnswer[0] != null);
		assertEquals(0, mAnswer[0]);
		Intent intent = new Intent().putExtra("deviceId", nvr.getId()).putExtra("disk_info", (SDK_HARDDISK_STATE) mAnswer[1]);
		DiskStateActivity a = Robolectric.buildActivity(DiskStateActivity.class, intent).setup().get();
		ListAdapter disks = ((ListView) a.findViewById(R.id.disk_list)).getAdapter();
		assertEquals(2, disks.getCount());
		assertEquals("Disk 1", row(disks, 0, android.R.id.text1));
		assertEquals("523001 MB free of 1907729 MB, active", row(disks, 0, android.R.id.text2));
		assertEquals("0 MB free of 953869 MB, sleeping", row(disks, 1, android.R.id.text2));
	}
}
