package com.mm.buss.talk;

/**
 * Output of a talk start: the login's or the device SDK's error code when it failed, else 0.
 */
public class TalkOutParam {
	public int errorCode;
}
