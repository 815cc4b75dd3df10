package com.company.NetSDK;

/**
 * Stand-in for the device SDK's multi-preview switch (native SDK in the original).
 */
public class SDK_MULTIPLAY_EN {
	public int nEnable;
}
