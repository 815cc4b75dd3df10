// Stand-in for the device SDK INetSDK (a native library in the original): simulated devices.
package com.company.NetSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device SDK INetSDK (a native library in the original). No network: the devices
 * are simulated in memory, read once from the JSON file named by the system property
 * "netsdk.devices" (default stubs/devices.json), and every call reads or changes that state.
 * Handles are positive per login; a failed call returns false/0 and keeps its error for
 * GetLastError (and in the Integer out-parameter where there is one, set as the native SDK does,
 * which needs --add-opens java.base/java.lang=ALL-UNNAMED).
 * Config text in char buffers is JSON named like the struct fields (see ParseData/PacketData).
 */
public class INetSDK {
	public static final int NET_ERROR = -1;
	private static final int NET_NETWORK_ERROR = 0x80000002;
	public static final int NET_INVALID_HANDLE = 0x80000004;
	public static final int NET_ILLEGAL_PARAM = 0x80000007;
	public static final int NET_NO_RIGHT = 0x80000019;
	public static final int NET_UNSUPPORTED = 0x8000004F;
	public static final int NET_LOGIN_ERROR_PASSWORD = 0x80000064;
	private static final int NET_LOGIN_ERROR_USER = 0x80000065;
	private static final int NET_LOGIN_ERROR_LOCKED = 0x80000068;
	private static final int NET_LOGIN_ERROR_CONNECT = 0x8000006B;

	/** LoginEx2 nSpecCap: the address is the device's serial number (P2P tunnel login). */
	public static final int LOGIN_SPEC_CAP_P2P = 19;

	private static final int MAX_LOGIN_TIMES = 5;
	private static final String[] ADMIN_RIGHTS = { "Monitor", "Replay", "PTZ", "AlarmOut", "AuthManuCtr", "AuthUserMag" };

	private static class User {
		String password;
		List<String> rights = new ArrayList<String>();
		int failures;
	}

	private static class Dev {
		String name, ip, ddns, serial, mac, deviceId, type, softwareVersion, mail, phone;
		int port, typeCode, channels, initStatus, pwdResetWay, upgradeState;
		boolean multiPreview, lan;
		int[] alarmIn;
		int[] alarmOutState;
		int[] alarmOutMode;
		JSONArray disks;
		String[] channelNames;
		JSONArray cameras;
		JSONObject pwdSpec;
		LinkedHashMap<String, User> users = new LinkedHashMap<String, User>();
		HashMap<String, String> configs = new HashMap<String, String>();
	}

	private static class Session {
		Dev dev;
		String user;
	}

	private static List<Dev> sDevices;
	private static JSONObject sConfigDefaults;
	private static final HashMap<Long, Session> sSessions = new HashMap<Long, Session>();
	private static final HashMap<Long, boolean[]> sSearches = new HashMap<Long, boolean[]>();
	private static long sNextHandle = 0x10000;
	private static volatile int sLastError;

	// ---- state ----

	private static synchronized void load() {
		if (sDevices != null) {
			return;
		}
		String path = System.getProperty("netsdk.devices", "stubs/devices.json");
		try {
			JSONObject root = new JSONObject(new String(Files.readAllBytes(Paths.get(path)),
					StandardCharsets.UTF_8));
			sConfigDefaults = root.optJSONObject("configs");
			if (sConfigDefaults == null) {
				sConfigDefaults = new JSONObject();
			}
			List<Dev> list = new ArrayList<Dev>();
			JSONArray devices = root.getJSONArray("devices");
			for (int i = 0; i < devices.length(); i++) {
				list.add(readDevice(devices.getJSONObject(i)));
			}
			sDevices = list;
		} catch (Exception e) {
			throw new IllegalStateException("cannot read simulated devices from " + path, e);
		}
	}

	private static Dev readDevice(JSONObject j) throws JSONException {
		Dev d = new Dev();
		d.name = j.optString("name");
		d.ip = j.optString("ip");
		d.ddns = j.optString("ddns");
		d.port = j.optInt("port", 37777);
		d.serial = j.optString("serial");
		d.deviceId = j.optString("deviceId", d.serial);
		d.mac = j.optString("mac");
		d.type = j.optString("type");
		d.typeCode = j.optInt("typeCode");
		d.softwareVersion = j.optString("softwareVersion");
		d.channels = j.optInt("channels", 1);
		d.initStatus = j.optInt("initStatus", 2);
		d.pwdResetWay = j.optInt("pwdResetWay");
		d.upgradeState = j.optInt("upgradeState");
		d.multiPreview = j.optBoolean("multiPreview");
		d.lan = j.optBoolean("lan", true);
		d.pwdSpec = j.optJSONObject("pwdSpec");
		d.channelNames = new String[d.channels];
		JSONArray names = j.optJSONArray("channelNames");
		for (int i = 0; i < d.channels; i++) {
			d.channelNames[i] = names != null && i < names.length() ? names.getString(i) : "Channel " + (i + 1);
		}
		d.cameras = j.optJSONArray("cameras");
		if (d.cameras == null) {
			d.cameras = new JSONArray();
		}
		d.disks = j.optJSONArray("disks");
		if (d.disks == null) {
			d.disks = new JSONArray();
		}
		JSONArray in = j.optJSONArray("alarmIn");
		d.alarmIn = new int[in == null ? 0 : in.length()];
		for (int i = 0; i < d.alarmIn.length; i++) {
			d.alarmIn[i] = in.getInt(i);
		}
		JSONArray out = j.optJSONArray("alarmOut");
		int outs = out == null ? 0 : out.length();
		d.alarmOutState = new int[outs];
		d.alarmOutMode = new int[outs];
		for (int i = 0; i < outs; i++) {
			d.alarmOutState[i] = out.getJSONObject(i).optInt("state");
			d.alarmOutMode[i] = out.getJSONObject(i).optInt("mode");
		}
		JSONArray users = j.optJSONArray("users");
		for (int i = 0; users != null && i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			User user = new User();
			user.password = u.getString("password");
			JSONArray rights = u.optJSONArray("rights");
			for (int k = 0; rights != null && k < rights.length(); k++) {
				user.rights.add(rights.getString(k));
			}
			d.users.put(u.getString("name"), user);
		}
		return d;
	}

