// Stand-in for one disk of the device SDK's disk state (native SDK in the original).
package com.company.NetSDK;

import java.io.Serializable;

/**
 * Stand-in for one disk in the device SDK's disk state (native SDK in the original): sizes in
 * MB; dwStatus 0 sleeping, 1 active, 2 faulty.
 */
public class NET_DEV_DISKSTATE implements Serializable {
	private static final long serialVersionUID = 1L;
	public int dwVolume;
	public int dwFreeSpace;
	public int dwStatus;
}
