package com.company.NetSDK;

/**
 * Stand-in for the device SDK's password rules (native SDK in the original): szType names the
 * allowed classes ("Upper", "Lower", "Number"), szCharList the other allowed characters.
 */
public class NET_OUT_PWD_SPECI {
	public int nMinPwdLen;
	public int nMaxPwdLen;
	public byte[] szType = new byte[128];
	public byte[] szCharList = new byte[128];
}
