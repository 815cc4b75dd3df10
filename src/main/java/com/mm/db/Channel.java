package com.mm.db;

/**
 * A channel of a device (a row of "channels"). The id is unique over all devices; num is the
 * zero-based index within its device.
 */
public class Channel {
	int mId;
	int mNum;
	String mName;
	boolean mIsVTO;

	public int getId() {
		return mId;
	}

	public int getNum() {
		return mNum;
	}

	public String getName() {
		return mName;
	}

	public boolean isVTO() {
		return mIsVTO;
	}
}