	/**
	 * Reads the device file again and drops every session and search, so that runs and tests
	 * start from the devices as the file describes them (passwords, init state, configs).
	 */
	public static synchronized void reload() {
		sDevices = null;
		Cleanup();
		load();
	}

	private static boolean fail(int error) {
		sLastError = error;
		return false;
	}

	private static boolean fail(int error, Integer out) {
		setInteger(out, error);
		return fail(error);
	}

	/** Fills an Integer out-parameter in place, as the native SDK does; shared cached boxes are left alone. */
	private static void setInteger(Integer out, int value) {
		if (out == null || out == Integer.valueOf(out.intValue())) {
			return;
		}
		try {
			Field f = Integer.class.getDeclaredField("value");
			f.setAccessible(true);
			f.setInt(out, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Session session(long handle) {
		Session s = sSessions.get(handle);
		if (s == null) {
			sLastError = NET_INVALID_HANDLE;
		}
		return s;
	}

	private static Dev deviceByMac(byte[] mac) {
		load();
		String m = cString(mac).trim();
		for (Dev d : sDevices) {
			if (d.lan && d.mac.equalsIgnoreCase(m)) {
				return d;
			}
		}
		return null;
	}

	private static String cString(byte[] b) {
		int n = 0;
		while (n < b.length && b[n] != 0) {
			n++;
		}
		return new String(b, 0, n, StandardCharsets.UTF_8);
	}

	private static String cString(char[] c) {
		int n = 0;
		while (n < c.length && c[n] != 0) {
			n++;
		}
		return new String(c, 0, n);
	}

	private static void putBytes(String s, byte[] dst) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		Arrays.fill(dst, (byte) 0);
		System.arraycopy(b, 0, dst, 0, Math.min(b.length, dst.length - 1));
	}

	private static void putChars(String s, char[] dst) {
		Arrays.fill(dst, (char) 0);
		s.getChars(0, Math.min(s.length(), dst.length - 1), dst, 0);
	}

	// ---- life cycle, login ----

	/** Ends every login and search. The simulated devices keep their state. */
	public static synchronized void Cleanup() {
		sSessions.clear();
		for (boolean[] stop : sSearches.values()) {
			stop[0] = true;
		}
		sSearches.clear();
		sLastError = 0;
	}

	public static int GetLastError() {
		return sLastError;
	}

	/**
	 * Logs in to a device by address (IP or DDNS name) and port, or, with nSpecCap
	 * LOGIN_SPEC_CAP_P2P, by serial number. Returns the handle, or 0 with the error in
	 * GetLastError and in error; a wrong password also reports the logins left before the lock.
	 */
	public static synchronized long LoginEx2(String address, int port, String user, String password,
			int nSpecCap, Object pCapParam, NET_DEVICEINFO_Ex deviceInfo, Integer error) {
		load();
		Dev dev = null;
		for (Dev d : sDevices) {
			boolean match = nSpecCap == LOGIN_SPEC_CAP_P2P ? d.serial.equalsIgnoreCase(address)
					: (d.ip.equalsIgnoreCase(address) || d.ddns.equalsIgnoreCase(address)) && d.port == port;
			if (match) {
				dev = d;
				break;
			}
		}
		if (dev == null) {
			fail(NET_LOGIN_ERROR_CONNECT, error);
			return 0;
		}
		User u = dev.users.get(user);
		if (u == null) {
			fail(NET_LOGIN_ERROR_USER, error);
			return 0;
		}
		if (u.failures >= MAX_LOGIN_TIMES) {
			fail(NET_LOGIN_ERROR_LOCKED, error);
			return 0;
		}
		if (!u.password.equals(password)) {
			u.failures++;
			if (deviceInfo != null) {
				deviceInfo.nLeftLogTimes = MAX_LOGIN_TIMES - u.failures;
			}
			fail(u.failures >= MAX_LOGIN_TIMES ? NET_LOGIN_ERROR_LOCKED : NET_LOGIN_ERROR_PASSWORD, error);
			return 0;
		}
		u.failures = 0;
		Session s = new Session();
		s.dev = dev;
		s.user = user;
		long handle = sNextHandle++;
		sSessions.put(handle, s);
		if (deviceInfo != null) {
			deviceInfo.nChanNum = dev.channels;
			deviceInfo.nLeftLogTimes = MAX_LOGIN_TIMES;
			putBytes(dev.serial, deviceInfo.sSerialNumber);
		}
		setInteger(error, 0);
		return handle;
	}

	public static synchronized boolean Logout(long lLoginID) {
		if (sSessions.remove(lLoginID) == null) {
			return fail(NET_INVALID_HANDLE);
		}
		return true;
	}

	// ---- LAN search and device initialisation ----

	/** Reports every simulated device on the LAN through cb on a search thread; returns its handle. */
	public static synchronized long StartSearchDevices(final CB_fSearchDevicesCB cb) {
		load();
		final List<DEVICE_NET_INFO_EX> found = new ArrayList<DEVICE_NET_INFO_EX>();
		for (Dev d : sDevices) {
			if (!d.lan) {
				continue;
			}
			DEVICE_NET_INFO_EX info = new DEVICE_NET_INFO_EX();
			putBytes(d.ip, info.szIP);
			info.nPort = d.port;
			putBytes(d.mac, info.szMac);
			putBytes(d.serial, info.szSerialNo);
			putBytes(d.deviceId, info.szDeviceID);
			putBytes(d.type, info.szDeviceType);
			info.byInitStatus = (byte) d.initStatus;
			info.byPwdResetWay = (byte) d.pwdResetWay;
			found.add(info);
		}
		final boolean[] stop = new boolean[1];
		final long handle = sNextHandle++;
		sSearches.put(handle, stop);
		new Thread("NetSDK-search-" + handle) {
			@Override
			public void run() {
				for (DEVICE_NET_INFO_EX info : found) {
					if (stop[0]) {
						break;
					}
					cb.invoke(info);
				}
			}
		}.start();
		return handle;
	}

	public static synchronized boolean StopSearchDevices(long lSearchHandle) {
		boolean[] stop = sSearches.remove(lSearchHandle);
		if (stop == null) {
			return fail(NET_INVALID_HANDLE);
		}
		stop[0] = true;
		return true;
	}

	/** Initialises a device found by MAC: its admin account gets the password, mail or phone. */
	public static synchronized boolean InitDevAccount(NET_IN_INIT_DEVICE_ACCOUNT in,
			NET_OUT_INIT_DEVICE_ACCOUNT out, int waitTime, Object localIp) {
		Dev d = deviceByMac(in.szMac);
		if (d == null) {
			return fail(NET_NETWORK_ERROR);
		}
		if (d.initStatus != 1) {
			return fail(NET_ERROR);
		}
		String userName = cString(in.szUserName);
		String pwd = cString(in.szPwd);
		if (userName.length() == 0 || pwd.length() == 0) {
			return fail(NET_ILLEGAL_PARAM);
		}
		User u = d.users.get(userName);
		if (u == null) {
			u = new User();
			u.rights.addAll(Arrays.asList(ADMIN_RIGHTS));
			d.users.put(userName, u);
		}
		u.password = pwd;
		d.mail = cString(in.szMail);
		d.phone = cString(in.szCellPhone);
		d.initStatus = 2;
		return true;
	}

	/** Reads the password rules of a device found by MAC; NET_UNSUPPORTED if it has none. */
	public static synchronized boolean GetPwdSpecification(NET_IN_PWD_SPECI in, NET_OUT_PWD_SPECI out,
			int waitTime, Object localIp) {
		Dev d = deviceByMac(in.szMac);
		if (d == null) {
			return fail(NET_NETWORK_ERROR);
		}
		if (d.pwdSpec == null) {
			return fail(NET_UNSUPPORTED);
		}
		out.nMinPwdLen = d.pwdSpec.optInt("min");
		out.nMaxPwdLen = d.pwdSpec.optInt("max");
		putBytes(d.pwdSpec.optString("type"), out.szType);
		putBytes(d.pwdSpec.optString("charList"), out.szCharList);
		return true;
	}

	// ---- device state ----

	/** Type 15: device type and software version. */
	public static synchronized boolean QueryDevState(long lLoginID, int nType, SDKDEV_VERSION_INFO info, int waittime) {
		Session s = session(lLoginID);
		if (s == null) {
			return false;
		}
		if (nType != 15) {
			return fail(NET_ILLEGAL_PARAM);
		}
		putBytes(s.dev.type, info.szDevType);
		putBytes(s.dev.softwareVersion, info.szSoftWareVersion);
		return true;
	}

	/** Type 89: upgrade state. Returns 1 when answered, else 0. */
	public static synchronized int QueryDevState(long lLoginID, int nType, SDKDEV_UPGRADE_STATE_INFO info, int waittime) {
		Session s = session(lLoginID);
		if (s == null) {
			return 0;
		}
		if (nType != 89) {
			fail(NET_ILLEGAL_PARAM);
			return 0;
		}
		info.nState = s.dev.upgradeState;
		return 1;
	}

	/** Type 2: disks. */
	public static synchronized boolean QueryDevState(long lLoginID, int nType, SDK_HARDDISK_STATE info, int waittime) {
		Session s = session(lLoginID);
		if (s == null) {
			return false;
		}
		if (nType != 2) {
			return fail(NET_ILLEGAL_PARAM);
		}
		info.dwDiskNum = Math.min(s.dev.disks.length(), info.stDisks.length);
		for (int i = 0; i < info.dwDiskNum; i++) {
			JSONObject disk = s.dev.disks.optJSONObject(i);
			if (info.stDisks[i] == null) {
				info.stDisks[i] = new NET_DEV_DISKSTATE();
			}
			info.stDisks[i].dwVolume = disk.optInt("volume");
			info.stDisks[i].dwFreeSpace = disk.optInt("free");
			info.stDisks[i].dwStatus = disk.optInt("status");
		}
		return true;
	}

	/** Type 257: multi-preview support. */
	public static synchronized boolean QuerySystemInfo(long lLoginID, int nSystemType, SDK_MULTIPLAY_EN info, int waittime) {
		Session s = session(lLoginID);
		if (s == null) {
			return false;
		}
		if (nSystemType != 257) {
			return fail(NET_ILLEGAL_PARAM);
		}
		info.nEnable = s.dev.multiPreview ? 1 : 0;
		return true;
	}

	/**
	 * Alarm I/O: type 1 inputs and 2 outputs (ALARM_CONTROL[]), 3 output trigger modes
	 * (TRIGGER_MODE_CONTROL[]). count gets the number of entries; a null array asks for the count
	 * only, otherwise its entries are filled as far as it reaches.
	 */
	public static synchronized boolean QueryIOControlState(long lLoginID, int emType, Object[] states,
			Integer count, int waittime) {
		Session s = session(lLoginID);
		if (s == null) {
			return false;
		}
		int[] values = emType == 1 ? s.dev.alarmIn : emType == 2 ? s.dev.alarmOutState
				: emType == 3 ? s.dev.alarmOutMode : null;
		if (values == null || (states != null && !(emType == 3 ? states instanceof TRIGGER_MODE_CONTROL[]
				: states instanceof ALARM_CONTROL[]))) {
			return fail(NET_ILLEGAL_PARAM);
		}
		for (int i = 0; states != null && i < states.length && i < values.length; i++) {
			if (emType == 3) {
				TRIGGER_MODE_CONTROL c = new TRIGGER_MODE_CONTROL();
				c.index = i;
				c.mode = values[i];
				states[i] = c;
			} else {
				ALARM_CONTROL c = new ALARM_CONTROL();
				c.index = i;
				c.state = values[i];
				states[i] = c;
			}
		}
		setInteger(count, values.length);
		return true;
	}

	/** Sets alarm outputs: type 2 states (ALARM_CONTROL[]), 3 trigger modes (TRIGGER_MODE_CONTROL[]). */
	public static synchronized boolean IOControl(long lLoginID, int emType, Object[] states, int waittime) {
		Session s = session(lLoginID);
		if (s == null) {
			return false;
		}
		int[] values = emType == 2 ? s.dev.alarmOutState : emType == 3 ? s.dev.alarmOutMode : null;
		if (values == null || states == null) {
			return fail(NET_ILLEGAL_PARAM);
		}
		for (Object o : states) {
			int index = o instanceof ALARM_CONTROL && emType == 2 ? ((ALARM_CONTROL) o).index
					: o instanceof TRIGGER_MODE_CONTROL && emType == 3 ? ((TRIGGER_MODE_CONTROL) o).index : -1;
			if (index < 0 || index >= values.length) {
				return fail(NET_ILLEGAL_PARAM);
			}
		}
		for (Object o : states) {
			if (emType == 2) {
				values[((ALARM_CONTROL) o).index] = ((ALARM_CONTROL) o).state;
			} else {
				values[((TRIGGER_MODE_CONTROL) o).index] = ((TRIGGER_MODE_CONTROL) o).mode;
			}
		}
		return true;
	}

	/**
	 * Channel names ("channelNames" in the device file, else "Channel n"). count gets the number
	 * of channels; a null array asks for the count only, otherwise it is filled as far as it reaches.
	 */
	public static synchronized boolean QueryChannelName(long lLoginID, String[] names, Integer count, int waittime) {
		Session s = session(lLoginID);
		if (s == null) {
			return false;
		}
		for (int i = 0; names != null && i < names.length && i < s.dev.channels; i++) {
			names[i] = s.dev.channelNames[i];
		}
		setInteger(count, s.dev.channels);
		return true;
	}

	/**
	 * The cameras attached to the device ("cameras" in the device file: type and channel). count
	 * gets their number; a null array asks for the count only.
	 */
	public static synchronized boolean QueryRemoteDevices(long lLoginID, NET_REMOTE_DEVICE[] devices, Integer count,
			int waittime) {
		Session s = session(lLoginID);
		if (s == null) {
			return false;
		}
		for (int i = 0; devices != null && i < devices.length && i < s.dev.cameras.length(); i++) {
			JSONObject camera = s.dev.cameras.optJSONObject(i);
			devices[i] = new NET_REMOTE_DEVICE();
			putBytes(camera.optString("type"), devices[i].szDeviceType);
			devices[i].nUniqueChannel = camera.optInt("channel");
		}
		setInteger(count, s.dev.cameras.length());
		return true;
	}

	/**
	 * Installs the upgrade a device offers (upgrade state 1 or 2), after which it offers none
	 * (state 0). Refused while it upgrades (3) or when it has nothing to install.
	 */
	public static synchronized boolean UpgradeDevice(long lLoginID, int waittime) {
		Session s = session(lLoginID);
		if (s == null) {
			return false;
		}
		if (s.dev.upgradeState != 1 && s.dev.upgradeState != 2) {
			return fail(NET_UNSUPPORTED);
		}
		s.dev.upgradeState = 0;
		return true;
	}

	public static synchronized boolean MakeKeyFrame(long lLoginID, int nChannelID, int nSubChannel) {
		Session s = session(lLoginID);
		if (s == null) {
			return false;
		}
		if (nChannelID < 0 || nChannelID >= s.dev.channels) {
			return fail(NET_ILLEGAL_PARAM);
		}
		return true;
	}

	// ---- live view, playback, PTZ and doors (what the player stand-in com.mm.uc.PlayWindow and the preview ask) ----

	/** No recording of the channel in the asked span. */
	public static final int NET_NO_RECORD_FOUND = 0x80000010;

	private static class Stream {
		Dev dev;
		int channel;
		boolean playback;
	}

	private static final HashMap<Long, Stream> sStreams = new HashMap<Long, Stream>();

	private static boolean hasRight(Session s, String right) {
		User u = s.dev.users.get(s.user);
		return u != null && u.rights.contains(right);
	}

	/** A device records on its active disks (status 1); only spans already past are recorded. */
	private static boolean hasRecords(Dev d, long tmStart, long tmEnd) {
		if (tmStart >= tmEnd || tmEnd > System.currentTimeMillis() + 1000) {
			return false;
		}
		for (int i = 0; i < d.disks.length(); i++) {
			JSONObject disk = d.disks.optJSONObject(i);
			if (disk != null && disk.optInt("status") == 1) {
				return true;
			}
		}
		return false;
	}

	private static long openStream(Dev d, int channel, boolean playback) {
		Stream st = new Stream();
		st.dev = d;
		st.channel = channel;
		st.playback = playback;
		long handle = sNextHandle++;
		sStreams.put(handle, st);
		return handle;
	}

	private static boolean closeStream(long handle, boolean playback) {
		Stream st = sStreams.get(handle);
		if (st == null || st.playback != playback) {
			return fail(NET_INVALID_HANDLE);
		}
		sStreams.remove(handle);
		return true;
	}

	/**
	 * Opens the live stream of a channel: rType 2 main stream, 3 extra stream. Channel number
	 * "channels" is the picture of all channels of a device with multiPreview. Needs the right
	 * "Monitor". Returns the stream handle (0 on failure); the stream stays open until
	 * StopRealPlayEx, also after a logout.
	 */
	public static synchronized long RealPlayEx(long lLoginID, int nChannelID, int rType) {
		Session s = session(lLoginID);
		if (s == null) {
			return 0;
		}
		if ((rType != 2 && rType != 3) || nChannelID < 0 || nChannelID > s.dev.channels
				|| (nChannelID == s.dev.channels && !s.dev.multiPreview)) {
			fail(NET_ILLEGAL_PARAM);
			return 0;
		}
		if (!hasRight(s, "Monitor")) {
			fail(NET_NO_RIGHT);
			return 0;
		}
		return openStream(s.dev, nChannelID, false);
	}

	public static synchronized boolean StopRealPlayEx(long lRealHandle) {
		return closeStream(lRealHandle, false);
	}

	/**
	 * Counts the recordings of a channel between tmStart and tmEnd (ms since 1970) into
	 * fileCount: 1 when the device recorded that span, else 0. Needs the right "Replay".
	 */
	public static synchronized boolean QueryRecordFile(long lLoginID, int nChannelID, long tmStart, long tmEnd,
			Integer fileCount, int waittime) {
		Session s = session(lLoginID);
		if (s == null) {
			return false;
		}
		if (nChannelID < 0 || nChannelID >= s.dev.channels) {
			return fail(NET_ILLEGAL_PARAM);
		}
		if (!hasRight(s, "Replay")) {
			return fail(NET_NO_RIGHT);
		}
		setInteger(fileCount, hasRecords(s.dev, tmStart, tmEnd) ? 1 : 0);
		return true;
	}

	/**
	 * Opens the playback of a channel's recordings between tmStart and tmEnd (ms since 1970);
	 * nStreamType 1 main, 2 extra stream. Needs the right "Replay" and a recording of that span.
	 */
	public static synchronized long PlayBackByTimeEx(long lLoginID, int nChannelID, long tmStart, long tmEnd,
			int nStreamType) {
		Session s = session(lLoginID);
		if (s == null) {
			return 0;
		}
		if ((nStreamType != 1 && nStreamType != 2) || nChannelID < 0 || nChannelID >= s.dev.channels) {
			fail(NET_ILLEGAL_PARAM);
			return 0;
		}
		if (!hasRight(s, "Replay")) {
			fail(NET_NO_RIGHT);
			return 0;
		}
		if (!hasRecords(s.dev, tmStart, tmEnd)) {
			fail(NET_NO_RECORD_FOUND);
			return 0;
		}
		return openStream(s.dev, nChannelID, true);
	}

	public static synchronized boolean StopPlayBack(long lPlayHandle) {
		return closeStream(lPlayHandle, true);
	}

	/**
	 * A PTZ command on a channel: 0 up, 1 down, 2 left, 3 right, 4/5 zoom, 6/7 focus, 8/9 iris,
	 * 32-35 the diagonal moves (speeds in lParam1/lParam2), 10 go to preset lParam2 (1-255);
	 * dwStop ends a move. Needs the right "PTZ".
	 */
	public static synchronized boolean PTZControlEx(long lLoginID, int nChannelID, int dwPTZCommand, int lParam1,
			int lParam2, int lParam3, boolean dwStop) {
		Session s = session(lLoginID);
		if (s == null) {
			return false;
		}
		boolean known = (dwPTZCommand >= 0 && dwPTZCommand <= 9) || (dwPTZCommand >= 32 && dwPTZCommand <= 35)
				|| (dwPTZCommand == 10 && lParam2 >= 1 && lParam2 <= 255);
		if (nChannelID < 0 || nChannelID >= s.dev.channels || !known) {
			return fail(NET_ILLEGAL_PARAM);
		}
		if (!hasRight(s, "PTZ")) {
			return fail(NET_NO_RIGHT);
		}
		return true;
	}

	/**
	 * Opens door nDoor of a door station: the device itself (nChannelID -1) or the door camera
	 * ("cameras" type with VTO) on a recorder's channel. Needs the right "AuthManuCtr".
	 */
	public static synchronized boolean OpenDoor(long lLoginID, int nChannelID, int nDoor) {
		Session s = session(lLoginID);
		if (s == null) {
			return false;
		}
		boolean door = nChannelID < 0 && s.dev.type.contains("VTO");
		for (int i = 0; nChannelID >= 0 && i < s.dev.cameras.length(); i++) {
			JSONObject camera = s.dev.cameras.optJSONObject(i);
			door |= camera.optInt("channel") == nChannelID && camera.optString("type").contains("VTO");
		}
		if (!door || nDoor < 0) {
			return fail(NET_UNSUPPORTED);
		}
		if (!hasRight(s, "AuthManuCtr")) {
			return fail(NET_NO_RIGHT);
		}
		return true;
	}

	// ---- users ----

	/** The device's users and rights; right ids are 1-based positions in the device's right list. */
	public static synchronized boolean QueryUserInfoNew(long lLoginID, USER_MANAGE_INFO_NEW info, int waittime) {
		Session s = session(lLoginID);
		if (s == null) {
			return false;
		}
		List<String> rights = rightNames(s.dev);
		info.dwRightNum = rights.size();
		info.rightList = new OPR_RIGHT_NEW[rights.size()];
		for (int i = 0; i < rights.size(); i++) {
			info.rightList[i] = new OPR_RIGHT_NEW();
			info.rightList[i].dwID = i + 1;
			putChars(rights.get(i), info.rightList[i].name);
		}
		info.dwUserNum = s.dev.users.size();
		info.userList = new USER_INFO_NEW[s.dev.users.size()];
		int i = 0;
		for (Map.Entry<String, User> e : s.dev.users.entrySet()) {
			USER_INFO_NEW u = new USER_INFO_NEW();
			u.dwID = i + 1;
			putChars(e.getKey(), u.name);
			u.dwRightNum = e.getValue().rights.size();
			u.rights = new int[u.dwRightNum];
			for (int k = 0; k < u.dwRightNum; k++) {
				u.rights[k] = rights.indexOf(e.getValue().rights.get(k)) + 1;
			}
			info.userList[i++] = u;
		}
		return true;
	}

	private static List<String> rightNames(Dev d) {
		List<String> names = new ArrayList<String>();
		for (User u : d.users.values()) {
			for (String r : u.rights) {
				if (!names.contains(r)) {
					names.add(r);
				}
			}
		}
		return names;
	}

	/**
	 * Type 6: changes the password of the user named in subParam (old name and password) to
	 * opParam's password. Another user's password needs the right "AuthUserMag".
	 */
	public static synchronized boolean OperateUserInfoNew(long lLoginID, int nOperateType, Object opParam,
			Object subParam, int waittime) {
		Session s = session(lLoginID);
		if (s == null) {
			return false;
		}
		if (nOperateType != 6 || !(opParam instanceof USER_INFO_NEW) || !(subParam instanceof USER_INFO_NEW)) {
			return fail(NET_UNSUPPORTED);
		}
		USER_INFO_NEW newInfo = (USER_INFO_NEW) opParam;
		USER_INFO_NEW oldInfo = (USER_INFO_NEW) subParam;
		String name = cString(oldInfo.name);
		User u = s.dev.users.get(name);
		if (u == null) {
			return fail(NET_LOGIN_ERROR_USER);
		}
		if (!name.equals(s.user) && !s.dev.users.get(s.user).rights.contains("AuthUserMag")) {
			return fail(NET_NO_RIGHT);
		}
		if (!u.password.equals(cString(oldInfo.passWord))) {
			return fail(NET_LOGIN_ERROR_PASSWORD);
		}
		String pwd = cString(newInfo.passWord);
		if (pwd.length() == 0) {
			return fail(NET_ILLEGAL_PARAM);
		}
		u.password = pwd;
		return true;
	}

	// ---- two-way talk (com.mm.buss.talk.TalkModule) ----

	/** The device already talks with someone. */
	public static final int NET_LOGIN_ERROR_BUSY = 0x8000006A;

	private static final HashMap<Long, Session> sTalks = new HashMap<Long, Session>();

	/**
	 * Opens the two-way audio of the logged-in device (szTarget null) or of one of its channels
	 * (szTarget: the channel number as text, e.g. a door camera on a recorder). A device talks
	 * with one party at a time: while a talk of a login that is still in is open, another is
	 * refused with NET_LOGIN_ERROR_BUSY. Returns the talk handle, 0 on failure.
	 */
	public static synchronized long StartTalkEx(long lLoginID, String szTarget) {
		Session s = session(lLoginID);
		if (s == null) {
			return 0;
		}
		if (szTarget != null) {
			int channel = -1;
			try {
				channel = Integer.parseInt(szTarget.trim());
			} catch (NumberFormatException e) {
				// not a channel
			}
			if (channel < 0 || channel >= s.dev.channels) {
				fail(NET_ILLEGAL_PARAM);
				return 0;
			}
		}
		for (Session talking : sTalks.values()) {
			if (talking.dev == s.dev && sSessions.containsValue(talking)) {
				fail(NET_LOGIN_ERROR_BUSY);
				return 0;
			}
		}
		long handle = sNextHandle++;
		sTalks.put(handle, s);
		return handle;
	}

	public static synchronized boolean StopTalkEx(long lTalkHandle) {
		if (sTalks.remove(lTalkHandle) == null) {
			return fail(NET_INVALID_HANDLE);
		}
		return true;
	}

	// ---- configs ----

	/** Command 1: system attributes into outData[0] (SDKDEV_SYSTEM_ATTR_CFG). */
	public static synchronized boolean GetDevConfig(long lLoginID, int dwCommand, int lChannel, Object[] outData,
			Integer error, int waittime) {
		Session s = session(lLoginID);
		if (s == null) {
			return fail(NET_INVALID_HANDLE, error);
		}
		if (dwCommand != 1 || outData == null || outData.length == 0
				|| !(outData[0] instanceof SDKDEV_SYSTEM_ATTR_CFG)) {
			return fail(NET_UNSUPPORTED, error);
		}
		((SDKDEV_SYSTEM_ATTR_CFG) outData[0]).byDevType = (byte) s.dev.typeCode;
		setInteger(error, 0);
		return true;
	}

	/** A channel's config text: what was last set, else the default of "configs" in the device file. */
	private static JSONObject config(Session s, String command, int channel) {
		if (channel < -1 || channel >= s.dev.channels) {
			fail(NET_ILLEGAL_PARAM);
			return null;
		}
		try {
			String text = s.dev.configs.get(command + "#" + channel);
			if (text != null) {
				return new JSONObject(text);
			}
			JSONObject def = sConfigDefaults.optJSONObject(command);
			if (def != null) {
				return new JSONObject(def.toString());
			}
		} catch (JSONException e) {
			// stored text is always JSON
		}
		fail(NET_UNSUPPORTED);
		return null;
	}

	private static boolean writeText(String text, char[] buffer, int len, Integer error) {
		if (buffer == null || text.length() >= Math.min(len, buffer.length)) {
			return fail(NET_ILLEGAL_PARAM, error);
		}
		text.getChars(0, text.length(), buffer, 0);
		buffer[text.length()] = 0;
		setInteger(error, 0);
		return true;
	}

	public static synchronized boolean GetNewDevConfig(long lLoginID, String strCommand, int nChannelID,
			char[] szOutBuffer, int dwOutBufferSize, Integer error, int waittime) {
		Session s = session(lLoginID);
		if (s == null) {
			return fail(NET_INVALID_HANDLE, error);
		}
		JSONObject cfg = config(s, strCommand, nChannelID);
		if (cfg == null) {
			setInteger(error, sLastError);
			return false;
		}
		return writeText(cfg.toString(), szOutBuffer, dwOutBufferSize, error);
	}

	/** Stores the JSON text in the buffer as the channel's config; only commands the device knows. */
	public static synchronized boolean SetNewDevConfig(long lLoginID, String strCommand, int nChannelID,
			char[] szInBuffer, int dwInBufferSize, Integer error, Integer restart, int waittime) {
		Session s = session(lLoginID);
		if (s == null) {
			return fail(NET_INVALID_HANDLE, error);
		}
		if (config(s, strCommand, nChannelID) == null) {
			setInteger(error, sLastError);
			return false;
		}
		try {
			JSONObject cfg = new JSONObject(cString(szInBuffer));
			s.dev.configs.put(strCommand + "#" + nChannelID, cfg.toString());
		} catch (JSONException e) {
			return fail(NET_ILLEGAL_PARAM, error);
		}
		setInteger(error, 0);
		setInteger(restart, 0);
		return true;
	}

	/** "alarm.getAlarmCaps": {"nAlarmInCount":n,"nAlarmOutCount":m}. */
	public static synchronized boolean QueryNewSystemInfo(long lLoginID, String szCommand, int nChannelID,
			char[] szOutBuffer, Integer error, int waittime) {
		Session s = session(lLoginID);
		if (s == null) {
			return fail(NET_INVALID_HANDLE, error);
		}
		if (!"alarm.getAlarmCaps".equals(szCommand)) {
			return fail(NET_UNSUPPORTED, error);
		}
		try {
			JSONObject caps = new JSONObject();
			caps.put("nAlarmInCount", s.dev.alarmIn.length);
			caps.put("nAlarmOutCount", s.dev.alarmOutState.length);
			return writeText(caps.toString(), szOutBuffer, szOutBuffer == null ? 0 : szOutBuffer.length, error);
		} catch (JSONException e) {
			return fail(NET_ERROR, error);
		}
	}

	/**
	 * Type 1301 (NET_VIDEOIN_COLOR_INFO): the first time section of the channel's "VideoColor";
	 * SetConfig changes in that section what the struct holds and keeps the rest.
	 */
	public static synchronized boolean GetConfig(long lLoginID, int emCfgOpType, int nChannelID, Object szOutBuffer,
			int waittime, Object reserved) {
		Session s = session(lLoginID);
		if (s == null) {
			return false;
		}
		if (emCfgOpType != 1301 || !(szOutBuffer instanceof NET_VIDEOIN_COLOR_INFO)) {
			return fail(NET_UNSUPPORTED);
		}
		JSONObject cfg = config(s, "VideoColor", nChannelID);
		if (cfg == null) {
			return false;
		}
		try {
			fromJson(cfg.getJSONArray("stuColor").getJSONObject(0), szOutBuffer);
			return true;
		} catch (Exception e) {
			return fail(NET_ERROR);
		}
	}

	public static synchronized boolean SetConfig(long lLoginID, int emCfgOpType, int nChannelID, Object szInBuffer,
			int waittime, Object restart, Object reserved) {
		Session s = session(lLoginID);
		if (s == null) {
			return false;
		}
		if (emCfgOpType != 1301 || !(szInBuffer instanceof NET_VIDEOIN_COLOR_INFO)) {
			return fail(NET_UNSUPPORTED);
		}
		JSONObject cfg = config(s, "VideoColor", nChannelID);
		if (cfg == null) {
			return false;
		}
		try {
			JSONObject section = cfg.getJSONArray("stuColor").getJSONObject(0);
			JSONObject set = toJson(szInBuffer);
			for (Iterator<String> keys = set.keys(); keys.hasNext();) {
				String key = keys.next();
				section.put(key, set.get(key));
			}
			s.dev.configs.put("VideoColor#" + nChannelID, cfg.toString());
			return true;
		} catch (Exception e) {
			return fail(NET_ERROR);
		}
	}

	/**
	 * Parses the JSON text in szInBuffer into pOutBuf: each JSON member sets the public field of
	 * the same name (numbers, strings into String/byte[]/char[], arrays, nested structs).
	 */
	public static boolean ParseData(String szCommand, char[] szInBuffer, Object pOutBuf, Object reserved) {
		if (szInBuffer == null || pOutBuf == null) {
			return fail(NET_ILLEGAL_PARAM);
		}
		try {
			fromJson(new JSONObject(cString(szInBuffer)), pOutBuf);
			return true;
		} catch (Exception e) {
			return fail(NET_ILLEGAL_PARAM);
		}
	}

	/** Writes pInBuf's public fields into szOutBuffer as JSON text (the form ParseData reads). */
	public static boolean PacketData(String szCommand, Object pInBuf, char[] szOutBuffer, int dwOutBufferSize) {
		if (pInBuf == null) {
			return fail(NET_ILLEGAL_PARAM);
		}
		try {
			return writeText(toJson(pInBuf).toString(), szOutBuffer, dwOutBufferSize, null);
		} catch (Exception e) {
			return fail(NET_ILLEGAL_PARAM);
		}
	}

	// ---- alarm pictures ----

	/**
	 * Saves as JPEG to szSavedFileName the face picture the device took for an alarm on a channel
	 * at szAlarmTime ("yyyy-MM-dd HH:mm:ss", looked for within nRange seconds). The simulated
	 * device stores no images: it draws the picture, in a colour of the channel.
	 */
	public static synchronized boolean DownloadFacePicture(long lLoginID, int nChannelID, String szAlarmTime,
			int nRange, String szSavedFileName, int waittime) {
		Session s = session(lLoginID);
		if (s == null) {
			return false;
		}
		if (nChannelID < 0 || nChannelID >= s.dev.channels || nRange < 0 || szAlarmTime == null
				|| !szAlarmTime.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
			return fail(NET_ILLEGAL_PARAM);
		}
		android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(160, 160,
				android.graphics.Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF000000 | ((0x3F7FBF * (nChannelID + 1)) & 0xFFFFFF));
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(szSavedFileName)) {
			picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
			return true;
		} catch (java.io.IOException e) {
			return fail(NET_ERROR);
		}
	}

	// ---- struct <-> JSON ----

	private static JSONObject toJson(Object o) throws Exception {
		JSONObject j = new JSONObject();
		for (Field f : o.getClass().getFields()) {
			if (!Modifier.isStatic(f.getModifiers())) {
				j.put(f.getName(), toJsonValue(f.get(o)));
			}
		}
		return j;
	}

	private static Object toJsonValue(Object v) throws Exception {
		if (v == null) {
			return JSONObject.NULL;
		} else if (v instanceof byte[]) {
			return cString((byte[]) v);
		} else if (v instanceof char[]) {
			return cString((char[]) v);
		} else if (v instanceof Number || v instanceof Boolean || v instanceof String) {
			return v;
		} else if (v.getClass().isArray()) {
			JSONArray a = new JSONArray();
			for (int i = 0; i < Array.getLength(v); i++) {
				a.put(toJsonValue(Array.get(v, i)));
			}
			return a;
		}
		return toJson(v);
	}

	private static void fromJson(JSONObject j, Object o) throws Exception {
		Iterator<String> keys = j.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Field f;
			try {
				f = o.getClass().getField(key);
			} catch (NoSuchFieldException e) {
				continue;
			}
			if (!Modifier.isStatic(f.getModifiers())) {
				f.set(o, fromJsonValue(j.get(key), f.getType(), f.get(o)));
			}
		}
	}

