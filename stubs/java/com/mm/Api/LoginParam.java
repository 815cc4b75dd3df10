package com.mm.Api;

/**
 * Stand-in for the player library's login data of a device (com.mm.Api). LoginModule.getLoginParam
 * fills it from a stored device: the device id, user and password, the port, and how the device
 * is reached (loginType 1 address in domain, 2 other address login, 0 P2P by deviceSequence
 * through the servers in p2pServer).
 */
public class LoginParam {
	public String deviceID;
	public String user;
	public String passWord;
	public int port;
	public int loginType;
	public String domain;
	public String deviceSequence;
	public String[] p2pServer;
}
