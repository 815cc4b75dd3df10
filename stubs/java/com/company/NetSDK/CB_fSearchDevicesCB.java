package com.company.NetSDK;

/**
 * Stand-in for the device SDK's LAN search callback (native SDK in the original): INetSDK calls
 * invoke once per simulated device found, on the search thread.
 */
public interface CB_fSearchDevicesCB {
	public void invoke(DEVICE_NET_INFO_EX devNetInfo);
}
