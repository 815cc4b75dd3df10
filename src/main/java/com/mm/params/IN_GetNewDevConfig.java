package com.mm.params;

/**
 * Input of getNewDevConfig/queryNewSystemInfo: the config name and its channel.
 */
public class IN_GetNewDevConfig {
	public String nStrCommand;
	public int nChannelID;
}
