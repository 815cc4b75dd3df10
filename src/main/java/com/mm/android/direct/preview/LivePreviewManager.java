package com.mm.android.direct.preview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.company.NetSDK.INetSDK;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.buss.login.ILoginStateChangeListener;
import com.mm.buss.login.LoginModule;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.MemoryChannel;
import com.mm.db.MemoryChannelManager;
import com.mm.logic.R;
import com.mm.params.IN_QueryRights;
import com.mm.params.OUT_QueryRights;
import com.mm.uc.IPlayerEventListener;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

/**
 * Drives the live preview's PlayWindow for LivePreviewFragment: opens channels in windows (the
 * device logs in through LoginModule on a worker thread, then the window plays a DirectBaseCamera
 * on that login), closes them, keeps the open channels as the saved layout ("memorychannels")
 * and reopens it, takes pictures and recordings to external storage, switches the sound, steers
 * PTZ cameras, plays back the last seconds of a window, checks the PTZ right and opens doors.
 * It listens to the window's gestures and players and tells the screen through PreviewCallback,
 * always on the main thread.
 */
@SuppressLint("UseValueOf")
public class LivePreviewManager implements IWindowListener, IPlayerEventListener, ILoginStateChangeListener {
	/** Pixel height of the toolbar line at the bottom of a window's cell (set with the play window). */
	public static int TEXTHEIGHT = 0;

	/** Player index offset of a window's playback player. */
	private static final int PLAYBACK_OFFSET = 10000;
	/** A device that refused a login is not asked again for this long; its failure is reported. */
	private static final long LOGIN_RETRY_INTERVAL = 5000;
	/** captureMode 1 takes this many pictures, this far apart. */
	private static final int CAPTURE_BURST = 3;
	private static final int CAPTURE_INTERVAL = 500;
	/** onError codes the screen knows: the connection was lost, the user may not watch. */
	private static final int ERROR_CONNECT_FAILED = 107;
	private static final int ERROR_NO_PERMISSION = -2147483269;
	/** hasPTZPermission answers. */
	private static final int PTZ_ALLOWED = 0;
	private static final int PTZ_NO_RIGHT = 4;
	private static final int PTZ_ERROR = 5;
	/** PTZ command "go to preset": one call, no stop. */
	private static final int PTZ_GOTO_PRESET = 10;
	/** Live stream types: main ("HD") and extra ("SD"); playback: main 1, extra 2. */
	private static final int STREAM_MAIN = 2;
	private static final int STREAM_EXTRA = 3;

	private PreviewCallback mCallBack;
	private PlayWindow mPlayWindow;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private MusicTool mMusicTool;
	private String mKeyPath = "";
	private boolean mIsShowDevList = false;
	private boolean mIsAudioOn = false;
	private int mAudioWindow = -1;
	private boolean mIsPlayback = false;
	private int mPlaybackIndex = -1;

