/*
 * Keeps each device's alarm outputs as rows keyed by did, each with a zero-based num and a state,
 * and builds every name from a prefix plus num + 1. Both write methods run inside one transaction,
 * so a device's outputs are added or replaced together, while the read returns them sorted by num.
 * The single instance is created lazily and fetches the database from DBHelper on each call.
 */
package com.mm.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads and writes the "alarmchannels" table: the alarm outputs of each device.
 */
public class AlarmChannelManager {
	private static final String TABLE = "alarmchannels";

	private static AlarmChannelManager mInstance;

	private AlarmChannelManager() {
	}

	public static synchronized AlarmChannelManager instance() {
		if (mInstance == null) {
			mInstance = new AlarmChannelManager();
		}
		return mInstance;
	}

	private SQLiteDatabase db() {
		return DBHelper.instance().getDatabase();
	}

	/**
	 * Adds count alarm outputs to the device, named "prefix 01", "prefix 02", ..., all off.
	 */
	public void insertAlarmChannelByDev(int did, int count, String namePrefix) {
		SQLiteDatabase db = db();
		// If anything throws before setTransactionSuccessful, endTransaction rolls the whole batch
		// back, so no partial set of outputs is left behind.
		db.beginTransaction();
		try {
			for (int i = 0; i < count; i++) {
				insert(db, did, i, namePrefix, 0);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Replaces the device's alarm outputs with the given ones (their num and state).
	 */
	public void updateAlarmChannlsByDev(int did, List<AlarmChannel> channels, String namePrefix) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			// Deleting first removes outputs whose num is not in the new list; an empty list
			// leaves the device with no outputs.
			db.delete(TABLE, "did = ?", new String[] { String.valueOf(did) });
			for (AlarmChannel channel : channels) {
				// The name is rebuilt from the prefix and num, so the given channel's mName is not
				// stored.
				insert(db, did, channel.mNum, namePrefix, channel.mState);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public List<AlarmChannel> getAlarmChannelsByDev(int did) {
		List<AlarmChannel> list = new ArrayList<AlarmChannel>();
		// Sorted by num; a device with no rows gives an empty list.
		Cursor c = db().query(TABLE, null, "did = ?", new String[] { String.valueOf(did) }, null, null, "num");
		try {
			while (c.moveToNext()) {
				AlarmChannel channel = new AlarmChannel();
				channel.mNum = c.getInt(c.getColumnIndexOrThrow("num"));
				channel.mName = c.getString(c.getColumnIndexOrThrow("name"));
				channel.mState = c.getInt(c.getColumnIndexOrThrow("state"));
				list.add(channel);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static void insert(SQLiteDatabase db, int did, int num, String namePrefix, int state) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("num", num);
		// Locale.US keeps the digits ASCII; prefix "Alarm" with num 0 gives "Alarm 01", num 9
		// gives "Alarm 10", and num 99 gives "Alarm 100", since %02d only pads to two digits.
		values.put("name", String.format(Locale.US, "%s %02d", namePrefix, num + 1));
		values.put("state", state);
		db.insert(TABLE, null, values);
	}
}
