package com.mm.uc;

/**
 * Stand-in for the player library's listener of a PlayWindow's window gestures (com.mm.uc).
 * Window indexes are the PlayWindow's windows (0 .. max-1), not the positions of the cells.
 */
public interface IWindowListener {
	/** Pinch direction: ZOOM_IN spreads the fingers, ZOOM_OUT closes them. */
	public enum ZoomType {
		ZOOM_IN, ZOOM_OUT
	}

	/** Direction of a drag, or of a press point from the centre of its cell. */
	public enum Direction {
		Left, Right, Up, Down, Left_up, Left_down, Right_up, Right_down
	}

	/** A tap selected window curIndex (curIndex == preIndex when it was selected already). */
	public void onSelectWinIndexChange(int curIndex, int preIndex);

	/** A tap on window winIndex, after onSelectWinIndexChange. */
	public void onWindowSelected(int winIndex);

	/**
	 * A double tap on window index; state 1 when the window is maximized, else 0. Returning false
	 * lets the PlayWindow maximize (state 0) or restore (state 1) it.
	 */
	public boolean onWindowDBClick(int index, int state);

	/** A long press on window index at dir from its centre; returning true keeps it from being dragged. */
	public boolean onWindowLongPressBegin(int index, Direction dir);

	public void onMoveWindowBegin(int index);

	/** The dragged window is at (x, y) on the screen. */
	public void onMovingWindow(int index, float x, float y);

	/**
	 * The dragged window was dropped at (x, y) on the screen. Returning false lets the PlayWindow
	 * swap it with the window under the drop point.
	 */
	public boolean onMoveWindowEnd(int index, float x, float y);

	/** The dragged window curIndex changed places with window preIndex. */
	public void onSwapCell(int curIndex, int preIndex);

	/** Window index now fills the PlayWindow (one cell per page); sizeFactor is the page. */
	public void onMaximineWindowSize(int pageCellNumber, int sizeFactor, int index);

	/** The maximized window index is back in its page of pageCellNumber cells (page sizeFactor). */
	public void onResumeWindowSize(int pageCellNumber, int sizeFactor, int index);

	/** The PlayWindow shows page pageNumber instead of page sizeFactor; index is the selected window. */
	public void onPageChange(int pageNumber, int sizeFactor, int index);

	/** The split changed to pageCellNumber cells a page, showing page sizeFactor; type 0. */
	public void onSplitNumber(int pageCellNumber, int sizeFactor, int type, int index);

	/** A drag on a PTZ window began in direction dir. */
	public void onSlippingBegin(Direction dir);

	public void onSlippingEnd(Direction dir);

	/** A pinch on PTZ window winIndex began. */
	public void onPTZZoomBegin(int winIndex);

	public void onPTZZoomEnd(int winIndex, ZoomType zoom);
}
