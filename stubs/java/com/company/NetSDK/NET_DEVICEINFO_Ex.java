package com.company.NetSDK;

/**
 * Stand-in for the device SDK's login answer (native SDK in the original), filled by
 * INetSDK.LoginEx2.
 */
public class NET_DEVICEINFO_Ex {
	public byte[] sSerialNumber = new byte[48];
	public int nChanNum;
	public int nLeftLogTimes;
}
