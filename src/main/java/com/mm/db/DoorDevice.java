package com.mm.db;

/**
 * A door station (a "devices" row of type 1), with its push subscription state.
 */
public class DoorDevice extends Device {
	int mSubscribe;

	public DoorDevice() {
		mType = 1;
	}

	public void setSubscribe(int subscribe) {
		mSubscribe = subscribe;
	}
}
