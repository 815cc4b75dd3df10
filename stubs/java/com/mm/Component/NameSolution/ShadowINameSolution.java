// Robolectric shadow standing in for the native P2P/name-solution libraries behind INameSolution.
package com.mm.Component.NameSolution;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.SDKDEV_VERSION_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Robolectric shadow standing in for the native P2P/name-solution libraries behind INameSolution.
 * It reads the cloud side of the device file (system property "netsdk.devices", default
 * stubs/devices.json): each device's "serial" and "p2pServer" (the P2P server it is registered
 * with) and the "accounts". Logins go through the device SDK stand-in INetSDK.
 *
 * GetDeviceList(user, password, domain) answers with JSON text of this form:
 *   {"code":0,"devices":[{"name":"Warehouse NVR","sn":"NVR8C0A1B2C3D4","domain":"nvr-warehouse.ddns-a.example",
 *     "port":37777,"channels":8,"alarmIn":4,"alarmOut":2,"type":"NVR-8CH","user":"admin","password":"..."}]}
 *   - code 0: the account's devices ("devices" may be empty); "domain" is the device's DDNS name
 *     ("" when it has none), "sn" its serial number; "user"/"password" are the device login
 *     saved with the account.
 *   - {"code":401,"message":"..."}: wrong user name or password for that service.
 *   - {"code":404,"message":"..."}: no account service answers at that domain.
 */
@Implements(value = INameSolution.class, isInAndroidSdk = false)
public class ShadowINameSolution {
	private static JSONObject sCloud;

	private final Map<String, String> mP2PServers = Collections.synchronizedMap(new HashMap<String, String>());
	private final Map<String, DeviceLoginInfo> mPreLoginDevices = Collections.synchronizedMap(
			new HashMap<String, DeviceLoginInfo>());
	private volatile String mZone;
	private String mAppService;
	private int mAppServicePort;
	private String mEasy4ipCloud;
	private boolean mUseSSL;
	private boolean mUseCA;

	@Implementation
	protected static void __staticInitializer__() {
		// the native libraries are not loaded
	}

	private static synchronized JSONObject cloud() {
		if (sCloud == null) {
			String path = System.getProperty("netsdk.devices", "stubs/devices.json");
			try {
				sCloud = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new IllegalStateException("cannot read simulated devices from " + path, e);
			}
		}
		return sCloud;
	}

	private static JSONObject deviceBySerial(String serial) {
		JSONArray devices = cloud().optJSONArray("devices");
		for (int i = 0; serial != null && devices != null && i < devices.length(); i++) {
			JSONObject d = devices.optJSONObject(i);
			if (serial.equalsIgnoreCase(d.optString("serial"))) {
				return d;
			}
		}
		return null;
	}

	@Implementation
	protected boolean P2PStartup(String zone) {
		mZone = zone;
		return true;
	}

	@Implementation
	protected boolean AddP2PInfo(String server, String key, String route, int port) {
		mP2PServers.put(server, route);
		return true;
	}

	@Implementation
	protected void setAppService(String ip, int port) {
		mAppService = ip;
		mAppServicePort = port;
	}

	@Implementation
	protected void setEasy4ipCloud(String cloud) {
		mEasy4ipCloud = cloud;
	}

	@Implementation
	protected void setUseSSL(boolean useSSL) {
		mUseSSL = useSSL;
	}

	@Implementation
	protected void setUseCA(boolean useCA) {
		mUseCA = useCA;
	}

	/** The background pre-login is not simulated, so there is nothing to stop. */
	@Implementation
	protected void stopPreLoginService() {
	}

	@Implementation
	protected void updatePreLoginDevice(DeviceLoginInfo device) {
		mPreLoginDevices.put(device.deviceID, device);
	}

	@Implementation
	protected void deletePreLoginDevice(String id) {
		mPreLoginDevices.remove(id);
	}

