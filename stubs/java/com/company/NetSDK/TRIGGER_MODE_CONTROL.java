package com.company.NetSDK;

/**
 * Stand-in for the device SDK's alarm output trigger mode (native SDK in the original): mode 0
 * closed, 1 manual, 2 auto.
 */
public class TRIGGER_MODE_CONTROL {
	public int index;
	public int mode;
}
