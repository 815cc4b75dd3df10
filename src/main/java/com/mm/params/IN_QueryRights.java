package com.mm.params;

/**
 * Input of queryRights: the right's name and the user whose rights are checked.
 */
public class IN_QueryRights {
	public String right;
	public String nUserName;
}
