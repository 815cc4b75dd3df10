// Stand-in for the device SDK's LAN search answer (native SDK in the original).
package com.company.NetSDK;

import java.io.Serializable;

/**
 * Stand-in for the device SDK's LAN search answer (native SDK in the original). Text fields are
 * NUL-padded bytes. byInitStatus: 0 no init needed, 1 not initialised, 2 initialised.
 * byPwdResetWay: bit 0 phone, bit 1 mail.
 */
public class DEVICE_NET_INFO_EX implements Serializable {
	private static final long serialVersionUID = 1L;
	public byte[] szIP = new byte[64];
	public int nPort;
	public byte[] szMac = new byte[40];
	public byte[] szSerialNo = new byte[48];
	public byte[] szDeviceID = new byte[48];
	public byte[] szDeviceType = new byte[32];
	public byte byInitStatus;
	public byte byPwdResetWay;
}
