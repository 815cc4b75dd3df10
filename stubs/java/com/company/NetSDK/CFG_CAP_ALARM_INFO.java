package com.company.NetSDK;

/**
 * Stand-in for the device SDK's alarm capabilities, the "alarm.getAlarmCaps" answer (native SDK
 * in the original).
 */
public class CFG_CAP_ALARM_INFO {
	public int nAlarmInCount;
	public int nAlarmOutCount;
}
