package com.mm.buss.login;

import com.mm.db.Device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads the device list of a cloud/DDNS account as INameSolution.GetDeviceList returns it:
 * {"code":0,"devices":[{"name":..,"sn":..,"domain":..,"port":..,"channels":..,"user":..,"password":..}]},
 * or {"code":401,..} for a wrong user name or password, any other code for a service that did not
 * answer.
 */
public class DeviceListParse {
	private static final int PARSE_OK = 0;
	private static final int PARSE_EMPTY = 1;
	private static final int PARSE_LOGIN_ERROR = 2;
	private static final int PARSE_NO_ANSWER = 3;

	private static DeviceListParse mParse = null;

	public synchronized static DeviceListParse instance() {
		if (null == mParse) {
			mParse = new DeviceListParse();
		}
		return mParse;
	}

	/**
	 * Adds the account's devices to out, reached the way loginMod says (0/4 P2P by serial number,
	 * otherwise by DDNS name). Returns PARSE_OK, PARSE_EMPTY, PARSE_LOGIN_ERROR or PARSE_NO_ANSWER.
	 */
	public int parseListStr(String json, List<Device> out, int loginMod) {
		if (json == null) {
			return PARSE_NO_ANSWER;
		}
		try {
			JSONObject answer = new JSONObject(json);
			int code = answer.getInt("code");
			if (code == 401) {
				return PARSE_LOGIN_ERROR;
			} else if (code != 0) {
				return PARSE_NO_ANSWER;
			}
			JSONArray devices = answer.optJSONArray("devices");
			if (devices == null || devices.length() == 0) {
				return PARSE_EMPTY;
			}
			for (int i = 0; i < devices.length(); i++) {
				JSONObject d = devices.getJSONObject(i);
				Device device = new Device();
				device.setDeviceName(d.getString("name"));
				device.setIp((loginMod == 0 || loginMod == 4) ? d.getString("sn") : d.getString("domain"));
				device.setPort(String.valueOf(d.getInt("port")));
				device.setUserName(d.optString("user"));
				device.setPassWord(d.optString("password"));
				device.setChannelCount(d.optInt("channels", 1));
				device.setPreviewType(1);
				device.setPlaybackType(1);
				device.setDeviceType(loginMod);
				out.add(device);
			}
		} catch (JSONException e) {
			return PARSE_NO_ANSWER;
		}
		return PARSE_OK;
	}
}
