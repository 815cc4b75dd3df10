package com.mm.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the favourite groups ("groups") and their channels ("groupchannels").
 */
public class GroupManager {
	private static GroupManager mInstance;

	private GroupManager() {
	}

	public static synchronized GroupManager instance() {
		if (mInstance == null) {
			mInstance = new GroupManager();
		}
		return mInstance;
	}

	private SQLiteDatabase db() {
		return DBHelper.instance().getDatabase();
	}

	/**
	 * Every group with the ids of its channels that still exist, in the order they were added.
	 */
	public List<Group> getAllGroups() {
		List<Group> list = new ArrayList<Group>();
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery("select id, name from \"groups\" order by id", null);
		try {
			while (c.moveToNext()) {
				Group group = new Group();
				group.mId = c.getInt(0);
				group.mName = c.getString(1);
				Cursor ids = db.rawQuery("select g.cid from groupchannels g join channels c on c.id = g.cid "
						+ "where g.gid = ? order by g.id", new String[] { String.valueOf(group.mId) });
				try {
					while (ids.moveToNext()) {
						group.mChannelIds.add(ids.getInt(0));
					}
				} finally {
					ids.close();
				}
				list.add(group);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Stores a new, empty group with the name and returns it.
	 */
	public Group createGroup(String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		Group group = new Group();
		group.mId = (int) db().insert("\"groups\"", null, values);
		group.mName = name;
		return group;
	}

	/**
	 * Adds the channels that the group does not hold yet.
	 */
	public void addChannelsToGroup(Group group, List<Integer> channelIds) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (Integer cid : channelIds) {
				if (group.mChannelIds.contains(cid)) {
					continue;
				}
				ContentValues values = new ContentValues();
				values.put("gid", group.mId);
				values.put("cid", cid);
				db.insert("groupchannels", null, values);
				group.mChannelIds.add(cid);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
