package com.mm.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Reads and writes the saved preview layout ("memorychannels").
 */
public class MemoryChannelManager {
	private static MemoryChannelManager mInstance;

	private MemoryChannelManager() {
	}

	public static synchronized MemoryChannelManager instance() {
		if (mInstance == null) {
			mInstance = new MemoryChannelManager();
		}
		return mInstance;
	}

	/**
	 * The saved channels that still exist, in window order; null when none is saved.
	 */
	public MemoryChannel getMemoryChannel() {
		Cursor c = DBHelper.instance().getDatabase().rawQuery("select m.cid from memorychannels m "
				+ "join channels c on c.id = m.cid order by m.id", null);
		try {
			if (c.getCount() == 0) {
				return null;
			}
			MemoryChannel memory = new MemoryChannel();
			while (c.moveToNext()) {
				memory.mChannelIds.add(c.getInt(0));
			}
			return memory;
		} finally {
			c.close();
		}
	}

	/**
	 * Replaces the saved layout with these channels, in window order.
	 */
	public void saveMemoryChannel(List<Integer> channelIds) {
		SQLiteDatabase db = DBHelper.instance().getDatabase();
		db.beginTransaction();
		try {
			db.delete("memorychannels", null, null);
			for (int id : channelIds) {
				ContentValues values = new ContentValues();
				values.put("cid", id);
				db.insert("memorychannels", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