	/** The account's devices on the service at domain, in the form described above. */
	@Implementation
	protected String GetDeviceList(String user, String password, String domain) {
		try {
			JSONObject answer = new JSONObject();
			JSONArray accounts = cloud().optJSONArray("accounts");
			JSONObject account = null;
			boolean serviceKnown = false;
			for (int i = 0; accounts != null && i < accounts.length(); i++) {
				JSONObject a = accounts.getJSONObject(i);
				if (a.optString("domain").equals(domain)) {
					serviceKnown = true;
					if (a.optString("user").equals(user)) {
						account = a;
					}
				}
			}
			if (!serviceKnown) {
				return answer.put("code", 404).put("message", "no service at " + domain).toString();
			}
			if (account == null || !account.optString("password").equals(password)) {
				return answer.put("code", 401).put("message", "wrong user name or password").toString();
			}
			JSONArray list = new JSONArray();
			JSONArray saved = account.optJSONArray("devices");
			for (int i = 0; saved != null && i < saved.length(); i++) {
				JSONObject s = saved.getJSONObject(i);
				JSONObject d = deviceBySerial(s.optString("sn"));
				if (d == null) {
					continue;
				}
				JSONArray in = d.optJSONArray("alarmIn");
				JSONArray out = d.optJSONArray("alarmOut");
				list.put(new JSONObject().put("name", d.optString("name")).put("sn", d.optString("serial"))
						.put("domain", d.optString("ddns")).put("port", d.optInt("port", 37777))
						.put("channels", d.optInt("channels", 1)).put("alarmIn", in == null ? 0 : in.length())
						.put("alarmOut", out == null ? 0 : out.length()).put("type", d.optString("type"))
						.put("user", s.optString("user")).put("password", s.optString("password")));
			}
			return answer.put("code", 0).put("devices", list).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Logs in as the native login component does: a kept login made with the same data is handed
	 * out again; otherwise P2P devices (LoginDeviceType 0) are reached by serial through the first
	 * P2P server in info.p2pServer that was added and has the device, the others by domain and
	 * port. authCode gets the name of the answering server (the domain for direct logins). A new
	 * login is reported to LoginManager, which may refuse it.
	 */
	@Implementation
	protected LoginHandle GetDeviceHandle(DeviceLoginInfo info, char[] authCode) {
		LoginHandle handle = new LoginHandle();
		handle.deviceId = info.deviceID;
		String server = info.domain;
		boolean p2p = info.LoginDeviceType == 0;
		if (p2p) {
			if (mZone == null) {
				handle.errorCode = OsnStatus.OSN_ERROR_API_NOT_INITIALIZED;
				return handle;
			}
			JSONObject device = deviceBySerial(info.deviceSequence);
			String registered = device == null ? null : device.optString("p2pServer", null);
			server = null;
			for (int i = 0; info.p2pServer != null && i < info.p2pServer.length; i++) {
				if (mP2PServers.containsKey(info.p2pServer[i]) && info.p2pServer[i].equals(registered)) {
					server = registered;
					break;
				}
			}
			if (server == null) {
				handle.errorCode = OsnStatus.OSN_ERROR_INVALID_DEVICE_ID;
				return handle;
			}
		}

		LoginHandle kept = LoginManager.instance().getLoginHandle(info);
		if (kept != null) {
			putServer(server, authCode);
			return kept;
		}

		NET_DEVICEINFO_Ex deviceInfo = new NET_DEVICEINFO_Ex();
		long h = p2p ? INetSDK.LoginEx2(info.deviceSequence, info.port, info.user, info.passWord,
				INetSDK.LOGIN_SPEC_CAP_P2P, null, deviceInfo, null)
				: INetSDK.LoginEx2(info.domain, info.port, info.user, info.passWord, 0, null, deviceInfo, null);
		if (h == 0) {
			handle.errorCode = INetSDK.GetLastError();
			handle.leftLogTimes = deviceInfo.nLeftLogTimes;
			return handle;
		}
		handle.handle = h;
		handle.channelNumber = deviceInfo.nChanNum;
		handle.leftLogTimes = deviceInfo.nLeftLogTimes;

		SDKDEV_VERSION_INFO version = new SDKDEV_VERSION_INFO();
		INetSDK.QueryDevState(h, 15, version, 5000);
		int n = 0;
		while (n < version.szDevType.length && version.szDevType[n] != 0) {
			n++;
		}
		String pvInfo = new String(version.szDevType, 0, n, StandardCharsets.UTF_8);
		if (!LoginManager.instance().onDeviceLogin(info, handle, pvInfo)) {
			return handle;
		}
		putServer(server, authCode);
		return handle;
	}

	private static void putServer(String server, char[] authCode) {
		if (authCode == null || server == null) {
			return;
		}
		Arrays.fill(authCode, (char) 0);
		server.getChars(0, Math.min(server.length(), authCode.length - 1), authCode, 0);
	}
}
