package com.mm.Component.Login;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_VERSION_INFO;
import com.mm.Component.NameSolution.DeviceLoginInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The login component: keeps one device login per device id, so that later logins with the same
 * data reuse it, and tells the attached listeners about real logins and logouts.
 */
public class LoginManager {
	private static LoginManager mInstance;

	private final List<ILoginListener> mListeners = new ArrayList<ILoginListener>();
	private final HashMap<String, LoginHandle> mHandles = new HashMap<String, LoginHandle>();
	private final HashMap<String, String> mLoginKeys = new HashMap<String, String>();

	public static synchronized LoginManager instance() {
		if (mInstance == null) {
			mInstance = new LoginManager();
		}
		return mInstance;
	}

	public synchronized void attachListener(ILoginListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	private static String loginKey(DeviceLoginInfo info) {
		return info.LoginDeviceType + "|" + info.domain + "|" + info.port + "|" + info.deviceSequence + "|"
				+ info.user + "|" + info.passWord;
	}

	private synchronized List<ILoginListener> listeners() {
		return new ArrayList<ILoginListener>(mListeners);
	}

	/**
	 * The kept login of this device if it was made with the same data and the device still
	 * answers on it, else null.
	 */
	public LoginHandle getLoginHandle(DeviceLoginInfo info) {
		LoginHandle handle;
		synchronized (this) {
			handle = mHandles.get(info.deviceID);
			if (handle == null || !loginKey(info).equals(mLoginKeys.get(info.deviceID))) {
				return null;
			}
		}
		if (!INetSDK.QueryDevState(handle.handle, 15, new SDKDEV_VERSION_INFO(), 3000)) {
			synchronized (this) {
				if (mHandles.get(info.deviceID) == handle) {
					mHandles.remove(info.deviceID);
					mLoginKeys.remove(info.deviceID);
				}
			}
			return null;
		}
		return handle;
	}

	/**
	 * A device has really logged in: the listeners are told, and the login is kept (replacing an
	 * older one of the same device). If a listener refuses the device, the login is ended,
	 * handle.handle becomes 0 and false is returned.
	 */
	public boolean onDeviceLogin(DeviceLoginInfo info, LoginHandle handle, String pvInfo) {
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.deviceId = info.deviceID;
		loginInfo.devicePort = info.port;
		boolean accepted = true;
		for (ILoginListener listener : listeners()) {
			if (!listener.onDeviceRealLogin(loginInfo, handle, pvInfo)) {
				accepted = false;
			}
		}
		if (!accepted) {
			INetSDK.Logout(handle.handle);
			handle.handle = 0;
			return false;
		}
		LoginHandle old;
		synchronized (this) {
			old = mHandles.put(info.deviceID, handle);
			mLoginKeys.put(info.deviceID, loginKey(info));
		}
		if (old != null && old.handle != handle.handle) {
			INetSDK.Logout(old.handle);
		}
		return true;
	}

	public void logout(String loginId) {
		LoginHandle handle;
		synchronized (this) {
			if (!mHandles.containsKey(loginId)) {
				return;
			}
		}
		for (ILoginListener listener : listeners()) {
			listener.onBeforeLogout(loginId);
		}
		synchronized (this) {
			handle = mHandles.remove(loginId);
			mLoginKeys.remove(loginId);
		}
		if (handle != null) {
			INetSDK.Logout(handle.handle);
		}
	}

	/** Ends the login that a caller took for a single job. */
	public void release(String loginId) {
		logout(loginId);
	}

	public void logoutAllDevice() {
		List<String> ids;
		synchronized (this) {
			ids = new ArrayList<String>(mHandles.keySet());
		}
		for (String id : ids) {
			logout(id);
		}
	}
}
