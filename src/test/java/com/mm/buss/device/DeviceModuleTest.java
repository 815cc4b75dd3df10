/*
 * Exercises DeviceModule's QR code round trip. qrOfTwo encodes two devices that differ in name and
 * IP, and the tests decode that text to a list, import it into the device database, or check it
 * against devices already stored. Some assertions count every stored device, so these tests need
 * an empty database at the start. The last test runs ResetPwdTask and idles the main looper so its
 * listener runs before the checks.
 */
package com.mm.buss.device;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceModuleTest {

	/**
	 * Builds an unsaved device with fixed port, credentials, device type and preview and playback
	 * types.
	 */
	private static Device device(String name, String ip) {
		Device device = new Device();
		device.setDeviceName(name);
		device.setIp(ip);
		device.setPort("37777");
		device.setUserName("admin");
		device.setPassWord("Admin1234");
		device.setDeviceType(1);
		device.setPreviewType(1);
		device.setPlaybackType(1);
		return device;
	}

	/**
	 * Gives the same two devices on every call, so two calls encode equal devices.
	 */
	private static String qrOfTwo() {
		ArrayList<Device> devices = new ArrayList<Device>();
		devices.add(device("Warehouse", "192.0.2.10"));
		devices.add(device("Front", "192.0.2.21"));
		return DeviceModule.instance().creatQRCodeString(devices);
	}

	@Test
	public void qrListReadsBackWhatWasWritten() {
		List<Device> read = DeviceModule.instance().parseQRListResult(qrOfTwo(), 0);
		assertEquals(2, read.size());
		assertEquals("Warehouse", read.get(0).getDeviceName());
		assertEquals("192.0.2.21", read.get(1).getIp());
		assertEquals("Admin1234", read.get(1).getPassWord());
		// Unreadable text gives an empty list rather than null, while an empty device list encodes
		// to null.
		assertTrue(DeviceModule.instance().parseQRListResult("not a code", 0).isEmpty());
		assertNull(DeviceModule.instance().creatQRCodeString(new ArrayList<Device>()));
	}

	@Test
	public void importStoresNewDevicesOnce() {
		String qr = qrOfTwo();
		// Key 0 holds the ids stored now and key -1 the ids of devices already stored; the first
		// import stores both.
		HashMap<Integer, List<Integer>> first = DeviceModule.instance().parseQRResultWithExists(qr);
		assertEquals(2, first.get(0).size());
		assertEquals(0, first.get(-1).size());
		// Each imported device gets one normal channel.
		assertEquals(1, ChannelManager.instance().getNormalChannelsByDid(first.get(0).get(0)).size());

		HashMap<Integer, List<Integer>> again = DeviceModule.instance().parseQRResultWithExists(qr);
		assertEquals(0, again.get(0).size());
		// The second import stores nothing and reports the first import's ids, in the same order,
		// as already present.
		assertEquals(first.get(0), again.get(-1));
		assertTrue(DeviceModule.instance().parseQRResult(qr).isEmpty());
		assertEquals(2, DeviceManager.instance().getAllDevice(0).size());
	}

	@Test
	public void parseQRResultStoresTheDevices() {
		// With 1 as second argument each device yields -11 and nothing is stored, as the next line
		// checks.
		assertEquals(Arrays.asList(-11, -11), DeviceModule.instance().parseQRResult(qrOfTwo(), 1));
		assertTrue(DeviceManager.instance().getAllDevice(0).isEmpty());
		// Ids come back in QR order, so index 1 is "Front".
		List<Integer> ids = DeviceModule.instance().parseQRResult(qrOfTwo());
		assertEquals(2, ids.size());
		assertEquals("Front", DeviceManager.instance().getDeviceByID(ids.get(1)).getDeviceName());
	}

	@Test
	public void resetCodeKnownToTheCloudGivesTheDeviceName() throws Exception {
		// An array, so the anonymous listener can hand back both values.
		final Object[] got = new Object[2];
		ResetPwdTask.ResetPwdListener listener = new ResetPwdTask.ResetPwdListener() {
			@Override
			public void onResetPwdResult(int result, String data) {
				got[0] = result;
				got[1] = data;
			}
		};
		// get() waits only for the background work; the listener's result is checked after the
		// main looper is idled.
		new ResetPwdTask(listener, "RST-NVR8-7K2Q").execute().get();
		ShadowLooper.idleMainLooper();
		assertEquals(1, got[0]);
		assertEquals("Warehouse NVR", got[1]);

		new ResetPwdTask(listener, "RST-UNKNOWN").execute().get();
		ShadowLooper.idleMainLooper();
		// An unknown code gives -1; the data value is not checked in that case.
		assertEquals(-1, got[0]);
	}
}
