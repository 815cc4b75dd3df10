package com.mm.android.direct.playcontrol;

import android.content.Context;
import android.graphics.Rect;

import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowPolicy;

/**
 * The live preview's window policy: every window gets a PlayWindowControl, and the cells of a
 * page form a square grid (2x2, 3x3, 4x4) with a thin gap between them.
 */
public class CustomPolicy implements IWindowPolicy {
	/** Pixels between two cells. */
	private static final int GAP = 2;

	@Override
	public IWindowComponent createComponent(Context context, int winIndex) {
		return new PlayWindowControl(context);
	}

	/**
	 * The grid has ceil(sqrt(cells)) columns. For example 9 cells in 600x600 are 198x198 each,
	 * position 4 (the middle) at 200,200.
	 */
	@Override
	public Rect getCellRect(int cells, int position, int width, int height) {
		int columns = (int) Math.ceil(Math.sqrt(cells));
		int rows = (cells + columns - 1) / columns;
		int cellWidth = (width - GAP * (columns - 1)) / columns;
		int cellHeight = (height - GAP * (rows - 1)) / rows;
		int left = position % columns * (cellWidth + GAP);
		int top = position / columns * (cellHeight + GAP);
		return new Rect(left, top, left + cellWidth, top + cellHeight);
	}
}
