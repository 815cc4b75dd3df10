package com.mm.params;

/**
 * Output of setNewDevConfig.
 */
public class OUT_SetNewDevConfig {
	public int nErrorCode;
}
