package com.mm.params;

/**
 * Input of setNewDevConfig: the config name, the object packed into its text, and the channel.
 */
public class IN_SetNewDevConfig {
	public String nCommand;
	public Object nCommandObject;
	public int nChannelID;
}
