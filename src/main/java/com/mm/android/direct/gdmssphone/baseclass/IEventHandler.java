package com.mm.android.direct.gdmssphone.baseclass;

/**
 * What the main screen offers the fragments it holds: its side menu.
 */
public interface IEventHandler {
	void openResideeMenu();

	boolean getResideMenuState();

	void setResideMenuState(boolean isOpen);
}
