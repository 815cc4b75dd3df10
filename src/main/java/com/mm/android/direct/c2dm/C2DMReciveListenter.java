package com.mm.android.direct.c2dm;

/**
 * Told when an alarm push message has been received and stored.
 */
public interface C2DMReciveListenter {
	void onReceive();
}
