// Stand-in for the player library's window policy (com.mm.uc).
package com.mm.uc;

import android.content.Context;
import android.graphics.Rect;

/**
 * Stand-in for the player library's window policy (com.mm.uc): how a PlayWindow lays out the
 * cells of a page and which control layer each window gets.
 */
public interface IWindowPolicy {
	/** The control layer of window winIndex. */
	public IWindowComponent createComponent(Context context, int winIndex);

	/** Where cell position (0 .. cells-1) of a page of cells lies in a width x height window. */
	public Rect getCellRect(int cells, int position, int width, int height);
}
