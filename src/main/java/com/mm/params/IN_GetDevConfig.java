package com.mm.params;

/**
 * Input of CommonConfigServer/ConfigManager.getDevConfig: an SDK config command number and the
 * channel it is read for.
 */
public class IN_GetDevConfig {
	public int nCommand;
	public int nChannelID;
}