	private static Object fromJsonValue(Object v, Class<?> t, Object old) throws Exception {
		if (v == JSONObject.NULL) {
			return t.isPrimitive() ? old : null;
		}
		if (t.isPrimitive()) {
			if (t == boolean.class) {
				return v instanceof Boolean ? v : Boolean.valueOf(v.toString());
			}
			Number n = v instanceof Number ? (Number) v : Double.valueOf(v.toString());
			if (t == int.class) return n.intValue();
			if (t == long.class) return n.longValue();
			if (t == byte.class) return n.byteValue();
			if (t == short.class) return n.shortValue();
			if (t == float.class) return n.floatValue();
			if (t == double.class) return n.doubleValue();
			return Character.valueOf((char) n.intValue());
		}
		if (t == String.class) {
			return v.toString();
		}
		if (t == byte[].class) {
			byte[] b = v.toString().getBytes(StandardCharsets.UTF_8);
			byte[] dst = old != null ? (byte[]) old : new byte[b.length + 1];
			putBytes(v.toString(), dst);
			return dst;
		}
		if (t == char[].class) {
			char[] dst = old != null ? (char[]) old : new char[v.toString().length() + 1];
			putChars(v.toString(), dst);
			return dst;
		}
		if (t.isArray()) {
			JSONArray a = (JSONArray) v;
			Object arr = old != null ? old : Array.newInstance(t.getComponentType(), a.length());
			for (int i = 0; i < a.length() && i < Array.getLength(arr); i++) {
				Array.set(arr, i, fromJsonValue(a.get(i), t.getComponentType(), Array.get(arr, i)));
			}
			return arr;
		}
		Object inst = old != null ? old : t.getConstructor().newInstance();
		fromJson((JSONObject) v, inst);
		return inst;
	}
}
