package com.mm.params;

/**
 * Output of getNewDevConfig/queryNewSystemInfo: the caller's object that the parsed config is
 * written into, and the error code (-1 when parsing failed).
 */
public class OUT_GetNewDevConfig {
	public Object outData;
	public int nErrorCode;
}
