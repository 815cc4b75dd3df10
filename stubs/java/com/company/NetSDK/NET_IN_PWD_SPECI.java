package com.company.NetSDK;

/**
 * Stand-in for the device SDK's password rules request (native SDK in the original); the device
 * is found by its MAC.
 */
public class NET_IN_PWD_SPECI {
	public byte[] szMac = new byte[40];
}
