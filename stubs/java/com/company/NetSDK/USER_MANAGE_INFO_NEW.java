package com.company.NetSDK;

/**
 * Stand-in for the device SDK's user table (native SDK in the original): QueryUserInfoNew puts
 * arrays of exactly the device's users and rights here.
 */
public class USER_MANAGE_INFO_NEW {
	public int dwUserNum;
	public USER_INFO_NEW[] userList = new USER_INFO_NEW[0];
	public int dwRightNum;
	public OPR_RIGHT_NEW[] rightList = new OPR_RIGHT_NEW[0];
}
