package com.mm.android.direct.c2dm;

/**
 * Told when a push registration request has been answered.
 */
public interface C2DMRegisterListenter {
	void getRegisiterId(String regisiterID);
}
