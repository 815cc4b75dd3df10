/*
 * Keeps push subscriptions in the "pushs" table of the database DBHelper shares, through one
 * lazily made instance. Rows are written by insertPushItem, read back per device in id order, and
 * removed per device or once their deadline has passed. isDeviceSubscribed and hasRecord share
 * count, which queries only the id column and returns the cursor's row count.
 */
package com.mm.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the push subscriptions ("pushs").
 */
public class PushManager {
	private static final String TABLE = "pushs";

	private static PushManager mInstance;

	private PushManager() {
	}

	/**
	 * Synchronized so that two first calls cannot make two instances.
	 */
	public static synchronized PushManager instance() {
		if (mInstance == null) {
			mInstance = new PushManager();
		}
		return mInstance;
	}

	private SQLiteDatabase db() {
		return DBHelper.instance().getDatabase();
	}

	/**
	 * The column names here must match those getPushItemsByDid reads back by name, including the
	 * case of deviceId and channelid.
	 */
	public void insertPushItem(PushItem item) {
		ContentValues values = new ContentValues();
		values.put("deviceId", item.mDeviceId);
		values.put("channelid", item.mChannelId);
		values.put("uid", item.mUid);
		values.put("type", item.mType);
		values.put("pushtype", item.mPushType);
		values.put("deadline", item.mDeadline);
		db().insert(TABLE, null, values);
	}

	/** The device's records, as an ArrayList, in the order they were stored. */
	public List<PushItem> getPushItemsByDid(int did) {
		ArrayList<PushItem> list = new ArrayList<PushItem>();
		Cursor c = db().query(TABLE, null, "deviceId = ?", new String[] { String.valueOf(did) }, null, null, "id");
		try {
			while (c.moveToNext()) {
				// A missing column makes getColumnIndexOrThrow throw, and the finally below still
				// closes the cursor.
				list.add(new PushItem(c.getInt(c.getColumnIndexOrThrow("channelid")),
						c.getInt(c.getColumnIndexOrThrow("deviceId")),
						c.getString(c.getColumnIndexOrThrow("uid")),
						c.getString(c.getColumnIndexOrThrow("type")),
						c.getInt(c.getColumnIndexOrThrow("pushtype")),
						c.getLong(c.getColumnIndexOrThrow("deadline"))));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void delPushByDeviceId(int did) {
		db().delete(TABLE, "deviceId = ?", new String[] { String.valueOf(did) });
	}

	/** Deletes the records whose deadline has passed. */
	public void delPushByTime(long now) {
		// The comparison is strict: with now = 1000, a deadline of 1000 stays and one of 999 is
		// deleted.
		db().delete(TABLE, "deadline < ?", new String[] { String.valueOf(now) });
	}

	public boolean isDeviceSubscribed(int did) {
		return count("deviceId = ?", new String[] { String.valueOf(did) }) > 0;
	}

	public boolean hasRecord() {
		return count(null, null) > 0;
	}

	private int count(String selection, String[] args) {
		Cursor c = db().query(TABLE, new String[] { "id" }, selection, args, null, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}
}
