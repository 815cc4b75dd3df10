package com.mm.Api;

/**
 * Stand-in for the player library's playback camera (com.mm.Api): the recordings of a device
 * channel from start to end. Its stream type is the recorded stream: 1 main, 2 extra.
 */
public class DirectPBCamera extends DirectBaseCamera {
	private Time mStartTime;
	private Time mEndTime;

	public DirectPBCamera(LoginParam loginParam, int channel, int streamType, Time startTime, Time endTime) {
		super(loginParam, channel, streamType);
		mStartTime = startTime;
		mEndTime = endTime;
	}

	public Time getStartTime() {
		return mStartTime;
	}

	public Time getEndTime() {
		return mEndTime;
	}
}
