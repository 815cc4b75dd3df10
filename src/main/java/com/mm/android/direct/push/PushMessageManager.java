package com.mm.android.direct.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * The received alarm messages, kept in the "pushMessage" preferences: each one under its number
 * (field 7), as "device name::device id::channel::alarm type::time::alarm id::push type::number
 * [::call fields]::read flag". The ints "first" and "last" hold the first number given and the
 * next one.
 */
public class PushMessageManager {
	private static final String PREFERENCE = "pushMessage";
	private static PushMessageManager mInstance;
	private Context mContext;

	private PushMessageManager(Context context) {
		mContext = context;
	}

	public static synchronized PushMessageManager instance(Context context) {
		Context app = context.getApplicationContext();
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new PushMessageManager(app);
		}
		return mInstance;
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
	}

	/**
	 * "all" fits every message, "other" every one but VideoMotion, any other key its own type.
	 */
	private static boolean isOfType(String msg, String type) {
		String alarmType = msg.split("::")[3];
		if ("all".equals(type)) {
			return true;
		}
		return "other".equals(type) ? !"VideoMotion".equals(alarmType) : type.equals(alarmType);
	}

	/**
	 * Stores an arriving alarm, given as its first seven fields and any call fields after them,
	 * under the next number with read flag "0". Returns the stored message, null when the alarm
	 * has fewer than seven fields.
	 */
	public synchronized String addMsg(String alarm) {
		String[] part = alarm.split("::", 8);
		if (part.length < 7) {
			return null;
		}
		SharedPreferences sp = prefs();
		int number = sp.getInt("last", 0);
		String msg = TextUtils.join("::", Arrays.copyOf(part, 7)) + "::" + number
				+ (part.length > 7 ? "::" + part[7] : "") + "::0";
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(String.valueOf(number), msg);
		editor.putInt("last", number + 1);
		if (sp.getInt("first", -1) == -1) {
			editor.putInt("first", number);
		}
		editor.commit();
		return msg;
	}

	public ArrayList<String> getMsgsByAlarmType(String type) {
		ArrayList<String> msgs = new ArrayList<String>();
		for (Object value : prefs().getAll().values()) {
			if (value instanceof String && isOfType((String) value, type)) {
				msgs.add((String) value);
			}
		}
		return msgs;
	}

	public synchronized void detMsgsByAlarmType(String type) {
		SharedPreferences.Editor editor = prefs().edit();
		for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
			if (entry.getValue() instanceof String && isOfType((String) entry.getValue(), type)) {
				editor.remove(entry.getKey());
			}
		}
		editor.commit();
	}

	public synchronized void deleteMsgByDeviceId(int deviceId) {
		SharedPreferences.Editor editor = prefs().edit();
		for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
			if (entry.getValue() instanceof String
					&& ((String) entry.getValue()).split("::")[1].equals(String.valueOf(deviceId))) {
				editor.remove(entry.getKey());
			}
		}
		editor.commit();
	}
}
