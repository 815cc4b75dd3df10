/*
 * Maps Device objects to rows of the devices table and back: every read goes through query and
 * fromCursor, which order by id and build a DoorDevice for type 1 rows, and every whole-device
 * write goes through toValues. Deletes and cloud inserts run in one transaction, so a device and
 * its rows in channels, alarmchannels and pushs change together. Existence and name checks count
 * matching rows. The single instance is made lazily and fetches the database from DBHelper on each
 * call.
 */
package com.mm.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the "devices" table; deleting a device also deletes its channels, alarm
 * outputs and push records.
 */
public class DeviceManager {
	private static final String TABLE = "devices";
	/** Alarm outputs stored for a new device, as for one added by hand. */
	private static final int ALARM_OUT_COUNT = 20;

	private static DeviceManager mInstance;

	private DeviceManager() {
	}

	public static synchronized DeviceManager instance() {
		if (mInstance == null) {
			mInstance = new DeviceManager();
		}
		return mInstance;
	}

	private SQLiteDatabase db() {
		return DBHelper.instance().getDatabase();
	}

	/**
	 * All devices of the kind (0 normal, 1 door station), in the order they were added.
	 */
	public List<Device> getAllDevice(int type) {
		// query sorts by the AUTOINCREMENT id, which gives the order the devices were added.
		return query("type = ?", new String[] { String.valueOf(type) });
	}

	public Device getDeviceByID(int id) {
		// id is the primary key, so at most one row matches; null when none does.
		List<Device> list = query("id = ?", new String[] { String.valueOf(id) });
		return list.isEmpty() ? null : list.get(0);
	}

	public Device getDeviceByUID(String uid) {
		// A null uid returns null before any query is run.
		if (uid == null) {
			return null;
		}
		List<Device> list = query("uid = ?", new String[] { uid });
		return list.isEmpty() ? null : list.get(0);
	}

	public Device getDeviceByChannelID(int channelId) {
		// The subquery finds the channel's did; for an unknown channel it yields NULL, id = NULL
		// matches nothing, and the result is null.
		List<Device> list = query("id = (select did from channels where id = ?)",
				new String[] { String.valueOf(channelId) });
		return list.isEmpty() ? null : list.get(0);
	}

	public boolean isNameExist(String name) {
		// Checks names across both kinds of device; the overload below restricts the check to one
		// kind.
		return count("devicename = ?", new String[] { name }) > 0;
	}

	public boolean isNameExist(String name, int type) {
		return count("devicename = ? and type = ?", new String[] { name, String.valueOf(type) }) > 0;
	}

	public boolean isDevExist(String ip, String port) {
		// An exact text match on both fields; the same address with another port counts as a new
		// device.
		return count("ip = ? and port = ?", new String[] { ip, port }) > 0;
	}

	public boolean isDevExist(String ip, String port, int type) {
		return count("ip = ? and port = ? and type = ?",
				new String[] { ip, port, String.valueOf(type) }) > 0;
	}

	public boolean isDevExist(String name, String ip, String port, int type) {
		return count("devicename = ? and ip = ? and port = ? and type = ?",
				new String[] { name, ip, port, String.valueOf(type) }) > 0;
	}

	/**
	 * This build ships no built-in demo device, so no stored device is one.
	 */
	public boolean isDHDemo(Device device) {
		return false;
	}

	/**
	 * Stores the device; its id is then DBHelper.getSequence("devices").
	 */
	public void addDevice(Device device) {
		// toValues leaves out id, so SQLite assigns a new AUTOINCREMENT id, and device.mId is not
		// updated here.
		db().insert(TABLE, null, toValues(device));
	}

