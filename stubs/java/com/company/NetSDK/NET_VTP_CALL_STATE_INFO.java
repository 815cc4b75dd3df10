package com.company.NetSDK;

/**
 * Stand-in for the device SDK's door-station call state (native SDK in the original).
 */
public class NET_VTP_CALL_STATE_INFO {
	public int emCallState;
}
