package com.mm.android.direct.gdmssphone;

/**
 * Plain mutable holder for update details; both numeric fields start at zero.
 */
public class UpdateInfo {
	public String playStoreUrl;
	public String message;
	public int frequence = 0;
	public String passwordInfo;
	public int state = 0;
}
