package com.company.NetSDK;

/**
 * Stand-in for the device SDK's door-station call state callback (native SDK in the original).
 */
public interface CB_fVTPCallStateCallBack {
	public void invoke(long lLoginID, NET_VTP_CALL_STATE_INFO info);
}
