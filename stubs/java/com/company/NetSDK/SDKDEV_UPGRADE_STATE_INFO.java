package com.company.NetSDK;

/**
 * Stand-in for the device SDK's upgrade state (native SDK in the original): nState 0 none,
 * 1/2 an upgrade is available, 3 upgrading.
 */
public class SDKDEV_UPGRADE_STATE_INFO {
	public int nState;
}
