package com.mm.db;

import android.database.Cursor;

/**
 * Reads the saved preview layout ("memorychannels").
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
}
