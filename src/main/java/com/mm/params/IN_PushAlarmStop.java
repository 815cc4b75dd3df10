package com.mm.params;

/**
 * Input of PushConfigServer.stopPushAlarm: the phone's push registration id to unsubscribe.
 */
public class IN_PushAlarmStop {
	public String strRegisterID;
}
