package com.mm.android.direct.gdmssphone.baseclass;

import android.os.Bundle;

/**
 * What the main screen offers the fragments it holds: passing an event to a fragment and its side
 * menu.
 */
public interface IEventHandler {
	/**
	 * Hands a message (what = resId, data) to the BaseFragment in the container with the given id.
	 */
	void handlerFragmentEvent(int resId, Bundle data, int id);

	void openResideeMenu();

	boolean getResideMenuState();

	void setResideMenuState(boolean isOpen);
}
