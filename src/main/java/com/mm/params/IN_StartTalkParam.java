package com.mm.params;

import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.mm.db.Device;

/**
 * Input of TalkModule.startTalk. mIndex is the preview window (-1 when none); for a door station
 * (mIsVTO) mCallID holds the call id and mTargetID the channel talked to when mTalkWithChannel.
 */
public class IN_StartTalkParam {
	public CB_fVTPCallStateCallBack mCallStateCallBack;
	public int mIndex;
	public Device mLoginDevice;
	public boolean mTalkWithChannel;
	public boolean mIsVTO;
	public String mTargetID;
	public byte[] mCallID;
}
