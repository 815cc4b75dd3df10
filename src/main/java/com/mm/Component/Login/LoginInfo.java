package com.mm.Component.Login;

/**
 * What a real device login was made with, passed to ILoginListener.onDeviceRealLogin.
 */
public class LoginInfo {
	public String deviceId;
	public int devicePort;
}
