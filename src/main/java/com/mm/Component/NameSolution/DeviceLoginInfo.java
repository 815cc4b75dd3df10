package com.mm.Component.NameSolution;

/**
 * How to reach and log in to one device. LoginDeviceType 0 = P2P by serial number
 * (deviceSequence, tried through the servers in p2pServer in order), 1 = IP or domain, 2 = other
 * address login; domain and port give the address.
 */
public class DeviceLoginInfo {
	public String deviceID;
	public String user;
	public String passWord;
	public String domain;
	public String deviceSequence;
	public int port;
	public int LoginDeviceType;
	public String[] p2pServer;
}
