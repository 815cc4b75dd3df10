package com.company.NetSDK;

/**
 * Stand-in for the device SDK's right record (native SDK in the original).
 */
public class OPR_RIGHT_NEW {
	public int dwID;
	public char[] name = new char[32];
}
