package com.mm.buss.color;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_VIDEOIN_COLOR_INFO;
import com.mm.Await;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.login.LoginModule;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.params.IN_QueryIOControlState;
import com.mm.params.IN_QueryRights;
import com.mm.params.OUT_QueryIOControl;
import com.mm.params.OUT_QueryRights;

@RunWith(RobolectricTestRunner.class)
public class ColorModuleTest implements ColorModule.ColorCallBack {
	/**
	 * Entries in callback order; 0 is a success and -1 the code expected for a missing channel.
	 */
	private final List<String> results = new ArrayList<String>();
	private Device nvr;

	@Override
	public void onGetColorConfig(int result) {
		results.add("get " + result);
	}

	@Override
	public void onSetColorConfig(int result) {
		results.add("set " + result);
	}

	@Before
	public void setUp() {
		INetSDK.reload();
		Device device = new Device();
		device.setDeviceName("nvr");
		device.setIp("192.0.2.10");
		device.setPort("37777");
		device.setUserName("admin");
		device.setPassWord("Admin1234");
		device.setDeviceType(1);
		DeviceManager.instance().addDevice(device);
		// The new id is read from the "devices" sequence right after the add, so no other add may
		// come between the two.
		nvr = DeviceManager.instance().getDeviceByID(DBHelper.instance().getSequence("devices"));
		// Registered on the singleton, so each test's setUp replaces the previous test instance as
		// the receiver.
		ColorModule.instance().setCallback(this);
	}

	@Test
	public void colourIsSetAndReadBackThroughTheTasks() {
		NET_VIDEOIN_COLOR_INFO info = new NET_VIDEOIN_COLOR_INFO();
		info.nBrightness = 77;
		ColorModule.instance().setColorConfigNew(nvr, 2, info);
		// Waits for the set to report before reading, so the get cannot run ahead of it.
		Await.until(() -> results.size() == 1);

		NET_VIDEOIN_COLOR_INFO read = new NET_VIDEOIN_COLOR_INFO();
		ColorModule.instance().getColorConfigNew(nvr, 2, read);
		Await.until(() -> results.size() == 2);
		assertEquals("[set 0, get 0]", results.toString());
		// Brightness 77 written on channel 2 must come back from the device on the same channel.
		assertEquals(77, read.nBrightness);
	}

	@Test
	public void noChannelAndWrongChannelReportErrors() {
		ColorModule.instance().getColorConfig(nvr, -1, new AV_CFG_ChannelVideoColor());
		ColorModule.instance().getColorConfigNew(nvr, -1, new NET_VIDEOIN_COLOR_INFO());
		// Both answers are asserted with no wait, so channel -1 must be refused with -1 before
		// either call returns.
		assertEquals("[get -1, get -1]", results.toString());
		// Channel 40 is past the device's channels and must not report 0, while channel 2 must;
		// the wait is for the good one.
		ColorModule.instance().getColorConfigNew(nvr, 40, new NET_VIDEOIN_COLOR_INFO());
		ColorModule.instance().getColorConfigNew(nvr, 2, new NET_VIDEOIN_COLOR_INFO());
		Await.until(() -> results.contains("get 0"));
		assertEquals(4, results.size());
		// Index 2 is channel 40's answer, since the test expects results in request order.
		assertNotEquals("get 0", results.get(2));
	}

	@Test
	public void commonConfigAnswersFromTheDevice() {
		LoginHandle handle = LoginModule.instance().getLoginHandle(nvr);
		IN_QueryIOControlState in = new IN_QueryIOControlState();
		// Type 1 asks for the alarm inputs; the device file gives this device four.
		in.nEmType = 1;
		OUT_QueryIOControl out = new OUT_QueryIOControl();
		assertTrue(CommonConfigServer.instance().queryIOStatus(handle.handle, in, out));
		assertEquals(4, out.nIOCount);

		IN_QueryRights rights = new IN_QueryRights();
		rights.nUserName = "admin";
		OUT_QueryRights has = new OUT_QueryRights();
		assertTrue(CommonConfigServer.instance().queryRights(handle.handle, rights, has));
		assertTrue(has.nHasRight);

		// the camera lists AuthManuCtr (a right of its first user) before PTZ
		long camera = INetSDK.LoginEx2("192.0.2.21", 37777, "viewer", "Viewer1234", 0, null, null, null);
		rights.nUserName = "viewer";
		rights.right = "PTZ";
		// The right is checked for the user named in nUserName: viewer lacks PTZ, admin has it on
		// the same camera.
		assertFalse(CommonConfigServer.instance().queryRights(camera, rights, has));
		rights.nUserName = "admin";
		assertTrue(CommonConfigServer.instance().queryRights(camera, rights, has));
	}
}
