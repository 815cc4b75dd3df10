package com.mm.params;

/**
 * Output of queryRights.
 */
public class OUT_QueryRights {
	public boolean nHasRight;
	public int nErrorCode;
}