	/**
	 * Stores a device from a cloud account with its channels and alarm outputs.
	 */
	public void insertCloudDevice(Device device, String chnNamePrefix, String alarmOutNamePrefix) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			// The new row id becomes the did of the channel and alarm rows; when insert returns -1
			// they are skipped.
			int id = (int) db.insert(TABLE, null, toValues(device));
			if (id != -1) {
				// Both managers begin their own transactions on the database from DBHelper; these
				// nest inside this one and are committed when it ends.
				ChannelManager.instance().insertChannelsByDid(id, device.getChannelCount(), chnNamePrefix);
				AlarmChannelManager.instance().insertAlarmChannelByDev(id, ALARM_OUT_COUNT, alarmOutNamePrefix);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void updateDevice(Device device) {
		// Rewrites every column from toValues; a Device never loaded from the table keeps id -1
		// and matches no row.
		db().update(TABLE, toValues(device), "id = ?", new String[] { String.valueOf(device.getId()) });
	}

	public void updateDeviceAboutVTO(int hasVTO, int deviceId) {
		ContentValues values = new ContentValues();
		values.put("hasvto", hasVTO);
		db().update(TABLE, values, "id = ?", new String[] { String.valueOf(deviceId) });
	}

	/**
	 * ChannelManager.updateChannelNames calls this inside its own transaction, so the count
	 * commits together with the renamed channels.
	 */
	public void updateChnCountById(int deviceId, int count) {
		ContentValues values = new ContentValues();
		values.put("channelcount", count);
		db().update(TABLE, values, "id = ?", new String[] { String.valueOf(deviceId) });
	}

	public void delDeviceById(int id) {
		String[] args = new String[] { String.valueOf(id) };
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			// The dependent tables are keyed by did or deviceId; deleting them in the same
			// transaction leaves no rows of a removed device behind.
			db.delete(TABLE, "id = ?", args);
			db.delete("channels", "did = ?", args);
			db.delete("alarmchannels", "did = ?", args);
			db.delete("pushs", "deviceId = ?", args);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes every device with its channels, alarm outputs and push records.
	 */
	public void deleteAllDevices() {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			// A null where clause deletes every row of the table.
			db.delete(TABLE, null, null);
			db.delete("channels", null, null);
			db.delete("alarmchannels", null, null);
			db.delete("pushs", null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * One line per device: its name and its serial number (P2P) or address.
	 */
	public String getAllDeviceSnIp() {
		StringBuilder text = new StringBuilder();
		for (Device device : query(null, null)) {
			// deviceType 0 and 4 are P2P logins, where ip holds the serial number; a P2P device
			// named Home gives "Home SN: " followed by its ip field.
			boolean p2p = device.getDeviceType() == 0 || device.getDeviceType() == 4;
			text.append(device.getDeviceName()).append(p2p ? " SN: " : " IP: ")
					.append(device.getIp()).append('\n');
		}
		return text.toString();
	}

	private int count(String selection, String[] args) {
		// Only the id column is fetched, because only the number of rows is used.
		Cursor cursor = db().query(TABLE, new String[] { "id" }, selection, args, null, null, null);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	private ArrayList<Device> query(String selection, String[] args) {
		ArrayList<Device> list = new ArrayList<Device>();
		// A null selection returns every device.
		Cursor cursor = db().query(TABLE, null, selection, args, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				list.add(fromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private static Device fromCursor(Cursor c) {
		int type = c.getInt(c.getColumnIndexOrThrow("type"));
		Device device;
		// Rows of type 1 become DoorDevice with their subscribe value; for other rows the
		// subscribe column is not read.
		if (type == 1) {
			DoorDevice door = new DoorDevice();
			door.mSubscribe = c.getInt(c.getColumnIndexOrThrow("subscribe"));
			device = door;
		} else {
			device = new Device();
		}
		// fromCursor writes the fields directly rather than through setters, which also sets id
		// and type, neither of which has a public setter.
		device.mId = c.getInt(c.getColumnIndexOrThrow("id"));
		device.mType = type;
		device.mIp = c.getString(c.getColumnIndexOrThrow("ip"));
		device.mPort = c.getString(c.getColumnIndexOrThrow("port"));
		device.mUserName = c.getString(c.getColumnIndexOrThrow("username"));
		device.mPassWord = c.getString(c.getColumnIndexOrThrow("password"));
		device.mDeviceName = c.getString(c.getColumnIndexOrThrow("devicename"));
		device.mChannelCount = c.getInt(c.getColumnIndexOrThrow("channelcount"));
		device.mPreviewType = c.getInt(c.getColumnIndexOrThrow("previewType"));
		device.mPlaybackType = c.getInt(c.getColumnIndexOrThrow("playbackType"));
		device.mDeviceType = c.getInt(c.getColumnIndexOrThrow("deviceType"));
		device.mUid = c.getString(c.getColumnIndexOrThrow("uid"));
		// Booleans are stored as 0 or 1; any stored value other than 1 reads as false.
		device.mHasVTO = c.getInt(c.getColumnIndexOrThrow("hasvto")) == 1;
		device.mSupportPreview = c.getInt(c.getColumnIndexOrThrow("supportpreview")) == 1;
		return device;
	}

	private static ContentValues toValues(Device device) {
		ContentValues values = new ContentValues();
		values.put("ip", device.mIp);
		values.put("port", device.mPort);
		values.put("username", device.mUserName);
		values.put("password", device.mPassWord);
		values.put("devicename", device.mDeviceName);
		values.put("channelcount", device.mChannelCount);
		values.put("previewType", device.mPreviewType);
		values.put("playbackType", device.mPlaybackType);
		values.put("deviceType", device.mDeviceType);
		values.put("type", device.mType);
		values.put("uid", device.mUid);
		values.put("hasvto", device.mHasVTO ? 1 : 0);
		values.put("supportpreview", device.mSupportPreview ? 1 : 0);
		// Only a DoorDevice carries a subscription, so every other device writes 0.
		values.put("subscribe", device instanceof DoorDevice ? ((DoorDevice) device).mSubscribe : 0);
		return values;
	}
}
