package com.company.NetSDK;

/**
 * Stand-in for the device SDK's device initialisation answer (native SDK in the original).
 */
public class NET_OUT_INIT_DEVICE_ACCOUNT {
}
