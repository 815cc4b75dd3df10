// Stand-in for the player library's control layer of one window (com.mm.uc).
package com.mm.uc;

import android.view.View;

/**
 * Stand-in for the player library's control layer of one window (com.mm.uc): a view the
 * PlayWindow lays over the window's cell, made by the window policy. The toolbar buttons under
 * it (0 zoom, 1 talk, 2 record) are drawn by the PlayWindow and can flash.
 */
public interface IWindowComponent {
	public enum FlashMode {
		/** On and off every half second. */
		Normal
	}

	/** The view laid over the window's cell; it fills the cell. */
	public View getView();
}
