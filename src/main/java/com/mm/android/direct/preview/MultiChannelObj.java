package com.mm.android.direct.preview;

/**
 * A channel being opened in the live preview, with the attempts left: when its window reports a
 * failure and pullLeftTimes is above 0, LivePreviewFragment opens it again and counts down.
 */
public class MultiChannelObj {
	/** Attempts after the first failure. */
	private static final int PULL_TIMES = 2;

	public int channleID;
	public int pullLeftTimes = PULL_TIMES;

	public MultiChannelObj(int channelId) {
		channleID = channelId;
	}

	@Override
	public String toString() {
		return channleID + ":" + pullLeftTimes;
	}
}
