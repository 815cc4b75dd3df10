package com.mm.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads and writes the "channels" table. A device's normal channels have num 0..count-1; a
 * device that plays all its channels in one picture also has a zero channel (type 1).
 */
public class ChannelManager {
	private static final String TABLE = "channels";
	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_ZERO = 1;

	private static ChannelManager mInstance;

	private ChannelManager() {
	}

	public static synchronized ChannelManager instance() {
		if (mInstance == null) {
			mInstance = new ChannelManager();
		}
		return mInstance;
	}

	private SQLiteDatabase db() {
		return DBHelper.instance().getDatabase();
	}

	/**
	 * Adds count channels to the device, named "prefix 01", "prefix 02", ...
	 */
	public void insertChannelsByDid(int did, int count, String namePrefix) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (int i = 0; i < count; i++) {
				insert(db, did, i, String.format(Locale.US, "%s %02d", namePrefix, i + 1), TYPE_NORMAL);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The device's channels, the zero channel last. */
	public List<Channel> getChannelsByDid(int did) {
		return query("did = ?", new String[] { String.valueOf(did) });
	}

	/** The device's channels without the zero channel. */
	public List<Channel> getNormalChannelsByDid(int did) {
		return query("did = ? and type = ?", new String[] { String.valueOf(did), String.valueOf(TYPE_NORMAL) });
	}

	public Channel getChannelByDIDAndNum(int did, int num) {
		List<Channel> list = query("did = ? and num = ? and type = ?",
				new String[] { String.valueOf(did), String.valueOf(num), String.valueOf(TYPE_NORMAL) });
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Gives the device names.length channels with these names: existing ones are renamed, missing
	 * ones added, extra ones deleted; the device's channel count follows.
	 */
	public void updateChannelNames(int did, String[] names) {
		SQLiteDatabase db = db();
		String sDid = String.valueOf(did);
		db.beginTransaction();
		try {
			List<Channel> channels = getNormalChannelsByDid(did);
			for (int i = 0; i < names.length; i++) {
				if (i < channels.size()) {
					ContentValues values = new ContentValues();
					values.put("name", names[i]);
					db.update(TABLE, values, "did = ? and num = ? and type = ?",
							new String[] { sDid, String.valueOf(i), String.valueOf(TYPE_NORMAL) });
				} else {
					insert(db, did, i, names[i], TYPE_NORMAL);
				}
			}
			db.delete(TABLE, "did = ? and num >= ? and type = ?",
					new String[] { sDid, String.valueOf(names.length), String.valueOf(TYPE_NORMAL) });
			DeviceManager.instance().updateChnCountById(did, names.length);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void updateChannelVTO(int isVTO, int did, int chnIndex) {
		ContentValues values = new ContentValues();
		values.put("isvto", isVTO);
		db().update(TABLE, values, "did = ? and num = ? and type = ?",
				new String[] { String.valueOf(did), String.valueOf(chnIndex), String.valueOf(TYPE_NORMAL) });
	}

	/**
	 * Adds the device's zero channel (after its channelCount channels, named as the device) when
	 * the device supports it, and removes it when not.
	 */
	public void insertZeroChannel(Device device, int channelCount) {
		SQLiteDatabase db = db();
		String[] args = new String[] { String.valueOf(device.getId()), String.valueOf(TYPE_ZERO) };
		db.beginTransaction();
		try {
			db.delete(TABLE, "did = ? and type = ?", args);
			if (device.isSupportPreview()) {
				insert(db, device.getId(), channelCount, device.getDeviceName(), TYPE_ZERO);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static void insert(SQLiteDatabase db, int did, int num, String name, int type) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("num", num);
		values.put("name", name);
		values.put("isvto", 0);
		values.put("type", type);
		db.insert(TABLE, null, values);
	}

	private List<Channel> query(String selection, String[] args) {
		List<Channel> list = new ArrayList<Channel>();
		Cursor c = db().query(TABLE, null, selection, args, null, null, "type, num");
		try {
			while (c.moveToNext()) {
				Channel channel = new Channel();
				channel.mId = c.getInt(c.getColumnIndexOrThrow("id"));
				channel.mNum = c.getInt(c.getColumnIndexOrThrow("num"));
				channel.mName = c.getString(c.getColumnIndexOrThrow("name"));
				channel.mIsVTO = c.getInt(c.getColumnIndexOrThrow("isvto")) == 1;
				list.add(channel);
			}
		} finally {
			c.close();
		}
		return list;
	}
}
