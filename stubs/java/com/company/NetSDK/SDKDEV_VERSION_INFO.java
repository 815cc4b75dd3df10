package com.company.NetSDK;

/**
 * Stand-in for the device SDK's version state (native SDK in the original), NUL-padded text.
 */
public class SDKDEV_VERSION_INFO {
	public byte[] szDevType = new byte[32];
	public byte[] szSoftWareVersion = new byte[128];
}
