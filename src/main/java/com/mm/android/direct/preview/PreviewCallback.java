package com.mm.android.direct.preview;

import android.os.Bundle;

import com.mm.Api.Time;
import com.mm.uc.IWindowListener;

/**
 * What LivePreviewManager tells the live-preview screen: the play window's gestures and players
 * (window indexes; a playback player's index is its window's plus 10000, see
 * LivePreviewManager.getRealIndex) and the results of the manager's own work. Called on the main
 * thread.
 */
public interface PreviewCallback {
	// ---- window gestures (com.mm.uc.IWindowListener) ----

	public void onSelectWinIndexChange(int curIndex, int preIndex);

	public void onWindowSelected(int curIndex);

	/** Returning false lets the play window maximize (state 0) or restore (state 1) the window. */
	public boolean onWindowDBClick(int index, int state);

	/** Returning true keeps the window from being dragged. */
	public boolean onWindowLongPressBegin(int index, IWindowListener.Direction dir);

	public void onMoveWindowBegin(int index);

	public void onMovingWindow(int index, float offsetX, float offsetY);

	/** Returning false lets the play window swap the dragged window with the one under the drop. */
	public boolean onMoveWindowEnd(int index, float offsetX, float offsetY);

	public void onSwapCell(int curIndex, int preIndex);

	public void onMaximineWindowSize(int pageCellNumber, int sizeFactor, int index);

	public void onResumeWindowSize(int pageCellNumber, int sizeFactor, int index);

	public void onPageChange(int pageNumber, int sizeFactor, int index);

	public void onSplitNumber(int pageCellNumber, int sizeFactor, int type, int index);

	public void onSlippingBegin(IWindowListener.Direction dir);

	public void onSlippingEnd(IWindowListener.Direction dir);

	public void onPTZZoomBegin(int winIndex);

	public void onPTZZoomEnd(int winIndex, IWindowListener.ZoomType zoom);

	// ---- players (com.mm.uc.IPlayerEventListener) ----

	public void onStreamStartRequest(int curIndex);

	/**
	 * result 1: opened (streamMode 0) or ended by itself (streamMode 1); else the SDK error of a
	 * failed open, or of the login for it.
	 */
	public void onPlayerResult(int winIndex, int result, int streamMode);

	public void onStreamPlayed(int slideIndex);

	public void onPlayStatusChanged(int playWindow, int playStatus);

	public void onPlaySpeedChanged(int index, float playSpeedNum);

	public void onPlayerTime(int winIndex, Time time);

	/** errorCode 0: the recording ended; else the file could not be written. */
	public void onRecordStop(int winIndex, int errorCode);

	// ---- the manager's own work ----

	/** A tap on an empty window: the screen lets the user pick a channel for it. */
	public void onOpenDeviceList(int winIndex);

	/** A tap on a window that failed or stopped: the screen opens its stream again. */
	public void onReflash(int curIndex);

	/** The memory switch reopened the saved channels. */
	public void onOpenEvent();

	/** The memory switch is closing all windows (the layout is saved). */
	public void onCloseAll();

	/** The saved channels need split cells a page. */
	public void onChangeSplit(int split);

	/** The sound was switched on or off. */
	public void onAudioChange(boolean open);

	/** Playback started (isPlayBack) or ended on window winIndex. */
	public void onChangeMenuState(boolean isPlayBack, int winIndex);

	/** The playback of window winIndex ended; its time bar has nothing to show. */
	public void onClearTimeBar(int winIndex);

	/** The device has no recording to play back for window curIndex (errorID: the SDK error). */
	public void onQueryReordFaild(int errorID, int curIndex);

	/** errorCode: on failure, the string resource saying why. */
	public void onSnapResult(boolean ok, int errorCode);

	/** errorCode: on failure, the string resource saying why. */
	public void onRecordResult(int winIndex, boolean ok, int errorCode);

	/**
	 * A window failed: code 107 the device's connection was lost, -2147483269 the user may not
	 * watch the channel. The bundle holds the window ("num") and its name ("textName").
	 */
	public void onError(int code, Bundle errorBundle);

	/** The device deviceId lost its connection (message: the error, msg: the request). */
	public void onDisConnect(String message, int msg, int deviceId);
}
