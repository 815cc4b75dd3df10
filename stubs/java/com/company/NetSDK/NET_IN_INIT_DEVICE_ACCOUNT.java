package com.company.NetSDK;

/**
 * Stand-in for the device SDK's device initialisation request (native SDK in the original),
 * NUL-padded bytes; the device is found by its MAC.
 */
public class NET_IN_INIT_DEVICE_ACCOUNT {
	public byte[] szMac = new byte[40];
	public byte[] szUserName = new byte[128];
	public byte[] szPwd = new byte[128];
	public byte[] szCellPhone = new byte[32];
	public byte[] szMail = new byte[64];
	public byte byInitStatus;
}
