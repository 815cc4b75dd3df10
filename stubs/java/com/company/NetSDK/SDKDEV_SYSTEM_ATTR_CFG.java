package com.company.NetSDK;

/**
 * Stand-in for the device SDK's system attribute config (native SDK in the original).
 */
public class SDKDEV_SYSTEM_ATTR_CFG {
	public byte byDevType;
}
