package com.mm.params;

/**
 * Output of queryIOStatus: the IO kind asked for and how many entries the device has.
 */
public class OUT_QueryIOControl {
	public int nErrorCode;
	public int nEmType;
	public int nIOCount;
}
