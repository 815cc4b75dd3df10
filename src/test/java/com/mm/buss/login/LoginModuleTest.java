/*
 * Tests LoginModule against the in-memory devices INetSDK loads from its device file; setUp
 * reloads them so each test starts from the file's passwords with no sessions. storeDevice saves a
 * device the way the device screens do and can be used by other tests in the package. alive asks
 * for a handle's version state, which fails once its session is logged out. The tests cover
 * channel sync on login, logging out one or every device, a wrong password, P2P login by serial,
 * init under API 24 and the account device list.
 */
package com.mm.buss.login;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_VERSION_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

@RunWith(RobolectricTestRunner.class)
public class LoginModuleTest {

	@Before
	public void setUp() {
		INetSDK.reload();
	}

	/** Stores a device the way the device screens do: add, then read back by its sequence id. */
	static Device storeDevice(String ip, String port, String user, String pwd, int deviceType, int channels) {
		Device device = new Device();
		device.setDeviceName(ip);
		device.setIp(ip);
		device.setPort(port);
		device.setUserName(user);
		device.setPassWord(pwd);
		device.setDeviceType(deviceType);
		device.setChannelCount(channels);
		DeviceManager.instance().addDevice(device);
		// The new id is read from the "devices" sequence right after the add, so no other add may
		// come between them.
		int id = DBHelper.instance().getSequence("devices");
		// Inserts the given number of channel rows for the device, named from the "Channel"
		// prefix.
		ChannelManager.instance().insertChannelsByDid(id, channels, "Channel");
		return DeviceManager.instance().getDeviceByID(id);
	}

	private static boolean alive(long handle) {
		// INetSDK answers type 15, the version query, only for a handle that is still logged in.
		return INetSDK.QueryDevState(handle, 15, new SDKDEV_VERSION_INFO(), 5000);
	}

	@Test
	public void loginGivesHandleAndChannelsAndLogoutEndsSessions() {
		// Stored with one channel while the device reports eight, so the checks below show that
		// login rewrites the count.
		Device nvr = storeDevice("192.0.2.10", "37777", "admin", "Admin1234", 1, 1);
		LoginHandle handle = LoginModule.instance().getLoginHandle(nvr);
		assertTrue(handle.handle != 0);
		assertEquals(8, handle.channelNumber);
		// Both the stored count and the channel rows are brought from 1 to 8.
		assertEquals(8, DeviceManager.instance().getDeviceByID(nvr.getId()).getChannelCount());
		assertEquals(8, ChannelManager.instance().getNormalChannelsByDid(nvr.getId()).size());

		Device camera = storeDevice("192.0.2.21", "37777", "admin", "Camera5678", 1, 1);
		LoginHandle second = LoginModule.instance().getLoginHandle(camera);
		assertTrue(alive(second.handle));

		// Logging out by device id ends only that device's session; the camera's stays alive.
		LoginModule.instance().logOut(nvr.getId());
		assertFalse(alive(handle.handle));
		assertTrue(alive(second.handle));
		LoginModule.instance().logOutAll();
		assertFalse(alive(second.handle));
	}

	@Test
	public void wrongPasswordGivesNoHandleAndTheError() {
		Device nvr = storeDevice("192.0.2.10", "37777", "admin", "wrong", 1, 1);
		LoginHandle handle = LoginModule.instance().getLoginHandle(nvr);
		// A single wrong try is below the lockout of five, so the error is a wrong password, not a
		// locked account.
		assertEquals(0, handle.handle);
		assertEquals(INetSDK.NET_LOGIN_ERROR_PASSWORD, handle.errorCode);
	}

	@Test
	public void p2pLoginTakesTheDeviceTypeOfTheAnsweringServer() {
		// The address is the device's serial number; the type is stored as 0 and must read 4 after
		// login.
		Device dvr = storeDevice("DVR4P2P0000C1", "37777", "admin", "Shop2468", 0, 1);
		LoginHandle handle = LoginModule.instance().getLoginHandle(dvr);
		assertTrue(handle.handle != 0);
		assertEquals(4, DeviceManager.instance().getDeviceByID(dvr.getId()).getDeviceType());
	}

	/** The app starts when it targets API 24 or later, which refuses world-writable folders. */
	@Test
	public void initWorksWhenTheAppTargetsApi24() {
		Application app = RuntimeEnvironment.getApplication();
		// Set before init; the test passes if init completes without throwing.
		app.getApplicationInfo().targetSdkVersion = 24;
		LoginModule.instance().init(app);
	}

	@Test
	public void accountDeviceList() {
		List<Device> devices = new ArrayList<Device>();
		// 0 means success, and the account's two devices are added to the list.
		assertEquals(0, LoginModule.instance().getDeviceListByAccount("owner@example.com", "Cloud2024", 0, devices));
		assertEquals(2, devices.size());
		// A wrong password returns 2 instead.
		assertEquals(2, LoginModule.instance().getDeviceListByAccount("owner@example.com", "nope", 0,
				new ArrayList<Device>()));
	}
}
