package com.company.NetSDK;

/**
 * Stand-in for the device SDK's alarm input/output state (native SDK in the original): state 0
 * off, 1 on.
 */
public class ALARM_CONTROL {
	public int index;
	public int state;
}
