package com.mm.db;

import java.io.Serializable;

/**
 * An alarm output of a device (a row of "alarmchannels"): its zero-based index and its state.
 */
public class AlarmChannel implements Serializable {
	private static final long serialVersionUID = 1L;

	int mNum;
	String mName;
	int mState;

	public AlarmChannel() {
	}

	public int getNum() {
		return mNum;
	}

	public void setNum(int num) {
		mNum = num;
	}

	public String getName() {
		return mName;
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		mState = state;
	}
}
