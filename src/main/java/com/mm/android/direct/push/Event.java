package com.mm.android.direct.push;

/**
 * A flag that a waiting thread and a callback share: the callback sets it and notifies on this
 * object, so the waiter can tell a real signal from a timeout.
 */
public class Event {
	boolean bSet;

	public Event(boolean set) {
		bSet = set;
	}

	public void setEvent() {
		bSet = true;
	}
}
