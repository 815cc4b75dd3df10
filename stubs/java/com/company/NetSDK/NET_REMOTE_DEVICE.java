package com.company.NetSDK;

/**
 * Stand-in for the device SDK's record of a camera attached to a recorder (native SDK in the
 * original): its type text (NUL-padded) and the recorder channel it is shown on.
 */
public class NET_REMOTE_DEVICE {
	public byte[] szDeviceType = new byte[64];
	public int nUniqueChannel;
}
