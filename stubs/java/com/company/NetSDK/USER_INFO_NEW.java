package com.company.NetSDK;

/**
 * Stand-in for the device SDK's user record (native SDK in the original): NUL-padded names,
 * rights as right ids (OPR_RIGHT_NEW.dwID).
 */
public class USER_INFO_NEW {
	public int dwID;
	public char[] name = new char[128];
	public char[] passWord = new char[128];
	public int dwRightNum;
	public int[] rights = new int[0];
}
