package com.mm.buss.push;

import com.company.NetSDK.INetSDK;
import com.mm.params.IN_PushAlarmStop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device side of alarm pushes. A device keeps the phones it pushes alarms to in its config
 * PUSH_CONFIG (channel -1): {"subscribers":[{"registerId":"...", ...}, ...]}, one entry per
 * phone registration id.
 */
public class PushConfigServer {
	public static final String PUSH_CONFIG = "PushSubscribers";
	private static final int BUFFER_SIZE = 64 * 1024;

	private static PushConfigServer mInstance;

	public static synchronized PushConfigServer instance() {
		if (mInstance == null) {
			mInstance = new PushConfigServer();
		}
		return mInstance;
	}

	/**
	 * Removes the phone's registration id from the device's subscribers, so the device stops
	 * pushing alarms to it. Blocking. True when the device took the change (or has nothing to
	 * stop because the phone has no registration id).
	 */
	public boolean stopPushAlarm(long loginHandle, IN_PushAlarmStop in) {
		if (in.strRegisterID == null) {
			return true;
		}
		char[] buffer = new char[BUFFER_SIZE];
		Integer error = new Integer(0);
		if (!INetSDK.GetNewDevConfig(loginHandle, PUSH_CONFIG, -1, buffer, BUFFER_SIZE, error, 5000)) {
			return false;
		}
		try {
			JSONObject config = new JSONObject(new String(buffer, 0, textLength(buffer)));
			JSONArray subscribers = config.optJSONArray("subscribers");
			JSONArray kept = new JSONArray();
			for (int i = 0; subscribers != null && i < subscribers.length(); i++) {
				JSONObject subscriber = subscribers.getJSONObject(i);
				if (!in.strRegisterID.equals(subscriber.optString("registerId"))) {
					kept.put(subscriber);
				}
			}
			config.put("subscribers", kept);
			char[] text = config.toString().toCharArray();
			return INetSDK.SetNewDevConfig(loginHandle, PUSH_CONFIG, -1, text, text.length, error,
					new Integer(0), 5000);
		} catch (JSONException e) {
			return false;
		}
	}

	private static int textLength(char[] buffer) {
		int n = 0;
		while (n < buffer.length && buffer[n] != 0) {
			n++;
		}
		return n;
	}
}
