package com.mm.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mm.android.direct.gdmssphone.MyApplication;

/**
 * The app's SQLite store "devicechannel.db": devices, their channels and alarm outputs,
 * favourite groups, the saved preview layout and push subscriptions.
 * DeviceManagerFragment opens the same file directly, so the table and column names of
 * devices, channels and pushs are fixed by its SQL and by FlirDeviceDetailActivity's UPDATE.
 */
public class DBHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "devicechannel.db";
	private static final int DB_VERSION = 1;

	private static DBHelper mInstance;
	private Context mContext;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	/**
	 * The helper of the running application; a new one is made when the application changed.
	 */
	public static synchronized DBHelper instance() {
		MyApplication app = MyApplication.getInstance();
		if (mInstance == null || mInstance.mContext != app) {
			if (mInstance != null) {
				mInstance.close();
			}
			mInstance = new DBHelper(app);
		}
		return mInstance;
	}

	public SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}

	/**
	 * The last AUTOINCREMENT id given out in the table, -1 if none.
	 */
	public int getSequence(String table) {
		int seq = -1;
		Cursor cursor = getDatabase().rawQuery("select seq from sqlite_sequence where name = ?",
				new String[] { table });
		try {
			if (cursor.moveToFirst()) {
				seq = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}
		return seq;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS devices (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "ip TEXT, port TEXT, username TEXT, password TEXT, devicename TEXT, "
				+ "channelcount INTEGER, previewType INTEGER, playbackType INTEGER, deviceType INTEGER, "
				+ "type INTEGER, uid TEXT, hasvto INTEGER, supportpreview INTEGER, subscribe INTEGER)");
		// type 0 is a normal channel, 1 the zero channel (all channels in one picture)
		db.execSQL("CREATE TABLE IF NOT EXISTS channels (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "did INTEGER, num INTEGER, name TEXT, isvto INTEGER, type INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS alarmchannels (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "did INTEGER, num INTEGER, name TEXT, state INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS \"groups\" (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS groupchannels (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "gid INTEGER, cid INTEGER)");
		// the channels of the saved preview layout, in window order
		db.execSQL("CREATE TABLE IF NOT EXISTS memorychannels (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "cid INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS pushs (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "deviceId INTEGER, channelid INTEGER, uid TEXT, type TEXT, pushtype INTEGER, deadline INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