	/** Window → toolbar button flashing while it records. */
	private final HashMap<Integer, Integer> mRecordButtons = new HashMap<Integer, Integer>();
	/** Window → number of its latest opening; an older login that comes back late is dropped. */
	private final HashMap<Integer, Integer> mOpenSerials = new HashMap<Integer, Integer>();
	/** Windows whose device is logging in for them. */
	private final HashSet<Integer> mOpening = new HashSet<Integer>();
	/** Windows whose stream is opened again after a fresh login (their old login had ended). */
	private final HashSet<Integer> mRelogin = new HashSet<Integer>();
	/** Pictures of a capture still to take. */
	private final List<Runnable> mSnapShots = new ArrayList<Runnable>();
	/** Device id → {time, error} of its last refused login; used on the worker thread only. */
	private final HashMap<Integer, long[]> mLoginFailures = new HashMap<Integer, long[]>();

	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "LivePreviewManager");
			t.setDaemon(true);
			return t;
		}
	});

	/** One window to open with one channel, and what the worker found for it. */
	private static class Opening {
		int win;
		int channelId;
		int serial;
		Device device;
		Channel channel;
		LoginHandle login;
	}

	public LivePreviewManager() {
		LoginModule.instance().attachLoginStateChangeListener(this);
	}

	public void setCallBack(PreviewCallback callBack) {
		mCallBack = callBack;
	}

	public void setPlayWindow(PlayWindow playWindow) {
		mPlayWindow = playWindow;
		TEXTHEIGHT = (int) (16 * playWindow.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Results are posted to handler (the screen's, on the main thread). */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/** Plays slot 0 of musicTool when a picture was taken. */
	public void setCaptureMusicTool(MusicTool musicTool) {
		mMusicTool = musicTool;
	}

	/** Pictures go to "snapshot/" + keyPath on external storage (e.g. "alarmbox/"). */
	public void setKeyPath(String keyPath) {
		mKeyPath = keyPath == null ? "" : keyPath;
	}

	/** Whether the channel list opened by a tap on an empty window is showing. */
	public void setShowDevList(boolean isShow) {
		mIsShowDevList = isShow;
	}

	// ---- windows and their channels ----

	/** The window of a player index: playback players have the window index plus 10000. */
	public int getRealIndex(int winIndex) {
		return winIndex >= PLAYBACK_OFFSET ? winIndex - PLAYBACK_OFFSET : winIndex;
	}

	/** Whether the window is on the page the play window shows. */
	public boolean checkInCurrentPage(int winIndex) {
		int win = getRealIndex(winIndex);
		int cells = mPlayWindow.getPageCellNumber();
		int first = mPlayWindow.getCurrentPage() * cells;
		for (int i = first; i < first + cells; i++) {
			if (mPlayWindow.getWinIndex(i) == win) {
				return true;
			}
		}
		return false;
	}

	/** The stored channel the camera shows (also the zero channel), or null. */
	public Channel cameraToChannel(DirectBaseCamera camera) {
		Device device = deviceOf(camera);
		if (device == null) {
			return null;
		}
		for (Channel channel : ChannelManager.instance().getChannelsByDid(device.getId())) {
			if (channel.getNum() == camera.getChannel()) {
				return channel;
			}
		}
		return null;
	}

	public Device getDevcieByWindowIndex(int winIndex) {
		return deviceOf(cameraOf(getRealIndex(winIndex)));
	}

	public Device getDevcieByCurWindow() {
		return getDevcieByWindowIndex(mPlayWindow.getSelectedWindowIndex());
	}

	public Channel getChannelByCurWindow() {
		DirectBaseCamera camera = cameraOf(mPlayWindow.getSelectedWindowIndex());
		return camera == null ? null : cameraToChannel(camera);
	}

	/** The control layer of the window (what its cell says). */
	public PlayWindowControl getPreviewWinCell(int winIndex) {
		return (PlayWindowControl) mPlayWindow.getWindowComponent(getRealIndex(winIndex));
	}

	/** No window has a channel or is opening one. */
	public boolean isZeroWindow() {
		return mPlayWindow.getAllCameras().isEmpty() && mOpening.isEmpty();
	}

	/** The selected window plays. */
	public boolean isPlaying() {
		return mPlayWindow.isStreamPlayed(mPlayWindow.getSelectedWindowIndex());
	}

	private DirectBaseCamera cameraOf(int win) {
		Camera camera = mPlayWindow.getCamera(win);
		return camera instanceof DirectBaseCamera ? (DirectBaseCamera) camera : null;
	}

	private static Device deviceOf(DirectBaseCamera camera) {
		if (camera == null || camera.getLoginParam() == null) {
			return null;
		}
		try {
			return DeviceManager.instance().getDeviceByID(Integer.parseInt(camera.getLoginParam().deviceID));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** "device-channel", as the screen names a window; null when it has no stored channel. */
	private String windowName(int win) {
		DirectBaseCamera camera = cameraOf(win);
		Device device = deviceOf(camera);
		Channel channel = camera == null ? null : cameraToChannel(camera);
		return device == null || channel == null ? null : device.getDeviceName() + "-" + channel.getName();
	}

	private void post(Runnable r) {
		mHandler.post(r);
	}

	private void execute(Runnable r) {
		try {
			mExecutor.execute(r);
		} catch (RejectedExecutionException e) {
			// unInit ended the worker: nothing is opened any more
		}
	}

	/**
	 * The device's login; a device that refused one less than LOGIN_RETRY_INTERVAL ago is not
	 * asked again (its account would lock) and gets the same error. Worker thread only.
	 */
	private LoginHandle login(Device device) {
		long now = System.currentTimeMillis();
		long[] failure = mLoginFailures.get(device.getId());
		if (failure != null && now - failure[0] < LOGIN_RETRY_INTERVAL) {
			LoginHandle refused = new LoginHandle();
			refused.deviceId = String.valueOf(device.getId());
			refused.errorCode = (int) failure[1];
			return refused;
		}
		LoginHandle handle = LoginModule.instance().getLoginHandle(device);
		if (handle.handle == 0) {
			mLoginFailures.put(device.getId(), new long[] { now, handle.errorCode });
		} else {
			mLoginFailures.remove(device.getId());
		}
		return handle;
	}

	/** Opens channelId in window winIndex (replacing what it showed). */
	public void playChannel(int winIndex, int channelId) {
		Opening o = new Opening();
		o.win = getRealIndex(winIndex);
		o.channelId = channelId;
		List<Opening> list = new ArrayList<Opening>();
		list.add(o);
		open(list);
	}

	/** Closes every window and opens the channels in the windows of the first cells, in order. */
	public void playChannels(List<Integer> channelIds) {
		closeAllWindows();
		List<Opening> list = new ArrayList<Opening>();
		int cell = 0;
		for (int channelId : channelIds) {
			int win = mPlayWindow.getWinIndex(cell++);
			if (win < 0) {
				break;
			}
			Opening o = new Opening();
			o.win = win;
			o.channelId = channelId;
			list.add(o);
		}
		open(list);
	}

	/**
	 * Empties the windows and shows them opening; the worker logs in once per device; back on the
	 * main thread each window gets its camera and plays it, or reports its device's login error.
	 */
	private void open(final List<Opening> list) {
		if (list.isEmpty()) {
			return;
		}
		final boolean wasEmpty = isZeroWindow();
		for (Opening o : list) {
			closeWindow(o.win, null);
			Integer serial = mOpenSerials.get(o.win);
			o.serial = serial == null ? 1 : serial + 1;
			mOpenSerials.put(o.win, o.serial);
			mOpening.add(o.win);
			PlayWindowControl control = getPreviewWinCell(o.win);
			if (control != null) {
				control.setState(PlayWindowControl.WIN_STATES.PROGRESS, null);
			}
		}
		execute(new Runnable() {
			@Override
			public void run() {
				Map<Integer, LoginHandle> logins = new LinkedHashMap<Integer, LoginHandle>();
				for (Opening o : list) {
					o.device = DeviceManager.instance().getDeviceByChannelID(o.channelId);
					if (o.device == null) {
						continue;
					}
					for (Channel channel : ChannelManager.instance().getChannelsByDid(o.device.getId())) {
						if (channel.getId() == o.channelId) {
							o.channel = channel;
						}
					}
					if (!logins.containsKey(o.device.getId())) {
						logins.put(o.device.getId(), login(o.device));
					}
					o.login = logins.get(o.device.getId());
				}
				post(new Runnable() {
					@Override
					public void run() {
						opened(list, wasEmpty);
					}
				});
			}
		});
	}

	private void opened(List<Opening> list, boolean wasEmpty) {
		if (mCallBack == null) {
			return;
		}
		for (Opening o : list) {
			Integer serial = mOpenSerials.get(o.win);
			if (serial == null || serial != o.serial) {
				continue;
			}
			mOpening.remove(o.win);
			if (o.device == null || o.channel == null) {
				PlayWindowControl control = getPreviewWinCell(o.win);
				if (control != null) {
					control.setState(PlayWindowControl.WIN_STATES.OPEN,
							mPlayWindow.getContext().getString(R.string.player_channel_not_exist));
				}
				continue;
			}
			DirectBaseCamera camera = new DirectBaseCamera(LoginModule.instance().getLoginParam(o.device),
					o.channel.getNum(), o.device.getPreviewType() == 0 ? STREAM_MAIN : STREAM_EXTRA);
			camera.setLoginHandle(o.login.handle);
			mPlayWindow.addCamera(o.win, camera);
			if (o.login.handle != 0) {
				mPlayWindow.playAsync(o.win);
			} else {
				mCallBack.onPlayerResult(o.win, o.login.errorCode != 0 ? o.login.errorCode : INetSDK.NET_ERROR, 0);
			}
		}
		if (wasEmpty && !mPlayWindow.getAllCameras().isEmpty()) {
			mCallBack.onOpenEvent();
		} else {
			saveAllPlayer(false);
		}
	}

	/**
	 * Empties the window: a playback on it ends, its recording stops, an opening is dropped.
	 * text, when given, is shown in the empty window instead of the hint.
	 */
	public void closeWindow(int winIndex, String text) {
		int win = getRealIndex(winIndex);
		if (mIsPlayback && mPlaybackIndex == win) {
			stopPlaybackAndStartPreView(win, false);
		}
		stopRecord(win, recordButton(win));
		if (mOpening.remove(win)) {
			mOpenSerials.put(win, mOpenSerials.get(win) + 1);
		}
		mRelogin.remove(win);
		mPlayWindow.removeCamera(win);
		PlayWindowControl control = getPreviewWinCell(win);
		if (control != null) {
			control.setState(PlayWindowControl.WIN_STATES.OPEN, text);
		}
	}

	private void closeAllWindows() {
		for (int win : new ArrayList<Integer>(mPlayWindow.getAllCameras().keySet())) {
			closeWindow(win, null);
		}
		for (int win : new ArrayList<Integer>(mOpening)) {
			closeWindow(win, null);
		}
	}

	/**
	 * The memory switch: with no window open it reopens the saved channels (a split that holds
	 * them is asked for first), else it saves the open channels and closes every window.
	 */
	public void onMemorySwitchClick() {
		if (isZeroWindow()) {
			MemoryChannel memory = MemoryChannelManager.instance().getMemoryChannel();
			if (memory == null || memory.getChannelIds().isEmpty()) {
				return;
			}
			List<Integer> ids = memory.getChannelIds();
			if (ids.size() > mPlayWindow.getPageCellNumber() && mCallBack != null) {
				mCallBack.onChangeSplit(ids.size() <= 4 ? 4 : ids.size() <= 9 ? 9 : 16);
			}
			playChannels(ids);
		} else {
			saveAllPlayer(false);
			if (mCallBack != null) {
				mCallBack.onCloseAll();
			}
			closeAllWindows();
		}
	}

	/**
	 * Saves the channels of the windows, in cell order, as the layout the memory switch reopens.
	 * layoutOnly: only the arrangement changed, so an empty window keeps the saved layout (the
	 * memory switch closed everything and will reopen it). A play window of one window (a push
	 * or alarm-box preview) is not the preview's layout and is not saved.
	 */
	public void saveAllPlayer(boolean layoutOnly) {
		Map<Integer, Camera> cameras = mPlayWindow.getAllCameras();
		List<Integer> ids = new ArrayList<Integer>();
		int cell = 0;
		for (; mPlayWindow.getWinIndex(cell) >= 0; cell++) {
			Camera camera = cameras.get(mPlayWindow.getWinIndex(cell));
			Channel channel = camera instanceof DirectBaseCamera ? cameraToChannel((DirectBaseCamera) camera) : null;
			if (channel != null) {
				ids.add(channel.getId());
			}
		}
		if (cell <= 1 || (layoutOnly && ids.isEmpty())) {
			return;
		}
		MemoryChannelManager.instance().saveMemoryChannel(ids);
	}

	/** Leaving the screen: the layout is kept (unless every window is empty) and all windows close. */
	public void saveAndcloseAll() {
		stopSnapShoting();
		saveAllPlayer(true);
		closeAllWindows();
	}

	/** The manager is done: no more logins, listeners or pictures. */
	public void unInit() {
		LoginModule.instance().detachLoginStateChangeListener(this);
		stopSnapShoting();
		mExecutor.shutdownNow();
		if (mPlayWindow != null) {
			mPlayWindow.setPlayerEventListener(null);
		}
		mCallBack = null;
	}

	/** The device's connection was lost: its windows stop and say so (tap to open them again). */
	public void disconnect(final int deviceId, Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (Map.Entry<Integer, Camera> entry : mPlayWindow.getAllCameras().entrySet()) {
					int win = entry.getKey();
					Device device = deviceOf((DirectBaseCamera) entry.getValue());
					if (device == null || device.getId() != deviceId) {
						continue;
					}
					if (mIsPlayback && mPlaybackIndex == win) {
						stopPlaybackAndStartPreView(win, false);
					}
					stopRecord(win, recordButton(win));
					mPlayWindow.stop(win);
					if (mCallBack != null) {
						Bundle bundle = new Bundle();
						bundle.putInt("num", win);
						bundle.putString("textName", windowName(win));
						mCallBack.onError(ERROR_CONNECT_FAILED, bundle);
					}
				}
			}
		});
	}

	// ---- what the windows show ----

	/** Shows mode in the window with text, or with the window's name when text is null. */
	public void setIconMode(PlayWindowControl.WIN_STATES mode, int winIndex, String text) {
		PlayWindowControl control = getPreviewWinCell(winIndex);
		if (control != null) {
			control.setState(mode, text != null ? text : windowName(getRealIndex(winIndex)));
		}
	}

	/** The window failed with text; a tap opens it again. */
	public void playFaild(int winIndex, String text) {
		PlayWindowControl control = getPreviewWinCell(winIndex);
		if (control != null) {
			control.setState(PlayWindowControl.WIN_STATES.REFRESH, text);
		}
	}

	/** The window shows its picture; an empty text keeps the name shown. */
	public void playSuccess(int winIndex, String text) {
		PlayWindowControl control = getPreviewWinCell(winIndex);
		if (control != null) {
			control.setState(PlayWindowControl.WIN_STATES.PLAYING, text == null || text.length() == 0 ? null : text);
		}
	}

	/** Stops the window's stream and shows text; a tap opens it again. */
	public void stopWindow(int winIndex, String text) {
		mPlayWindow.stop(getRealIndex(winIndex));
		playFaild(winIndex, text);
	}

	public void showOpenWindow(int winIndex) {
		PlayWindowControl control = getPreviewWinCell(winIndex);
		if (control != null && !mOpening.contains(getRealIndex(winIndex))) {
			control.setState(PlayWindowControl.WIN_STATES.OPEN, null);
		}
	}

	public void showPlayingWindow(int winIndex) {
		setIconMode(PlayWindowControl.WIN_STATES.PLAYING, winIndex, null);
	}

	/** The window failed or stopped: its last text stays, a tap opens it again. */
	public void showRefreshingWindow(int winIndex) {
		PlayWindowControl control = getPreviewWinCell(winIndex);
		if (control != null) {
			control.setState(PlayWindowControl.WIN_STATES.REFRESH, null);
		}
	}

	public void showWaitingWindow(int winIndex) {
		setIconMode(PlayWindowControl.WIN_STATES.WAITING, winIndex, null);
	}

	// ---- pictures and recordings ----

	/** 0 when external storage can take a file, else the string saying why not. */
	private static int checkStorage() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return R.string.player_no_sdcard;
		}
		return UIUtility.checkSDCard() ? 0 : R.string.player_sdcard_full;
	}

	/** "device_01_20240131120000123[_n].ext" for channel 1 of "device" (number n of a burst). */
	private static String fileName(Device device, DirectBaseCamera camera, int number, String extension) {
		String name = device == null ? "channel" : device.getDeviceName().replaceAll("[^A-Za-z0-9-]", "_");
		return String.format(Locale.US, "%s_%02d_%s%s%s", name, camera.getChannel() + 1,
				new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()),
				number > 0 ? "_" + number : "", extension);
	}

	/**
	 * Takes a picture of the window into snapshot/ (plus the key path) on external storage:
	 * captureMode 0 one, 1 three half a second apart. Each plays the capture sound and is reported
	 * through onSnapResult.
	 */
	public void capture(int captureMode, int winIndex) {
		stopSnapShoting();
		final int win = getRealIndex(winIndex);
		final int count = captureMode == 1 ? CAPTURE_BURST : 1;
		for (int i = 1; i < count; i++) {
			final int number = i + 1;
			Runnable r = new Runnable() {
				@Override
				public void run() {
					mSnapShots.remove(this);
					snapShot(win, number);
				}
			};
			mSnapShots.add(r);
			mHandler.postDelayed(r, i * CAPTURE_INTERVAL);
		}
		snapShot(win, count > 1 ? 1 : 0);
	}

	private void snapShot(int win, int number) {
		int error = checkStorage();
		DirectBaseCamera camera = cameraOf(win);
		if (error == 0 && (camera == null || !mPlayWindow.isStreamPlayed(win))) {
			error = R.string.player_capture_failed;
		}
		if (error == 0) {
			String path = SDCardUtil.getSDCardPath() + "/snapshot/" + mKeyPath
					+ fileName(deviceOf(camera), camera, number, ".jpg");
			if (mPlayWindow.snapShot(win, path)) {
				if (mMusicTool != null) {
					mMusicTool.Play(0);
				}
			} else {
				error = R.string.player_capture_failed;
			}
		}
		if (error != 0) {
			stopSnapShoting();
		}
		if (mCallBack != null) {
			mCallBack.onSnapResult(error == 0, error);
		}
	}

	/** Drops the pictures of a burst not taken yet. */
	public void stopSnapShoting() {
		for (Runnable r : mSnapShots) {
			mHandler.removeCallbacks(r);
		}
		mSnapShots.clear();
	}

	/**
	 * Records the window's stream into a new file in dirPath, flashing toolbar button button of
	 * the window meanwhile; reported through onRecordResult.
	 */
	public void startRecord(int winIndex, String dirPath, int button) {
		int win = getRealIndex(winIndex);
		int error = checkStorage();
		DirectBaseCamera camera = cameraOf(win);
		if (error == 0 && (camera == null || !mPlayWindow.isStreamPlayed(win))) {
			error = R.string.player_record_failed;
		}
		if (error == 0) {
			String path = dirPath + (dirPath.endsWith("/") ? "" : "/") + fileName(deviceOf(camera), camera, 0, ".dav");
			if (mPlayWindow.startRecord(win, path)) {
				mRecordButtons.put(win, button);
				mPlayWindow.startToolbarBtnFlash(win, button, IWindowComponent.FlashMode.Normal);
			} else {
				error = R.string.player_record_failed;
			}
		}
		if (mCallBack != null) {
			mCallBack.onRecordResult(win, error == 0, error);
		}
	}

	/** Ends the window's recording (onRecordStop reports it) and its button's flashing. */
	public void stopRecord(int winIndex, int button) {
		int win = getRealIndex(winIndex);
		if (mPlayWindow.isRecording(win)) {
			mPlayWindow.stopToolbarBtnFlash(win, button, IWindowComponent.FlashMode.Normal);
			mPlayWindow.stopRecord(win);
		}
	}

	/** Whether any window records. */
	public boolean isRecording() {
		for (int win : mPlayWindow.getAllCameras().keySet()) {
			if (mPlayWindow.isRecording(win)) {
				return true;
			}
		}
		return false;
	}

	private int recordButton(int win) {
		Integer button = mRecordButtons.get(win);
		return button == null ? 2 : button;
	}

	// ---- sound ----

	/** The sound follows the selection: while it is on, window winIndex's sound is played. */
	public void openAudio(int winIndex) {
		int win = getRealIndex(winIndex);
		if (!mIsAudioOn) {
			return;
		}
		if (mAudioWindow != win && mAudioWindow >= 0) {
			mPlayWindow.closeAudio(mAudioWindow);
		}
		mPlayWindow.openAudio(win);
		mAudioWindow = win;
	}

	/** Switches the sound off, or on for window winIndex when it plays; onAudioChange tells. */
	public void switchAudio(int winIndex) {
		int win = getRealIndex(winIndex);
		if (mIsAudioOn) {
			stopAudio();
		} else if (mPlayWindow.openAudio(win)) {
			mIsAudioOn = true;
			mAudioWindow = win;
			if (mCallBack != null) {
				mCallBack.onAudioChange(true);
			}
		}
	}

	public void stopAudio() {
		if (!mIsAudioOn) {
			return;
		}
		mIsAudioOn = false;
		if (mAudioWindow >= 0) {
			mPlayWindow.closeAudio(mAudioWindow);
		}
		mAudioWindow = -1;
		if (mCallBack != null) {
			mCallBack.onAudioChange(false);
		}
	}

	// ---- playback of the last seconds ----

	public boolean isPlayback() {
		return mIsPlayback;
	}

	public int getPlaybackIndex() {
		return mPlaybackIndex;
	}

	public void setPlaybackIndex(int winIndex) {
		mPlaybackIndex = getRealIndex(winIndex);
	}

	/**
	 * The playback button: plays back the last seconds of the selected window (after asking the
	 * device for a recording of them), or, during a playback, returns to the live picture.
	 */
	public void onRealTimeClick(int seconds) {
		if (mIsPlayback) {
			stopPlaybackAndStartPreView(mPlaybackIndex, true);
			return;
		}
		final int win = mPlayWindow.getSelectedWindowIndex();
		final DirectBaseCamera live = cameraOf(win);
		final Device device = deviceOf(live);
		if (device == null || !mPlayWindow.isStreamPlayed(win)) {
			return;
		}
		final long end = System.currentTimeMillis();
		final long start = end - seconds * 1000L;
		final DirectPBCamera playback = new DirectPBCamera(live.getLoginParam(), live.getChannel(),
				device.getPlaybackType() == 2 ? 2 : 1, new Time(start), new Time(end));
		mIsPlayback = true;
		mPlaybackIndex = win;
		execute(new Runnable() {
			@Override
			public void run() {
				LoginHandle handle = login(device);
				int error = handle.errorCode != 0 ? handle.errorCode : INetSDK.NET_INVALID_HANDLE;
				if (handle.handle != 0) {
					Integer count = new Integer(0);
					if (!INetSDK.QueryRecordFile(handle.handle, live.getChannel(), start, end, count, 5000)) {
						error = INetSDK.GetLastError();
					} else {
						error = count.intValue() > 0 ? 0 : INetSDK.NET_NO_RECORD_FOUND;
					}
					playback.setLoginHandle(handle.handle);
				}
				final int result = error;
				post(new Runnable() {
					@Override
					public void run() {
						if (!mIsPlayback || mPlaybackIndex != win || mPlayWindow.getCamera(win) != live) {
							return;
						}
						// A failed query is reported as the playback player's result, whose
						// failure path shows the error and returns the window to live preview.
						if (result != 0) {
							if (mCallBack != null) {
								mCallBack.onQueryReordFaild(result, win);
								mCallBack.onPlayerResult(win + PLAYBACK_OFFSET, result, 0);
							}
							return;
						}
						mPlayWindow.stop(win);
						mPlayWindow.addBrotherCamera(win, PLAYBACK_OFFSET, playback);
						mPlayWindow.switchPlayer(win, true);
						mPlayWindow.playAsync(win);
					}
				});
			}
		});
	}

	/**
	 * Ends the playback of the window: its playback stream closes, the window shows its live
	 * camera again and, with startPreview, plays it. onClearTimeBar and onChangeMenuState tell.
	 */
	public void stopPlaybackAndStartPreView(int winIndex, boolean startPreview) {
		int win = getRealIndex(winIndex);
		if (!mIsPlayback || win != mPlaybackIndex) {
			return;
		}
		mIsPlayback = false;
		mPlaybackIndex = -1;
		if (mPlayWindow.getCamera(win) instanceof DirectPBCamera) {
			mPlayWindow.stop(win);
		}
		mPlayWindow.switchPlayer(win, false);
		PlayWindowControl control = getPreviewWinCell(win);
		if (control != null) {
			control.setPlayBack(false);
		}
		if (startPreview && mPlayWindow.getCamera(win) != null) {
			mPlayWindow.playAsync(win);
		}
		if (mCallBack != null) {
			mCallBack.onClearTimeBar(win);
			mCallBack.onChangeMenuState(false, win);
		}
	}

	// ---- PTZ, rights, doors ----

	/** A PTZ step on the window's camera: the command starts and stops (go to preset: one call). */
	public void onPTZControl(int winIndex, int command, byte param1, byte param2) {
		onPTZControl(winIndex, command, param1, param2, false);
		if (command != PTZ_GOTO_PRESET) {
			onPTZControl(winIndex, command, param1, param2, true);
		}
	}

	/** Starts (stop false) or stops a PTZ command on the window's camera, in order, on the worker. */
	public void onPTZControl(int winIndex, final int command, final byte param1, final byte param2,
			final boolean stop) {
		final DirectBaseCamera camera = cameraOf(getRealIndex(winIndex));
		final Device device = deviceOf(camera);
		if (device == null) {
			return;
		}
		execute(new Runnable() {
			@Override
			public void run() {
				LoginHandle handle = login(device);
				if (handle.handle != 0) {
					INetSDK.PTZControlEx(handle.handle, camera.getChannel(), command, param1 & 0xFF, param2 & 0xFF, 0,
							stop);
				}
			}
		});
	}

	/**
	 * Whether the user may steer the selected window's camera: 0 yes, 4 no right, 5 the device
	 * could not be asked (INetSDK.GetLastError says why). Blocks: not on the main thread.
	 */
	public int hasPTZPermission() {
		Device device = getDevcieByCurWindow();
		if (device == null) {
			return PTZ_ERROR;
		}
		LoginHandle handle = LoginModule.instance().getLoginHandle(device);
		if (handle.handle == 0) {
			return PTZ_ERROR;
		}
		IN_QueryRights in = new IN_QueryRights();
		in.right = "PTZ";
		in.nUserName = device.getUserName();
		OUT_QueryRights out = new OUT_QueryRights();
		if (CommonConfigServer.instance().queryRights(handle.handle, in, out)) {
			return PTZ_ALLOWED;
		}
		return out.nErrorCode == CommonConfigServer.QUERY_RIGHT_ERROR ? PTZ_ERROR : PTZ_NO_RIGHT;
	}

	/**
	 * Opens door door of the device (a door station), or of the door camera on its channel.
	 * Returns 0 when it opened, else the error. Blocks: not on the main thread.
	 */
	public int unLock(Device device, String channel, int door) {
		LoginHandle handle = LoginModule.instance().getLoginHandle(device);
		if (handle.handle == 0) {
			return handle.errorCode != 0 ? handle.errorCode : INetSDK.NET_ERROR;
		}
		int channelNum = channel == null ? -1 : Integer.parseInt(channel);
		return INetSDK.OpenDoor(handle.handle, channelNum, door) ? 0 : INetSDK.GetLastError();
	}

	// ---- the play window's players (IPlayerEventListener) ----

	@Override
	public void onStreamStartRequest(int index) {
		if (mCallBack != null) {
			mCallBack.onStreamStartRequest(index);
		}
	}

	/**
	 * A stream whose login had ended is opened once more on a fresh login; a live view the user
	 * may not watch is reported through onError; the rest goes to the screen.
	 */
	@Override
	public void onPlayerResult(int index, int result, int streamMode) {
		final int win = getRealIndex(index);
		if (result == INetSDK.NET_INVALID_HANDLE && streamMode == 0 && mRelogin.add(win)) {
			relogin(index);
			return;
		}
		mRelogin.remove(win);
		if (mCallBack == null) {
			return;
		}
		if (result == INetSDK.NET_NO_RIGHT && index < PLAYBACK_OFFSET) {
			Bundle bundle = new Bundle();
			bundle.putInt("num", win);
			bundle.putString("textName", windowName(win));
			mCallBack.onError(ERROR_NO_PERMISSION, bundle);
			return;
		}
		mCallBack.onPlayerResult(index, result, streamMode);
	}

	private void relogin(final int index) {
		final int win = getRealIndex(index);
		final DirectBaseCamera camera = cameraOf(win);
		final Device device = deviceOf(camera);
		execute(new Runnable() {
			@Override
			public void run() {
				final LoginHandle handle = device == null ? new LoginHandle() : login(device);
				post(new Runnable() {
					@Override
					public void run() {
						if (mPlayWindow.getCamera(win) != camera || camera == null) {
							mRelogin.remove(win);
							return;
						}
						if (handle.handle != 0) {
							camera.setLoginHandle(handle.handle);
							mPlayWindow.playAsync(win);
						} else {
							onPlayerResult(index, handle.errorCode != 0 ? handle.errorCode : INetSDK.NET_ERROR, 0);
						}
					}
				});
			}
		});
	}

	@Override
	public void onStreamPlayed(int index) {
		if (mCallBack != null) {
			mCallBack.onStreamPlayed(index);
		}
	}

	@Override
	public void onPlayStatusChanged(int index, int status) {
		if (mCallBack != null) {
			mCallBack.onPlayStatusChanged(index, status);
		}
	}

	@Override
	public void onPlaySpeedChanged(int index, float speed) {
		if (mCallBack != null) {
			mCallBack.onPlaySpeedChanged(index, speed);
		}
	}

	@Override
	public void onPlayerTime(int index, Time time) {
		if (mCallBack != null) {
			mCallBack.onPlayerTime(index, time);
		}
	}

	/** The window's record button stops flashing also when the play window ended the recording. */
	@Override
	public void onRecordStop(int index, int errorCode) {
		int win = getRealIndex(index);
		Integer button = mRecordButtons.remove(win);
		if (button != null) {
			mPlayWindow.stopToolbarBtnFlash(win, button, IWindowComponent.FlashMode.Normal);
		}
		if (mCallBack != null) {
			mCallBack.onRecordStop(index, errorCode);
		}
	}

	// ---- the play window's gestures (IWindowListener) ----

	@Override
	public void onSelectWinIndexChange(int curIndex, int preIndex) {
		if (mCallBack != null) {
			mCallBack.onSelectWinIndexChange(curIndex, preIndex);
		}
	}

	/**
	 * A tap on an empty window opens the channel list (once until the screen resumes); a tap on a
	 * failed or stopped window opens its stream again.
	 */
	@Override
	public void onWindowSelected(int winIndex) {
		if (mCallBack == null) {
			return;
		}
		mCallBack.onWindowSelected(winIndex);
		if (mPlayWindow.getCamera(winIndex) == null) {
			if (!mIsShowDevList && !mOpening.contains(winIndex)) {
				mIsShowDevList = true;
				mCallBack.onOpenDeviceList(winIndex);
			}
		} else if (!mPlayWindow.isStreamPlayed(winIndex) && getPreviewWinCell(winIndex) != null
				&& getPreviewWinCell(winIndex).getState() == PlayWindowControl.WIN_STATES.REFRESH) {
			mCallBack.onReflash(winIndex);
		}
	}

	@Override
	public boolean onWindowDBClick(int index, int state) {
		return mCallBack != null && mCallBack.onWindowDBClick(index, state);
	}

	@Override
	public boolean onWindowLongPressBegin(int index, IWindowListener.Direction dir) {
		return mCallBack != null && mCallBack.onWindowLongPressBegin(index, dir);
	}

	@Override
	public void onMoveWindowBegin(int index) {
		if (mCallBack != null) {
			mCallBack.onMoveWindowBegin(index);
		}
	}

	@Override
	public void onMovingWindow(int index, float x, float y) {
		if (mCallBack != null) {
			mCallBack.onMovingWindow(index, x, y);
		}
	}

	@Override
	public boolean onMoveWindowEnd(int index, float x, float y) {
		return mCallBack != null && mCallBack.onMoveWindowEnd(index, x, y);
	}

	@Override
	public void onSwapCell(int curIndex, int preIndex) {
		if (mCallBack != null) {
			mCallBack.onSwapCell(curIndex, preIndex);
		}
	}

	@Override
	public void onMaximineWindowSize(int pageCellNumber, int sizeFactor, int index) {
		if (mCallBack != null) {
			mCallBack.onMaximineWindowSize(pageCellNumber, sizeFactor, index);
		}
	}

	@Override
	public void onResumeWindowSize(int pageCellNumber, int sizeFactor, int index) {
		if (mCallBack != null) {
			mCallBack.onResumeWindowSize(pageCellNumber, sizeFactor, index);
		}
	}

	@Override
	public void onPageChange(int pageNumber, int sizeFactor, int index) {
		if (mCallBack != null) {
			mCallBack.onPageChange(pageNumber, sizeFactor, index);
		}
	}

	@Override
	public void onSplitNumber(int pageCellNumber, int sizeFactor, int type, int index) {
		if (mCallBack != null) {
			mCallBack.onSplitNumber(pageCellNumber, sizeFactor, type, index);
		}
	}

	@Override
	public void onSlippingBegin(IWindowListener.Direction dir) {
		if (mCallBack != null) {
			mCallBack.onSlippingBegin(dir);
		}
	}

	@Override
	public void onSlippingEnd(IWindowListener.Direction dir) {
		if (mCallBack != null) {
			mCallBack.onSlippingEnd(dir);
		}
	}

	@Override
	public void onPTZZoomBegin(int winIndex) {
		if (mCallBack != null) {
			mCallBack.onPTZZoomBegin(winIndex);
		}
	}

	@Override
	public void onPTZZoomEnd(int winIndex, IWindowListener.ZoomType zoom) {
		if (mCallBack != null) {
			mCallBack.onPTZZoomEnd(winIndex, zoom);
		}
	}

	// ---- device logins (ILoginStateChangeListener) ----

	/** Nothing to do: the windows' streams outlive the login they were opened on. */
	@Override
	public void onBeforeLogout(String loginId) {
	}

	@Override
	public void onDisconnect(final String loginId, final int requestID, final String errorCode) {
		post(new Runnable() {
			@Override
			public void run() {
				if (mCallBack != null) {
					mCallBack.onDisConnect(errorCode, requestID, Integer.parseInt(loginId));
				}
			}
		});
	}
}
