package com.mm.android.direct.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.company.NetSDK.INetSDK;
import com.mm.android.direct.c2dm.C2DMRegisterListenter;
import com.mm.android.direct.c2dm.C2DMessaging;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.buss.push.PushConfigServer;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.DeviceManager;
import com.mm.db.PushItem;
import com.mm.db.PushManager;
import com.mm.params.IN_PushAlarmStop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Alarm push of the devices: the phone's registration id, subscribing and unsubscribing it on a
 * device (the device keeps its subscribers in its config, see PushConfigServer), the devices still to be subscribed
 * again with the one-time notice about them, and each device's period and alarm map rebuilt from
 * its push records.
 */
public class PushHelper {
	private static final String PREFERENCE = "pushHelper";
	private static final String REPUSH_IDS = "rePushDeviceIds";
	private static final String NOTICED = "hasNoticedRePush";
	private static final long DAY_MS = 24L * 3600 * 1000;
	private static final int BUFFER_SIZE = 64 * 1024;
	private static PushHelper mInstance;

	public static synchronized PushHelper instance() {
		if (mInstance == null) {
			mInstance = new PushHelper();
		}
		return mInstance;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
	}

	/**
	 * The stored registration id while it is under 30 days old; otherwise registers again and waits
	 * up to 30 s for the answer. Null when there is none. Blocks: not for the UI thread.
	 */
	public String getRegisterID(Context context) {
		SharedPreferences sp = context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE);
		String id = sp.getString("dm_registration", null);
		if (id != null && System.currentTimeMillis() - sp.getLong("time", System.currentTimeMillis()) <= 30 * DAY_MS) {
			return id;
		}
		final Event event = new Event(false);
		// The lock is held from the request to the wait, so the answer cannot come unseen.
		synchronized (event) {
			C2DMessaging.register(context, OEMConfig.instance().getSender_ID(), new C2DMRegisterListenter() {
				@Override
				public void getRegisiterId(String regisiterID) {
					synchronized (event) {
						event.setEvent();
						event.notify();
					}
				}
			});
			try {
				event.wait(30000);
			} catch (InterruptedException e) {
				return null;
			}
		}
		id = C2DMessaging.getRegistrationId(context);
		return event.bSet && id.length() > 0 ? id : null;
	}

	/**
	 * A direct VTO device pushes its unanswered calls, on its one channel.
	 */
	public HashMap<String, ArrayList<Integer>> getVTOPushMap() {
		HashMap<String, ArrayList<Integer>> map = new HashMap<String, ArrayList<Integer>>();
		map.put("CallNoAnswered", new ArrayList<Integer>(Arrays.asList(0)));
		return map;
	}

	/**
	 * As startPushAlarm, with the app id, and the period in milliseconds.
	 */
	public boolean startPushAlarmCfg(long loginHandle, String registerId, String appId, long periodMs,
			HashMap<String, ArrayList<Integer>> typeMap, String uid, String deviceName) {
		return subscribe(loginHandle, registerId, appId, periodMs / 1000, typeMap, uid, deviceName);
	}

	/**
	 * Subscribes the phone to the device's alarms for periodSeconds: typeMap maps each alarm type
	 * to its channel (alarm input) numbers, null for disk alarms. Replaces its earlier subscription.
	 */
	public boolean startPushAlarm(long loginHandle, String registerId, long periodSeconds,
			HashMap<String, ArrayList<Integer>> typeMap, String uid, String deviceName) {
		return subscribe(loginHandle, registerId, null, periodSeconds, typeMap, uid, deviceName);
	}

	/**
	 * Writes the phone's entry into the subscribers of the device's config PushConfigServer.PUSH_CONFIG,
	 * in place of any earlier entry of the same registration id.
	 */
	private boolean subscribe(long loginHandle, String registerId, String appId, long periodSeconds,
			HashMap<String, ArrayList<Integer>> typeMap, String uid, String deviceName) {
		char[] buffer = new char[BUFFER_SIZE];
		Integer error = new Integer(0);
		if (registerId == null || !INetSDK.GetNewDevConfig(loginHandle, PushConfigServer.PUSH_CONFIG, -1,
				buffer, BUFFER_SIZE, error, 5000)) {
			return false;
		}
		try {
			JSONObject config = new JSONObject(new String(buffer).trim());
			JSONArray subscribers = config.optJSONArray("subscribers");
			JSONArray kept = new JSONArray();
			for (int i = 0; subscribers != null && i < subscribers.length(); i++) {
				if (!registerId.equals(subscribers.getJSONObject(i).optString("registerId"))) {
					kept.put(subscribers.getJSONObject(i));
				}
			}
			JSONObject events = new JSONObject();
			for (Map.Entry<String, ArrayList<Integer>> entry : typeMap.entrySet()) {
				events.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : new JSONArray(entry.getValue()));
			}
			JSONObject subscriber = new JSONObject();
			subscriber.put("registerId", registerId);
			subscriber.put("appId", appId);
			subscriber.put("period", periodSeconds);
			subscriber.put("uid", uid);
			subscriber.put("name", deviceName);
			subscriber.put("events", events);
			config.put("subscribers", kept.put(subscriber));
			char[] text = config.toString().toCharArray();
			return INetSDK.SetNewDevConfig(loginHandle, PushConfigServer.PUSH_CONFIG, -1, text, text.length, error,
					new Integer(0), 5000);
		} catch (JSONException e) {
			return false;
		}
	}

	public boolean stopPushAlarm(long loginHandle, String registerId) {
		IN_PushAlarmStop in = new IN_PushAlarmStop();
		in.strRegisterID = registerId;
		return PushConfigServer.instance().stopPushAlarm(loginHandle, in);
	}

	/**
	 * The devices still to be subscribed again, null when the list was never stored. Devices
	 * deleted since are left out.
	 */
	public synchronized ArrayList<Integer> getRePushDeviceID(Context context) {
		String ids = prefs(context).getString(REPUSH_IDS, null);
		if (ids == null) {
			return null;
		}
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (String id : TextUtils.split(ids, ",")) {
			if (DeviceManager.instance().getDeviceByID(Integer.parseInt(id)) != null) {
				list.add(Integer.valueOf(id));
			}
		}
		return list;
	}

	public synchronized void setRePushDeviceID(Context context, ArrayList<Integer> ids) {
		prefs(context).edit().putString(REPUSH_IDS, TextUtils.join(",", ids)).commit();
	}

	/**
	 * Takes these devices out of the stored list.
	 */
	public synchronized void updateRePushDeviceID(Context context, ArrayList<Integer> ids) {
		ArrayList<Integer> list = getRePushDeviceID(context);
		if (list != null) {
			list.removeAll(ids);
			setRePushDeviceID(context, list);
		}
	}

	/**
	 * True until setHasNoticedRePush is called: the re-push notice is given once.
	 */
	public boolean isNoticeRePush(Context context) {
		return !prefs(context).getBoolean(NOTICED, false);
	}

	public void setHasNoticedRePush(Context context) {
		prefs(context).edit().putBoolean(NOTICED, true).commit();
	}

	/**
	 * The whole days left of the device's subscription, by the last deadline of its push records;
	 * 0 when it has none.
	 */
	public long getPeriodDay(Context context, int deviceId) {
		Cursor c = DBHelper.instance().getDatabase().rawQuery(
				"select max(deadline) from pushs where deviceId = ?", new String[] { String.valueOf(deviceId) });
		try {
			long left = (c.moveToFirst() ? c.getLong(0) : 0) - System.currentTimeMillis();
			return left > 0 ? (left + DAY_MS - 1) / DAY_MS : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * The device's push records as startPushAlarm takes them: disk alarms map to null, alarm
	 * inputs to the input their record keeps, the other types to the numbers of their channels.
	 */
	public HashMap<String, ArrayList<Integer>> getPushMap(int deviceId) {
		HashMap<String, ArrayList<Integer>> map = new HashMap<String, ArrayList<Integer>>();
		List<Channel> channels = ChannelManager.instance().getChannelsByDid(deviceId);
		for (PushItem item : PushManager.instance().getPushItemsByDid(deviceId)) {
			String type = item.getType();
			if (type.startsWith("Storage")) {
				map.put(type, null);
				continue;
			}
			int num = "AlarmLocal".equals(type) ? item.getChannelId() : -1;
			for (Channel channel : channels) {
				if (num < 0 && channel.getId() == item.getChannelId()) {
					num = channel.getNum();
				}
			}
			if (num >= 0) {
				if (!map.containsKey(type)) {
					map.put(type, new ArrayList<Integer>());
				}
				map.get(type).add(num);
			}
		}
		return map;
	}
}
