// Stand-in for the player library's listener of a PlayWindow's players (com.mm.uc).
package com.mm.uc;

import com.mm.Api.Time;

/**
 * Stand-in for the player library's listener of a PlayWindow's players (com.mm.uc). The index
 * is the player's: a window's own camera has the window index, a brother camera (playback) the
 * window index plus the offset it was added with. Called on the main thread.
 */
public interface IPlayerEventListener {
	/** Opening the stream of player index was requested. */
	public void onStreamStartRequest(int index);

	/**
	 * result 1: the stream of player index is open; any other result is the device SDK's error
	 * code of a failed open. streamMode 0; the library reports a stream that ended by itself with
	 * streamMode 1, which the stand-in's streams (no network) never do.
	 */
	public void onPlayerResult(int index, int result, int streamMode);

	/** The first picture of player index is shown. */
	public void onStreamPlayed(int index);

	/** The player's status changed: 0 playing, 1 failed, 3 opening, 4 stopped. */
	public void onPlayStatusChanged(int index, int status);

	/** A playback player plays at speed (1 normal, 0 paused at the end of its span). */
	public void onPlaySpeedChanged(int index, float speed);

	/** The position of a playback player, each second. */
	public void onPlayerTime(int index, Time time);

	/** The recording of player index ended: errorCode 0, or -1 when the file could not be written. */
	public void onRecordStop(int index, int errorCode);
}
