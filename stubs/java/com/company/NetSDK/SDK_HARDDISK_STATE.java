// Stand-in for the device SDK's disk state (native SDK in the original).
package com.company.NetSDK;

import java.io.Serializable;

/**
 * Stand-in for the device SDK's disk state (native SDK in the original): the first dwDiskNum
 * entries of stDisks are filled.
 */
public class SDK_HARDDISK_STATE implements Serializable {
	private static final long serialVersionUID = 1L;
	public int dwDiskNum;
	public NET_DEV_DISKSTATE[] stDisks = new NET_DEV_DISKSTATE[32];

	public SDK_HARDDISK_STATE() {
		for (int i = 0; i < stDisks.length; i++) {
			stDisks[i] = new NET_DEV_DISKSTATE();
		}
	}
}
