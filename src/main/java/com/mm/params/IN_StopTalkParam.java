package com.mm.params;

/**
 * Input of TalkModule.stopTalk; for a door station call mIsDisConnect also hangs the call up.
 */
public class IN_StopTalkParam {
	public String mTargetID;
	public boolean mIsDisConnect;
	public byte[] mCallId;
	public boolean mIsVTO;
}
