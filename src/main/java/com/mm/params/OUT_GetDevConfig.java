package com.mm.params;

/**
 * Output of getDevConfig. The caller puts the structs to be filled into outData; nErrorCode holds
 * the SDK error when the call fails.
 */
public class OUT_GetDevConfig {
	public Object[] outData;
	public int nErrorCode;
}
