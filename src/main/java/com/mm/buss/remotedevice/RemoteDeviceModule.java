package com.mm.buss.remotedevice;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_REMOTE_DEVICE;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;
import com.mm.params.RemoteDeviceInfo;

import java.util.List;

/**
 * The cameras attached to a recorder (door stations among them). Blocking: call it off the UI
 * thread.
 */
public class RemoteDeviceModule {
	private static RemoteDeviceModule mInstance;

	public static synchronized RemoteDeviceModule instance() {
		if (mInstance == null) {
			mInstance = new RemoteDeviceModule();
		}
		return mInstance;
	}

	/**
	 * Logs in to the device and adds its attached cameras (type and recorder channel) to cameras.
	 * Returns 0, or the login or SDK error.
	 */
	public int getCameras(Device device, List<RemoteDeviceInfo> cameras) {
		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
		if (loginHandle.handle == 0) {
			return loginHandle.errorCode;
		}
		Integer count = new Integer(0);
		if (!INetSDK.QueryRemoteDevices(loginHandle.handle, null, count, 5000)) {
			return INetSDK.GetLastError();
		}
		NET_REMOTE_DEVICE[] devices = new NET_REMOTE_DEVICE[count];
		if (!INetSDK.QueryRemoteDevices(loginHandle.handle, devices, count, 5000)) {
			return INetSDK.GetLastError();
		}
		for (NET_REMOTE_DEVICE remote : devices) {
			RemoteDeviceInfo info = new RemoteDeviceInfo();
			info.setDeviceType(StringUtility.byteArray2String(remote.szDeviceType));
			info.setUniqueChannel(remote.nUniqueChannel);
			cameras.add(info);
		}
		return 0;
	}
}
