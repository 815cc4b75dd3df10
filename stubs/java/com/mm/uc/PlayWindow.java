// Stand-in for the player library's play window (com.mm.uc; native rendering in the original).
package com.mm.uc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.Time;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the player library's play window (com.mm.uc; native decoding and rendering in the
 * original). A ViewGroup of maxWin windows shown page by page in split cells (1, 4, 9 or 16 a
 * page); each cell shows its window's control layer (made by the window policy, e.g. the
 * channel's name) and a toolbar line (zoom, talk, record, sound, PTZ, fisheye, playback time).
 * Taps select a window, double taps maximize and restore it, a long press drags it onto another
 * cell (swap), a horizontal fling turns the page, a pinch zooms (or zooms the PTZ camera) and a
 * drag on a PTZ window steers it. A window plays its camera through the device SDK stand-in:
 * live view with INetSDK.RealPlayEx, playback with INetSDK.PlayBackByTimeEx on the camera's login
 * handle; the results go to the IPlayerEventListener on the main thread. Snapshots write a
 * picture of the cell, recordings a file of simulated stream data, each named as asked.
 */
public class PlayWindow extends ViewGroup {
	/** Set by screens that show a door station; the stand-in draws its cells the same way. */
	public static boolean isDoorMode = false;

	private static final int STATUS_PLAYING = 0;
	private static final int STATUS_FAILED = 1;
	private static final int STATUS_OPENING = 3;
	private static final int STATUS_STOPPED = 4;

	private static final int TICK = 500;
	private static final float MAX_SCALE = 8f;
	private static final int HINT_TIME = 1000;
	private static final int TOOLBAR_BUTTONS = 3;

	/** One player of a window: its camera and its stream. */
	private static class Player {
		final int index;
		Camera camera;
		int status = STATUS_STOPPED;
		long stream;
		int serial;
		long position;
		boolean atEnd;

		Player(int index) {
			this.index = index;
		}

		boolean isPlayback() {
			return camera instanceof DirectPBCamera;
		}
	}

	/** A window: its own (live) player, an optional brother (playback) player and its cell. */
	private class Window {
		final int index;
		final Cell cell;
		final Player own;
		Player brother;
		boolean showBrother;
		IWindowComponent component;
		final HashMap<String, Object> flags = new HashMap<String, Object>();
		boolean ptz;
		boolean ezoom = true;
		boolean fisheye;
		float scale = 1f;
		final boolean[] flash = new boolean[TOOLBAR_BUTTONS];
		boolean recordBar;
		boolean audio;
		OutputStream record;
		Player recordPlayer;
		long recordStart;
		IWindowListener.Direction ptzHint;
		long ptzHintUntil;

		Window(int index) {
			this.index = index;
			own = new Player(index);
			cell = new Cell(getContext());
		}

		Player current() {
			return showBrother && brother != null ? brother : own;
		}
	}

	/** The view of one window: the control layer over a dark picture, the toolbar line below. */
	private static class Cell extends FrameLayout {
		final TextView toolbar;
		final GradientDrawable background = new GradientDrawable();

