package com.mm.params;

/**
 * Input of queryIOStatus: the IO kind to count.
 */
public class IN_QueryIOControlState {
	public int nEmType;
}
