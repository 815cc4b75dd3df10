package com.mm.Component.Login;

/**
 * A device login as the login component hands it out: handle is the SDK login handle, 0 when the
 * login failed, and errorCode then says why (leftLogTimes: logins left before the account locks).
 */
public class LoginHandle {
	public long handle;
	public String deviceId;
	public int channelNumber;
	public int errorCode;
	public int leftLogTimes;
	public int dvrType;
}