		Cell(Context context) {
			super(context);
			background.setColor(Color.rgb(24, 24, 24));
			setBackground(background);
			toolbar = new TextView(context);
			toolbar.setTextColor(Color.WHITE);
			toolbar.setTextSize(10);
			toolbar.setSingleLine(true);
			toolbar.setGravity(Gravity.CENTER_HORIZONTAL);
			addView(toolbar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM));
		}
	}

	/** The renderer of the windows: their drawing surfaces. */
	public class PlayerComponent {
		/** The surface of window winIndex is gone: its picture is drawn again unzoomed. */
		public void onSurfaceViewNativeWindowDestroy(int winIndex) {
			setIdentity(winIndex);
		}
	}

	private Window[] mWindows = new Window[0];
	private int[] mCellWin = new int[0];
	private int mSplit = 1;
	private int mSplitBeforeMax = 1;
	private boolean mMaximized;
	private int mPage;
	private int mSelected;
	private boolean mFreeze;
	private IWindowListener mWindowListener;
	private IPlayerEventListener mPlayerListener;
	private IWindowPolicy mPolicy;
	private final PlayerComponent mPlayerComponent = new PlayerComponent();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final GestureDetector mGesture;
	private final ScaleGestureDetector mScaleDetector;
	private boolean mTickerOn;
	private boolean mBlinkOn;
	private int mTickCount;
	private int mDragWindow = -1;
	private IWindowListener.Direction mSlipDir;
	private int mZoomWindow = -1;
	private boolean mPtzZoom;
	private float mZoomFactor;

	/** Made by the layout inflater (the preview layout declares it). */
	public PlayWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		mGesture = new GestureDetector(context, new GestureListener(), mHandler);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	// ---- windows, pages and cells ----

	/** Makes maxWin empty windows shown split to a page, starting at page. */
	public void init(int maxWin, int split, int page) {
		for (Window w : mWindows) {
			removeCamera(w.index);
		}
		removeAllViews();
		mWindows = new Window[maxWin];
		mCellWin = new int[maxWin];
		for (int i = 0; i < maxWin; i++) {
			mWindows[i] = new Window(i);
			mCellWin[i] = i;
			addView(mWindows[i].cell);
			if (mPolicy != null) {
				addComponent(mWindows[i]);
			}
		}
		mSplit = Math.max(1, Math.min(split, maxWin));
		mMaximized = false;
		mPage = Math.max(0, Math.min(page, getPageCount() - 1));
		mSelected = getWinIndex(mPage * mSplit);
		relayout();
	}

	/** A frozen window keeps its layout: no maximizing by double tap, no dragging, no paging. */
	public void setFreezeMode(boolean freeze) {
		mFreeze = freeze;
	}

	public void setWindowListener(IWindowListener listener) {
		mWindowListener = listener;
	}

	public void setPlayerEventListener(IPlayerEventListener listener) {
		mPlayerListener = listener;
	}

	/** The policy lays out the cells and gives every window its control layer. */
	public void setWindowPolicy(IWindowPolicy policy) {
		mPolicy = policy;
		for (Window w : mWindows) {
			if (w.component != null) {
				w.cell.removeView(w.component.getView());
				w.component = null;
			}
			if (policy != null) {
				addComponent(w);
			}
		}
		relayout();
	}

	private void addComponent(Window w) {
		w.component = mPolicy.createComponent(getContext(), w.index);
		w.cell.addView(w.component.getView(), 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/** The control layer of window winIndex, null without a policy. */
	public IWindowComponent getWindowComponent(int winIndex) {
		Window w = window(winIndex);
		return w == null ? null : w.component;
	}

	public PlayerComponent getPlayerComponent() {
		return mPlayerComponent;
	}

	/** Selects window winIndex without telling the listener. */
	public void setCellSelected(int winIndex) {
		if (window(winIndex) != null) {
			mSelected = winIndex;
			refreshAll();
		}
	}

	public int getSelectedWindowIndex() {
		return mSelected;
	}

	/** Cells a page now: the split, or 1 while a window is maximized. */
	public int getPageCellNumber() {
		return mSplit;
	}

	public int getSplitNumber() {
		return mSplit;
	}

	/** Shows count cells a page (a maximized window is restored), on the page of the selected window. */
	public void setSplitMode(int count) {
		if (count < 1 || count > Math.max(1, mWindows.length)) {
			return;
		}
		mMaximized = false;
		mSplit = count;
		mPage = cellOf(mSelected) / mSplit;
		relayout();
		if (mWindowListener != null) {
			mWindowListener.onSplitNumber(mSplit, mPage, 0, mSelected);
		}
	}

	public int getCurrentPage() {
		return mPage;
	}

	public int getPageCount() {
		return Math.max(1, (mWindows.length + mSplit - 1) / mSplit);
	}

	/** The window shown at cell position cell (pages run on: page p holds p*split ...), -1 past the last. */
	public int getWinIndex(int cell) {
		return cell < 0 || cell >= mCellWin.length ? -1 : mCellWin[cell];
	}

	/** Window winIndex fills the PlayWindow (and gets selected). */
	public void maximizeWindow(int winIndex) {
		if (window(winIndex) == null) {
			return;
		}
		int pre = mSelected;
		mSelected = winIndex;
		if (!mMaximized && mSplit > 1) {
			mSplitBeforeMax = mSplit;
			mSplit = 1;
			mMaximized = true;
			mPage = cellOf(winIndex);
			relayout();
			if (mWindowListener != null) {
				mWindowListener.onMaximineWindowSize(mSplit, mPage, winIndex);
			}
		} else {
			refreshAll();
		}
		if (mWindowListener != null) {
			mWindowListener.onSelectWinIndexChange(winIndex, pre);
		}
	}

	/** The maximized window goes back to its page (window winIndex stays selected). */
	public void resumeWindow(int winIndex) {
		if (window(winIndex) == null) {
			return;
		}
		int pre = mSelected;
		mSelected = winIndex;
		if (mMaximized) {
			mMaximized = false;
			mSplit = mSplitBeforeMax;
			mPage = cellOf(winIndex) / mSplit;
			relayout();
			if (mWindowListener != null) {
				mWindowListener.onResumeWindowSize(mSplit, mPage, winIndex);
			}
		} else {
			refreshAll();
		}
		if (mWindowListener != null) {
			mWindowListener.onSelectWinIndexChange(winIndex, pre);
		}
	}

	private void changePage(int page) {
		if (page < 0 || page >= getPageCount() || page == mPage) {
			return;
		}
		int old = mPage;
		mPage = page;
		int pre = mSelected;
		mSelected = getWinIndex(mPage * mSplit);
		relayout();
		if (mWindowListener != null) {
			mWindowListener.onSelectWinIndexChange(mSelected, pre);
			mWindowListener.onPageChange(mPage, old, mSelected);
		}
	}

	private void swap(int from, int to) {
		int a = cellOf(from);
		int b = cellOf(to);
		mCellWin[a] = to;
		mCellWin[b] = from;
		relayout();
		if (mWindowListener != null) {
			mWindowListener.onSwapCell(from, to);
		}
	}

	private Window window(int winIndex) {
		return winIndex >= 0 && winIndex < mWindows.length ? mWindows[winIndex] : null;
	}

	private int cellOf(int winIndex) {
		for (int i = 0; i < mCellWin.length; i++) {
			if (mCellWin[i] == winIndex) {
				return i;
			}
		}
		return 0;
	}

	private boolean isShown(Window w) {
		return cellOf(w.index) / mSplit == mPage;
	}

	private Rect cellRect(int position, int width, int height) {
		if (mPolicy != null) {
			return mPolicy.getCellRect(mSplit, position, width, height);
		}
		int columns = (int) Math.ceil(Math.sqrt(mSplit));
		int rows = (mSplit + columns - 1) / columns;
		int w = width / columns;
		int h = height / rows;
		int x = position % columns * w;
		int y = position / columns * h;
		return new Rect(x, y, x + w, y + h);
	}

	private void relayout() {
		for (Window w : mWindows) {
			w.cell.setVisibility(isShown(w) ? View.VISIBLE : View.GONE);
		}
		refreshAll();
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (Window w : mWindows) {
			if (w.cell.getVisibility() == View.VISIBLE) {
				Rect r = cellRect(cellOf(w.index) - mPage * mSplit, width, height);
				w.cell.measure(MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (Window w : mWindows) {
			if (w.cell.getVisibility() == View.VISIBLE) {
				Rect rect = cellRect(cellOf(w.index) - mPage * mSplit, r - l, b - t);
				w.cell.layout(rect.left, rect.top, rect.right, rect.bottom);
			}
		}
	}

	// ---- cameras and players ----

	/** Sets the live camera of window winIndex; a stream it had is closed. */
	public void addCamera(int winIndex, Camera camera) {
		Window w = window(winIndex);
		if (w == null) {
			return;
		}
		closeStream(w.own);
		w.own.camera = camera;
		setStatus(w.own, STATUS_STOPPED);
		refresh(w);
	}

	/** Sets the brother (playback) camera of window winIndex; its player index is winIndex + offset. */
	public void addBrotherCamera(int winIndex, int offset, Camera camera) {
		Window w = window(winIndex);
		if (w == null) {
			return;
		}
		if (w.brother != null) {
			closeStream(w.brother);
		}
		if (w.brother == null || w.brother.index != winIndex + offset) {
			w.brother = new Player(winIndex + offset);
		}
		w.brother.camera = camera;
		setStatus(w.brother, STATUS_STOPPED);
	}

	/** Shows (and lets the calls act on) the brother player of the window, or its own player. */
	public void switchPlayer(int winIndex, boolean toBrother) {
		Window w = window(winIndex);
		if (w != null) {
			w.showBrother = toBrother && w.brother != null;
			refresh(w);
		}
	}

	/** Empties window winIndex: both players are stopped, the recording ends, modes and flags are reset. */
	public void removeCamera(int winIndex) {
		Window w = window(winIndex);
		if (w == null) {
			return;
		}
		endRecord(w, 0);
		closeStream(w.own);
		w.own.camera = null;
		setStatus(w.own, STATUS_STOPPED);
		if (w.brother != null) {
			closeStream(w.brother);
			w.brother = null;
		}
		w.showBrother = false;
		w.flags.clear();
		w.ptz = false;
		w.fisheye = false;
		w.ezoom = true;
		w.scale = 1f;
		w.audio = false;
		for (int i = 0; i < TOOLBAR_BUTTONS; i++) {
			w.flash[i] = false;
		}
		refresh(w);
	}

	/** The camera of the shown player of the window. */
	public Camera getCamera(int winIndex) {
		Window w = window(winIndex);
		return w == null ? null : w.current().camera;
	}

	/** The live cameras by window index. */
	public Map<Integer, Camera> getAllCameras() {
		Map<Integer, Camera> cameras = new TreeMap<Integer, Camera>();
		for (Window w : mWindows) {
			if (w.own.camera != null) {
				cameras.put(w.index, w.own.camera);
			}
		}
		return cameras;
	}

	/** Status of the shown player: 0 playing, 1 failed, 3 opening, 4 stopped. */
	public int getPlayerStatus(int winIndex) {
		Window w = window(winIndex);
		return w == null ? STATUS_STOPPED : w.current().status;
	}

	public boolean isStreamPlayed(int winIndex) {
		return getPlayerStatus(winIndex) == STATUS_PLAYING;
	}

	/**
	 * Opens the stream of the shown player of the window: onStreamStartRequest now, then
	 * onPlayerResult (and onStreamPlayed) once the device answered.
	 */
	public void playAsync(int winIndex) {
		Window w = window(winIndex);
		if (w == null || w.current().camera == null) {
			return;
		}
		final Player p = w.current();
		closeStream(p);
		final int serial = ++p.serial;
		setStatus(p, STATUS_OPENING);
		if (mPlayerListener != null) {
			mPlayerListener.onStreamStartRequest(p.index);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (serial == p.serial) {
					openStream(p);
				}
			}
		});
	}

	/** Closes the stream of the shown player (and the window's recording). */
	public void stop(int winIndex) {
		Window w = window(winIndex);
		if (w == null) {
			return;
		}
		if (w.recordPlayer == w.current()) {
			endRecord(w, 0);
		}
		closeStream(w.current());
		setStatus(w.current(), STATUS_STOPPED);
		refresh(w);
	}

	/** Plays the windows of the current page that have a camera and are not playing. */
	public void playCurPageAsync() {
		for (Window w : mWindows) {
			int status = w.current().status;
			if (isShown(w) && w.current().camera != null && status != STATUS_PLAYING && status != STATUS_OPENING) {
				playAsync(w.index);
			}
		}
	}

	/** Stops the windows of the current page. */
	public void stopCurPageAsync() {
		for (Window w : mWindows) {
			if (isShown(w) && w.current().camera != null) {
				stop(w.index);
			}
		}
	}

	private void openStream(Player p) {
		if (!(p.camera instanceof DirectBaseCamera)) {
			setStatus(p, STATUS_FAILED);
			report(p.index, INetSDK.NET_ILLEGAL_PARAM);
			return;
		}
		DirectBaseCamera camera = (DirectBaseCamera) p.camera;
		long stream;
		if (p.isPlayback()) {
			DirectPBCamera pb = (DirectPBCamera) camera;
			p.position = pb.getStartTime().toMillis();
			p.atEnd = false;
			stream = INetSDK.PlayBackByTimeEx(camera.getLoginHandle(), camera.getChannel(), p.position,
					pb.getEndTime().toMillis(), camera.getStreamType());
		} else {
			stream = INetSDK.RealPlayEx(camera.getLoginHandle(), camera.getChannel(), camera.getStreamType());
		}
		if (stream == 0) {
			setStatus(p, STATUS_FAILED);
			report(p.index, INetSDK.GetLastError());
			return;
		}
		p.stream = stream;
		setStatus(p, STATUS_PLAYING);
		final int serial = p.serial;
		final Player player = p;
		report(p.index, 1);
		if (p.isPlayback() && mPlayerListener != null) {
			mPlayerListener.onPlaySpeedChanged(p.index, 1f);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (serial == player.serial && player.status == STATUS_PLAYING && mPlayerListener != null) {
					mPlayerListener.onStreamPlayed(player.index);
				}
			}
		});
		startTicker();
	}

	private void report(int index, int result) {
		refreshAll();
		if (mPlayerListener != null) {
			mPlayerListener.onPlayerResult(index, result, 0);
		}
	}

	private void closeStream(Player p) {
		p.serial++;
		if (p.stream != 0) {
			if (p.isPlayback()) {
				INetSDK.StopPlayBack(p.stream);
			} else {
				INetSDK.StopRealPlayEx(p.stream);
			}
			p.stream = 0;
		}
	}

	private void setStatus(Player p, int status) {
		if (p.status != status) {
			p.status = status;
			if (mPlayerListener != null) {
				mPlayerListener.onPlayStatusChanged(p.index, status);
			}
		}
	}

	// ---- sound, snapshot, recording ----

	/** Plays the sound of the window's stream; false when it does not play. */
	public boolean openAudio(int winIndex) {
		Window w = window(winIndex);
		if (w == null || !isStreamPlayed(winIndex)) {
			return false;
		}
		w.audio = true;
		refresh(w);
		return true;
	}

	public void closeAudio(int winIndex) {
		Window w = window(winIndex);
		if (w != null) {
			w.audio = false;
			refresh(w);
		}
	}

	/** Writes a JPEG picture of the window's cell to filePath; false when it does not play. */
	public boolean snapShot(int winIndex, String filePath) {
		Window w = window(winIndex);
		if (w == null || !isStreamPlayed(winIndex)) {
			return false;
		}
		boolean laidOut = w.cell.getWidth() > 0 && w.cell.getHeight() > 0;
		Bitmap bitmap = Bitmap.createBitmap(laidOut ? w.cell.getWidth() : 352, laidOut ? w.cell.getHeight() : 288,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (laidOut) {
			w.cell.draw(canvas);
		} else {
			canvas.drawColor(Color.rgb(24, 24, 24));
		}
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			return false;
		} finally {
			bitmap.recycle();
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				// the picture is written or reported as failed already
			}
		}
	}

	/**
	 * Records the stream of the shown player into filePath (simulated stream data, a line a
	 * second) until stopRecord, stop or removeCamera; false when it does not play or the file
	 * cannot be made.
	 */
	public boolean startRecord(int winIndex, String filePath) {
		Window w = window(winIndex);
		if (w == null || !isStreamPlayed(winIndex) || w.record != null) {
			return false;
		}
		DirectBaseCamera camera = (DirectBaseCamera) w.current().camera;
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		try {
			w.record = new FileOutputStream(file);
			w.record.write(("simulated stream: device " + camera.getLoginParam().deviceID + ", channel "
					+ camera.getChannel() + ", stream type " + camera.getStreamType() + "\n")
					.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			w.record = null;
			return false;
		}
		w.recordPlayer = w.current();
		w.recordStart = System.currentTimeMillis();
		w.recordBar = true;
		refresh(w);
		startTicker();
		return true;
	}

	public boolean isRecording(int winIndex) {
		Window w = window(winIndex);
		return w != null && w.record != null;
	}

	/** Ends the window's recording; onRecordStop reports it. */
	public void stopRecord(int winIndex) {
		Window w = window(winIndex);
		if (w != null) {
			endRecord(w, 0);
		}
	}

	private void endRecord(Window w, int errorCode) {
		if (w.record == null) {
			return;
		}
		try {
			w.record.write(("end after " + (System.currentTimeMillis() - w.recordStart) / 1000 + " s\n")
					.getBytes(StandardCharsets.UTF_8));
			w.record.close();
		} catch (IOException e) {
			errorCode = -1;
		}
		int index = w.recordPlayer.index;
		w.record = null;
		w.recordPlayer = null;
		w.recordBar = false;
		refresh(w);
		if (mPlayerListener != null) {
			mPlayerListener.onRecordStop(index, errorCode);
		}
	}

	/** Hides the recording time line of every window. */
	public void hideAllRecordbar() {
		for (Window w : mWindows) {
			w.recordBar = false;
			refresh(w);
		}
	}

	/** Shows the recording time line of window winIndex again when it records. */
	public void reLoadReocordResource(int winIndex) {
		Window w = window(winIndex);
		if (w != null && w.record != null) {
			w.recordBar = true;
			refresh(w);
		}
	}

	public void addFlag(int winIndex, String key, Object value) {
		Window w = window(winIndex);
		if (w != null) {
			w.flags.put(key, value);
		}
	}

	public Object getFlag(int winIndex, String key) {
		Window w = window(winIndex);
		return w == null ? null : w.flags.get(key);
	}

	// ---- zoom, PTZ, fisheye, toolbar ----

	public float getScale(int winIndex) {
		Window w = window(winIndex);
		return w == null ? 1f : w.scale;
	}

	/** Shows the window's picture unzoomed. */
	public void setIdentity(int winIndex) {
		Window w = window(winIndex);
		if (w != null) {
			w.scale = 1f;
			refresh(w);
		}
	}

	/** A pinch on the window zooms its picture (the default). */
	public void enableEZoom(int winIndex) {
		Window w = window(winIndex);
		if (w != null) {
			w.ezoom = true;
		}
	}

	public void disableEZoom(int winIndex) {
		Window w = window(winIndex);
		if (w != null) {
			w.ezoom = false;
		}
	}

	/** Drags and pinches on the window steer its PTZ camera (onSlipping..., onPTZZoom...). */
	public void enablePTZ(int winIndex) {
		Window w = window(winIndex);
		if (w != null) {
			w.ptz = true;
			refresh(w);
		}
	}

	public void disablePTZ(int winIndex) {
		Window w = window(winIndex);
		if (w != null) {
			w.ptz = false;
			refresh(w);
		}
	}

	/** Shows the playing window's picture dewarped as a fisheye's; false when it does not play. */
	public boolean enableFishEye(int winIndex) {
		Window w = window(winIndex);
		if (w == null || !isStreamPlayed(winIndex)) {
			return false;
		}
		w.fisheye = true;
		refresh(w);
		return true;
	}

	public void disableFishEye(int winIndex) {
		Window w = window(winIndex);
		if (w != null) {
			w.fisheye = false;
			refresh(w);
		}
	}

	/** Shows the PTZ direction on the window's toolbar for a second. */
	public void notifyPTZEvent(int winIndex, IWindowListener.Direction dir) {
		Window w = window(winIndex);
		if (w != null) {
			w.ptzHint = dir;
			w.ptzHintUntil = System.currentTimeMillis() + HINT_TIME;
			refresh(w);
			startTicker();
		}
	}

	/** Flashes toolbar button button (0 zoom, 1 talk, 2 record) of the window. */
	public void startToolbarBtnFlash(int winIndex, int button, IWindowComponent.FlashMode mode) {
		Window w = window(winIndex);
		if (w != null && button >= 0 && button < TOOLBAR_BUTTONS) {
			w.flash[button] = true;
			refresh(w);
			startTicker();
		}
	}

	public void stopToolbarBtnFlash(int winIndex, int button, IWindowComponent.FlashMode mode) {
		Window w = window(winIndex);
		if (w != null && button >= 0 && button < TOOLBAR_BUTTONS) {
			w.flash[button] = false;
			refresh(w);
		}
	}

	/** Drops a window drag (after a long press) and a PTZ drag in progress. */
	public void resetDrag() {
		mDragWindow = -1;
		mSlipDir = null;
	}

	private void refreshAll() {
		for (Window w : mWindows) {
			refresh(w);
		}
	}

	private void refresh(Window w) {
		w.cell.background.setStroke(w.index == mSelected ? 3 : 1,
				w.index == mSelected ? Color.rgb(51, 153, 255) : Color.rgb(64, 64, 64));
		StringBuilder bar = new StringBuilder();
		Player p = w.current();
		if (w.flash[0] && mBlinkOn) {
			bar.append("ZOOM ");
		}
		if (w.scale > 1f) {
			bar.append(String.format(Locale.US, "x%.1f ", w.scale));
		}
		if (w.flash[1] && mBlinkOn) {
			bar.append("TALK ");
		}
		if (w.record != null && w.recordBar) {
			long s = (System.currentTimeMillis() - w.recordStart) / 1000;
			bar.append(String.format(Locale.US, "REC %02d:%02d ", s / 60, s % 60));
		} else if (w.flash[2] && mBlinkOn) {
			bar.append("REC ");
		}
		if (w.audio) {
			bar.append("SOUND ");
		}
		if (w.ptz) {
			bar.append("PTZ ");
			if (w.ptzHint != null && System.currentTimeMillis() < w.ptzHintUntil) {
				bar.append(w.ptzHint.name()).append(' ');
			}
		}
		if (w.fisheye) {
			bar.append("FISHEYE ");
		}
		if (p.isPlayback() && p.status == STATUS_PLAYING) {
			bar.append("PLAYBACK ").append(new Time(p.position).toString().substring(11)).append(' ');
		}
		w.cell.toolbar.setText(bar.toString().trim());
	}

	// ---- the half-second ticker: flashing, recording, playback position ----

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mTickerOn = false;
			mBlinkOn = !mBlinkOn;
			boolean second = ++mTickCount % 2 == 0;
			boolean needed = false;
			for (Window w : mWindows) {
				if (second) {
					writeRecord(w);
					advancePlayback(w.own);
					if (w.brother != null) {
						advancePlayback(w.brother);
					}
				}
				needed |= w.flash[0] || w.flash[1] || w.flash[2] || w.record != null
						|| System.currentTimeMillis() < w.ptzHintUntil || isRunning(w.own)
						|| (w.brother != null && isRunning(w.brother));
				refresh(w);
			}
			if (needed) {
				startTicker();
			}
		}
	};

	private static boolean isRunning(Player p) {
		return p.isPlayback() && p.status == STATUS_PLAYING && !p.atEnd;
	}

	private void startTicker() {
		if (!mTickerOn) {
			mTickerOn = true;
			mHandler.postDelayed(mTick, TICK);
		}
	}

	private void writeRecord(Window w) {
		if (w.record == null) {
			return;
		}
		try {
			w.record.write(("frame " + (System.currentTimeMillis() - w.recordStart) / 1000 + " s\n")
					.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			endRecord(w, -1);
		}
	}

	private void advancePlayback(Player p) {
		if (!isRunning(p)) {
			return;
		}
		long end = ((DirectPBCamera) p.camera).getEndTime().toMillis();
		p.position = Math.min(p.position + 1000, end);
		if (mPlayerListener != null) {
			mPlayerListener.onPlayerTime(p.index, new Time(p.position));
		}
		if (p.position >= end) {
			p.atEnd = true;
			if (mPlayerListener != null) {
				mPlayerListener.onPlaySpeedChanged(p.index, 0f);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mTick);
		mTickerOn = false;
		super.onDetachedFromWindow();
	}

	// ---- gestures ----

	private int windowAt(float x, float y) {
		for (Window w : mWindows) {
			if (w.cell.getVisibility() == View.VISIBLE && x >= w.cell.getLeft() && x < w.cell.getRight()
					&& y >= w.cell.getTop() && y < w.cell.getBottom()) {
				return w.index;
			}
		}
		return -1;
	}

	private static IWindowListener.Direction direction(float dx, float dy) {
		double angle = Math.toDegrees(Math.atan2(-dy, dx));
		int sector = (int) Math.floor(((angle + 360 + 22.5) % 360) / 45);
		switch (sector) {
		case 0:
			return IWindowListener.Direction.Right;
		case 1:
			return IWindowListener.Direction.Right_up;
		case 2:
			return IWindowListener.Direction.Up;
		case 3:
			return IWindowListener.Direction.Left_up;
		case 4:
			return IWindowListener.Direction.Left;
		case 5:
			return IWindowListener.Direction.Left_down;
		case 6:
			return IWindowListener.Direction.Down;
		default:
			return IWindowListener.Direction.Right_down;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mWindows.length == 0) {
			return false;
		}
		int action = event.getActionMasked();
		if (mDragWindow >= 0) {
			int index = mDragWindow;
			if (action == MotionEvent.ACTION_MOVE) {
				if (mWindowListener != null) {
					mWindowListener.onMovingWindow(index, event.getRawX(), event.getRawY());
				}
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mDragWindow = -1;
				boolean consumed = mWindowListener != null
						&& mWindowListener.onMoveWindowEnd(index, event.getRawX(), event.getRawY());
				int target = windowAt(event.getX(), event.getY());
				if (!consumed && action == MotionEvent.ACTION_UP && target >= 0 && target != index) {
					swap(index, target);
				}
			}
			return true;
		}
		mScaleDetector.onTouchEvent(event);
		if (mSlipDir != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			IWindowListener.Direction dir = mSlipDir;
			mSlipDir = null;
			if (mWindowListener != null) {
				mWindowListener.onSlippingEnd(dir);
			}
		}
		if (!mScaleDetector.isInProgress()) {
			mGesture.onTouchEvent(event);
		}
		return true;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			int index = windowAt(e.getX(), e.getY());
			if (index < 0) {
				return false;
			}
			int pre = mSelected;
			mSelected = index;
			reLoadReocordResource(index);
			refreshAll();
			if (mWindowListener != null) {
				mWindowListener.onSelectWinIndexChange(index, pre);
				mWindowListener.onWindowSelected(index);
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			int index = windowAt(e.getX(), e.getY());
			if (index < 0) {
				return false;
			}
			int state = mMaximized ? 1 : 0;
			boolean consumed = mWindowListener != null && mWindowListener.onWindowDBClick(index, state);
			if (!consumed && !mFreeze) {
				if (mMaximized) {
					resumeWindow(index);
				} else {
					maximizeWindow(index);
				}
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			int index = windowAt(e.getX(), e.getY());
			if (index < 0 || mFreeze || mScaleDetector.isInProgress()) {
				return;
			}
			Cell cell = mWindows[index].cell;
			IWindowListener.Direction dir = direction(e.getX() - (cell.getLeft() + cell.getRight()) / 2f,
					e.getY() - (cell.getTop() + cell.getBottom()) / 2f);
			if (mWindowListener != null && mWindowListener.onWindowLongPressBegin(index, dir)) {
				return;
			}
			mDragWindow = index;
			if (mWindowListener != null) {
				mWindowListener.onMoveWindowBegin(index);
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			Window w = window(mSelected);
			if (e1 == null || w == null || !w.ptz || windowAt(e1.getX(), e1.getY()) != mSelected) {
				return false;
			}
			if (mSlipDir == null) {
				mSlipDir = direction(e2.getX() - e1.getX(), e2.getY() - e1.getY());
				if (mWindowListener != null) {
					mWindowListener.onSlippingBegin(mSlipDir);
				}
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Window w = window(mSelected);
			if (e1 == null || mFreeze || (w != null && (w.ptz || w.scale > 1f))
					|| Math.abs(velocityX) <= Math.abs(velocityY)) {
				return false;
			}
			changePage(velocityX < 0 ? mPage + 1 : mPage - 1);
			return true;
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			Window w = window(mSelected);
			if (w == null || !isStreamPlayed(w.index) || w.fisheye || (!w.ptz && !w.ezoom)) {
				return false;
			}
			mZoomWindow = w.index;
			mPtzZoom = w.ptz;
			mZoomFactor = 1f;
			if (mPtzZoom && mWindowListener != null) {
				mWindowListener.onPTZZoomBegin(w.index);
			}
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			Window w = window(mZoomWindow);
			if (w == null) {
				return false;
			}
			mZoomFactor *= detector.getScaleFactor();
			if (!mPtzZoom) {
				w.scale = Math.max(1f, Math.min(MAX_SCALE, w.scale * detector.getScaleFactor()));
				w.flash[0] = w.scale > 1f;
				refresh(w);
				if (w.flash[0]) {
					startTicker();
				}
			}
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			if (mPtzZoom && mWindowListener != null && window(mZoomWindow) != null) {
				mWindowListener.onPTZZoomEnd(mZoomWindow, mZoomFactor >= 1f ? IWindowListener.ZoomType.ZOOM_IN
						: IWindowListener.ZoomType.ZOOM_OUT);
			}
			mZoomWindow = -1;
		}
	}
}
