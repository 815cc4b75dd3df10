/*
 * Runs the live video preview screen. It builds portrait and landscape menus over a multi-cell
 * PlayWindow and turns taps and gestures into calls on a LivePreviewManager. It then takes that
 * manager's window, player, talk and color callbacks back through the PreviewCallback and module
 * interfaces. Callbacks that can arrive off the UI thread are either wrapped in runOnUiThread or
 * posted as Messages to mHandler, whose switch in initData updates the cells. Mode flags such as
 * mIsCloudMode, mIsFishMode, mIsTalking and mCurrentMenuView are shared by the click handlers, the
 * lifecycle methods and the callbacks. onCreate must run initData before doPlayEvent, because the
 * argument handling uses mPreviewManager and posts tasks to mHandler, and those tasks touch views
 * that onCreateView builds afterwards.
 */
package com.mm.android.direct.preview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.company.NetSDK.CB_fVTPCallStateCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_VTP_CALL_STATE_INFO;
import com.mm.Api.Camera;
import com.mm.Api.DirectBaseCamera;
import com.mm.Api.DirectPBCamera;
import com.mm.Api.Time;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.box.PartDetailActivity;
import com.mm.android.direct.alarm.box.PartEditFragment;
import com.mm.android.direct.color.Color_module;
import com.mm.android.direct.gdmssphone.AppDefine;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.MusicTool;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.playcontrol.CustomPolicy;
import com.mm.android.direct.playcontrol.PlayWindowControl;
import com.mm.android.direct.push.DevicePushActivity;
import com.mm.android.direct.push.PushHelper;
import com.mm.android.direct.remoteconfig.alarmout.AlarmPopWindow;
import com.mm.android.direct.remoteconfig.flashlight.FlashPopWindow;
import com.mm.android.direct.utility.BitmapUtils;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.FreamSettingView;
import com.mm.android.direct.widget.pageTips.PageTips;
import com.mm.android.direct.widget.scrollview.CustomHorizontalScrollView;
import com.mm.android.direct.widget.wheel.PTZWheel;
import com.mm.buss.color.ColorModule;
import com.mm.buss.login.LoginModule;
import com.mm.buss.talk.TalkModule;
import com.mm.buss.talk.TalkOutParam;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.Group;
import com.mm.db.GroupManager;
import com.mm.db.MemoryChannel;
import com.mm.db.MemoryChannelManager;
import com.mm.db.PushManager;
import com.mm.logic.R;
import com.mm.logic.utility.StringUtility;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;
import com.mm.uc.IWindowComponent;
import com.mm.uc.IWindowListener;
import com.mm.uc.PlayWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The fragment is its own listener for the color, talk, exit, VTO call-state and favorite-group
 * modules and for every click in its menus. It also hands itself to LivePreviewManager as the
 * PreviewCallback in initData, so window and player events come back to the methods below.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LivePreviewFragment extends BaseFragment implements
		ColorModule.ColorCallBack, TalkModule.TalkCallBack, CCTVMainActivity.OnExitListener, CB_fVTPCallStateCallBack,
		FavoriteListAdapter.PlayGroupCallBack, OnClickListener, PreviewCallback {

	public static final String TAG = "LivePreviewFragment";

	/**
	 * Set in onCreate and cleared in onDestroy and onExit, so this static holds the fragment that
	 * is live at the moment, or null when no preview screen exists.
	 */
	public static LivePreviewFragment instance = null;

	private LivePreviewManager mPreviewManager = null;

	/**
	 * Keys for ShowColorControlListener and ColorClickListener, which pick the plus/minus
	 * drawables and the color field to change. COLOR_RESET is used only by the reset button, which
	 * restores the module's values without the getProgress step.
	 */
	private static final int COLOR_BRIGHTNESS = 4;
	private static final int COLOR_CONTRAST = 5;
	private static final int COLOR_CHROMA = 6;
	private static final int COLOR_SATURATION = 7;
	private static final int COLOR_RESET = 8;

	/**
	 * Keys in the "preview_guide" preferences. setGuideListener stores false for each one as the
	 * user taps through the three gesture guide pages, and onFishEyeClick shows the first page
	 * only while the first key is still true (its default).
	 */
	private static final String IS_FIRST_PTZ_GUESTURE1 = "first_ptz_guesture1";
	private static final String IS_FIRST_PTZ_GUESTURE2 = "first_ptz_guesture2";
	private static final String IS_FIRST_PTZ_GUESTURE3 = "first_ptz_guesture3";

	/**
	 * Selectors for ShowCloudControlListener: zoom maps to the command pair 4/5, focus to 6/7 and
	 * aperture to 8/9, sent through CloudClickListener on press and release.
	 */
	private static final int PTZ_ZOOM = 1;
	private static final int PTZ_FOCUS = 2;
	private static final int PTZ_APERTURE = 3;

	/**
	 * what-codes for mHandler that are posted from this class. They sit apart from the numeric
	 * codes 102, 103, 105, 106 and 107 that the same handler also switches on.
	 */
	private static final int STREAM_PLAYED = 1001;
	private static final int PLAYBACK_SUCCUSS = 1002;
	private static final int PLAYBACK_FAIL = 1003;

	/**
	 * MAX_WIN_COUNT is the number of cells the PlayWindow is initialized with in the normal case.
	 * It is also the loop bound in onCloseAll and setSplitMode, so every cell index from 0 to 15
	 * is visited.
	 */
	public static final int DEFAULT_WIN_COUNT = 4;
	public static final int MAX_WIN_COUNT = 16;
	/**
	 * Static, so the chosen split count outlives one fragment instance inside the process.
	 * setSplitMode and onHorWindowModeClick write it, and initPlayView reads it as the starting
	 * split.
	 */
	private static int mWindowNum = DEFAULT_WIN_COUNT;

	private RelativeLayout mTitleLayout;

	private ImageView mRightButton;

	private RelativeLayout mPlayWindowParent;
	private PlayWindow mPlayWindow;

	private RelativeLayout mFunctionLayout;
	private RelativeLayout mHeightScreenMenu;
	private LinearLayout mWidthMenu;
	private ImageView mMenuSnap;
	private ImageView mMenuPlayback; // 实时预览
	private ImageView mMenuCloud;
	private ImageView mMenuHorCloud;
	private ImageView mMenuStream;
	private ImageView mMenuColor;
	private ImageView mMenuAlarm;
	private ImageView mMenuHorAlarm;
	private ImageView mMenuFishEye;
	private ImageView mMenuHorFishEye;
	private ImageView mMenuSound;
	private ImageView mMenuHorSound;
	private ImageView mMenuTalk;
	private ImageView mMenuHorTalk;
	private ImageView mMenuRecord;
	private ImageView mMenuHorRecord;
	private ImageView mMenuHorFavorite;
	private ImageView mMenuSplit;

	private ImageView mMenuSplit4;

	private ImageView mMenuSplit9;

	private ImageView mMenuSplit16;

	private ImageView mHomeFavorit;

	private RelativeLayout mWidthScreenLayout;
	private RelativeLayout mWidthScreenMenu;
	private ImageView mMenuHorWindowMode;
	private ImageView mHomeWindow4;
	private ImageView mHomeWindow9;
	private ImageView mHomeWindow16;
	private ImageView mMemorySwitch;

	// 颜色调整控件

	private ImageView mColorBri;
	private ImageView mColorCon;
	private ImageView mColorSat;
	private ImageView mColorHue;
	private View mColorControlView;

	private View guidePtzGesture1;
	private View guidePtzGesture2;
	private View guidePtzGesture3;

	private PageTips mPageTips;
	// 颜色调整

	private Color_module[] mColors = new Color_module[256];
	private Handler mHandler;
	private String mPushMsg = null;
	/**
	 * Filled from the fragment arguments in doPlayEvent, checkPush and checkAlarmBoxPush. They
	 * decide the single-cell layout, the hidden title and the disabled menus for push and
	 * alarm-box launches.
	 */
	private boolean mIsPushEvent = false, mIsAlarmBoxPushEvent = false,
			mIsAlarmBox = false;
	private boolean mIsPortrait = true;

	/**
	 * Guards the one stream-type retry in onPlayerResult. It is set when the retry starts, and
	 * PLAYBACK_SUCCUSS and PLAYBACK_FAIL in mHandler clear it, so a second failure with the same
	 * code goes on to the failure path.
	 */
	private boolean mIsSecPlaybackReq = false;
	
	
	private Animation mHideHorMenuAnimation;
	private Animation mShowHorMenuAnimation;

	private int mControlViewWidrh;


	private boolean mIsTalking = false;
	private boolean mIsOpenDialog = false;
	private boolean mIsOpenAudio = false;
	/**
	 * Loop condition of HideHorMenuThread. startHideHorMenu sets it, and stopHideHorMenu and
	 * onDestroy clear it, which lets the thread end after its current one-second sleep.
	 */
	private boolean mbHideHorMenu = false;
	private boolean mIsCloudMode = false;
	private boolean mIsFishMode = false;
	/**
	 * True when the layout already showed a single cell on entering cloud or fish-eye mode.
	 * exitCloudMode and exitFishEyeMode then skip resumeWindow, so a user-chosen single-cell view
	 * is not shrunk back.
	 */
	private boolean mIsMaxWhenPTZ = false;
	/**
	 * Set just before every programmatic maximize or resume. The next onSelectWinIndexChange
	 * clears it and returns early, so the selection change caused by the resize does not toggle
	 * the landscape menu or reset the panels.
	 */
	private boolean mIsBecomeMaxOrMin = false;

	/**
	 * Lets onStart skip the page replay on the first start, when nothing has been stopped yet.
	 * Later starts replay the page that onStop stopped.
	 */
	private boolean mIsFirst = true;
	private boolean mIsDestroy = false;

	private View mContralView;

	private List<Group> mGroupList = new ArrayList<Group>();

	private FavoriteListAdapter mFavAdapter;
	private int mCurrentIndex = 0;
	private int mCaptureMode = 0;
	private int mPTZStep = 5;

	private int mPrePlaybackTime = 30;

	/**
	 * Window index of the window-bound talk, or -1 when no talk is running or the talk was started
	 * for a whole device (index -1 in the talk parameters). mTalkDeviceId follows the same rule
	 * and is matched in onDisConnect.
	 */
	private int mTalkIndex = -1;
	private int mTalkDeviceId = -1;

	private Thread mHideMenuThread;
	/**
	 * Seconds counted by HideHorMenuThread since the last reset. resetHideHorMenu,
	 * startHideHorMenu and stopHideHorMenu put it back to 0, which restarts the five-second
	 * countdown to hiding the landscape menu.
	 */
	private int mShowSecond = 0;
	private Activity mActivity;
	private View mRootView;
	private PopupWindow mPopSplitView;
	private PopupWindow mPTZView;

	private RelativeLayout mParentFunctionLayout;
	private View mMenuSecondHome;
	private View mMenuSecondCloud;
	private View mMenuSecondColor;
	private View mMenuSecondStream;
	private View mMenuSecondFlashlight;
	private PopupWindow mMenuSecondFavorite;
	private PopupWindow mStreamSettingView;
	private PopupWindow mDeleteWindow;
	private FlashPopWindow mFlashPopWindow;
	private AlarmPopWindow mAlarmPopwindow;
	private LinearLayout mHorCloudFunctionyout;
	private LinearLayout mStreamHD;
	private LinearLayout mStreamSD;
	private ImageView mCurrentMenuView;
	/**
	 * Cached right edge used by the scroll arrows. A value of 0 means it was not measured yet, and
	 * getHorScrollWith then measures it once and keeps it.
	 */
	private int mScrollRightEdg = 0;

	private static final int BASECOUNT = 1000;

	private boolean mIsVTOPushEvent = false;
	private String mTarget = null;
	private String mCallID = null;
	private SharedPreferences mGuidConfig;
	private SharedPreferences.Editor mGuidEditor;
	
	private boolean mOnWindowDBClick = false;  //防止双击过程中多次调用onPageChanage,该标志位能保证双击只调用了一次

	/**
	 * Read from the arguments in checkPush. When true, onStop leaves playback and the current page
	 * running instead of stopping them.
	 */
	private boolean isFromNotification = false;

	/**
	 * States passed to enableMenuByMode. This class passes PUSH_WINDOW from onCreateView when it
	 * is opened for a push or an alarm box.
	 */
	private enum MenuMode {
		NORMAL, PLAYBACK_WINDOW, PLAYBACK_OTHER_WINDOW, PUSH_WINDOW
	}

	/**
	 * getShowWindowCount turns these into cell counts: CLOUDMODE and ONE give 1, Four 4, Nine 9,
	 * SixTeen 16, and NONE falls to the default of 0.
	 */
	public enum WindowMode {
		CLOUDMODE, ONE, Four, Nine, SixTeen, NONE
	}

	/**
	 * Left empty; the fragment's messages are handled by the Handler built in initData, which the
	 * manager and the scroll view are also given.
	 */
	@Override
	public void handleMessage(final Message msg) {

	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must come before doPlayEvent, because doPlayEvent and the check methods it
		// calls use mPreviewManager and post Runnables to mHandler. Those Runnables run after
		// onCreateView has built the views they touch.
		instance = this;
		initData();
		doPlayEvent();
		this.setRequestedOrientation(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Static flag on PlayWindow, reset each time this view is built so the preview runs with
		// that mode off.
		PlayWindow.isDoorMode = false;
		LogHelper.d(TAG, this.toString() + ":onCreateView", null);
		mRootView = inflater.inflate(R.layout.preview32, container, false);
		initViewElement(mRootView);
		// Push and alarm-box launches show one fixed channel, so the split, memory, favorite and
		// playback controls are disabled before the user can reach them.
		if (mIsPushEvent || mIsAlarmBoxPushEvent || mIsAlarmBox) {
			enableMenuByMode(MenuMode.PUSH_WINDOW);
		}
		ColorModule.instance().setCallback(this);
		TalkModule.instance().setCallback(this);
		
		// Orientation comes from the display size rather than the configuration. For example, a
		// 1920x1080 display reports landscape and sets mIsPortrait false before the layout is
		// applied.
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		if (screenWidth > screenHeight) {
			mIsPortrait = false;
		} else {
			mIsPortrait = true;
		}
		
		// initViewElement already applied setConfiguration. In landscape the layout and the page
		// tips are applied again once all views exist, so the full-screen flags and the tips
		// position match the wide layout.
		if (!mIsPortrait) {
			setConfiguration();  //初始化一些控件的位置设置
			setPageTips();  // 设置pagetips的位置和样式
		}
		
		// An alarm box passes one channel id in "channel_id", which is opened in the current
		// window right after the views exist.
		if (mIsAlarmBox) {
			Bundle argBundle = this.getArguments();
			int channelId = argBundle.getInt("channel_id");
			mPreviewManager.playChannel(mCurrentIndex, channelId);
		}
		
		
		// Restores the remembered channel set only for a normal launch. Push events and a fast
		// preview open their own channels. The Runnable is called directly, so it runs at once on
		// this thread and fills mulitOpenChannel before onMemorySwitchClick starts the channels,
		// which lets failed opens be retried in onPlayerResult.
		if(mMemorySwitch.isEnabled() && !mIsPushEvent && !mIsAlarmBoxPushEvent && !fastPreview){
			new Runnable(){
				@Override
				public void run() {
					MemoryChannel memoryChannel = MemoryChannelManager.instance().getMemoryChannel();
					if(memoryChannel != null){
						List<Integer> gIds = memoryChannel.getChannelIds();
						mulitOpenChannel.clear();
						for(int id : gIds){
							mulitOpenChannel.add(new MultiChannelObj(id));
						}
					}
				}
				
			}.run();
			mPreviewManager.onMemorySwitchClick();
		}
		
		return mRootView;
	}

	/**
	 * Handles three returns: the device list (single or multiple channels), request code 5 from
	 * the add-to-group dialog, and the talk device list. mIsOpenDialog is cleared first, so those
	 * dialogs can be opened again whatever the result.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		LogHelper.d(TAG, toString() + "onActivityResult", null);
		mIsOpenDialog = false;
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == AppDefine.IntentCode.OPEN_DEVICE_LIST && resultCode != Activity.RESULT_CANCELED) {

			// RESULT_OK means one channel. openWindowsByChannels(1) picks the four-cell split,
			// since any count up to 4 does, and the channel goes into the selected cell.
			if (resultCode == Activity.RESULT_OK) {
				// 单通道播放
				openWindowsByChannels(1);

				int channelId = data.getIntExtra("channelId", -1);
				mPreviewManager.playChannel(mPlayWindow.getSelectedWindowIndex(), channelId);

			} else if (resultCode == 1) {
				// 多通道播放
				ArrayList<Integer> channels = data
						.getIntegerArrayListExtra("gIds");
				// resultCode 1 carries several channel ids in "gIds". The split follows the count,
				// for example 6 ids give 9 cells. The retry list is rebuilt, any talk is stopped
				// and open panels are closed before playChannels starts them.
				int count = channels.size();
				openWindowsByChannels(count);
				mulitOpenChannel.clear();
				for (int channelId : channels) {
					mulitOpenChannel.add(new MultiChannelObj(channelId));
				}
				Log.i("on activity 多通道", mulitOpenChannel.toString());
				if (mIsTalking) {
					showProgressDialog(R.string.common_msg_wait, false);
					stopTalk(true);
				}
				if (mCurrentMenuView != null) {
					clearSecondPanel(true);
					showSecondHomePanel();
				}
				mPreviewManager.playChannels(channels);
			}
		} else if (requestCode == 5) {
			// Request code 5 is sent by onAddGroupClick. On success the adapter's list is refilled
			// from GroupManager so the favorite popup shows the new group.
			mIsOpenDialog = false;
			if (resultCode == Activity.RESULT_OK) {
				mGroupList.clear();
				mGroupList.addAll(GroupManager.instance().getAllGroups());
				mFavAdapter.notifyDataSetChanged();
				showToast(R.string.fav_channel_success);
			}

		} else if (requestCode == AppDefine.IntentCode.OPEN_TALK_LIST_REQUEST_CODE) {
			// Audio is stopped before talking. When a talk is already running, stopAndStartTalk
			// swaps the device; otherwise a new talk starts with index -1, which onStartTalkResult
			// treats as a talk bound to no window, so no toolbar button flashes.
			if (resultCode == Activity.RESULT_OK) {
				showProgressDialog(getString(R.string.common_msg_connecting),
						false);
				mPreviewManager.stopAudio();
				int deviceId = data.getIntExtra("talkId", -1);
				Device device = DeviceManager.instance().getDeviceByID(deviceId);
				if (mIsTalking) {
					TalkModule.instance().stopAndStartTalk(device, -1);
				} else {
					IN_StartTalkParam param = new IN_StartTalkParam();
					param.mCallStateCallBack = null;
					param.mIndex = -1;
					param.mLoginDevice = device;
					param.mTalkWithChannel = false;
					param.mIsVTO = false;
					param.mTargetID = null;
					TalkModule.instance().startTalk(param);
				}
			}
		}
	}

	/**
	 * Keeps the portrait icon and the landscape button showing the same audio state.
	 */
	@Override
	public void onAudioChange(final boolean open) {
		if (open) {
			mMenuSound.setImageResource(R.drawable.menu_first_soundon);
			mMenuHorSound.setSelected(true);
		} else {
			mMenuSound.setImageResource(R.drawable.menu_first_soundoff);
			mMenuHorSound.setSelected(false);
		}

	}

	/**
	 * Posted with a one-second delay on mHandler, so the talk is torn down and the toast shown on
	 * the UI thread after the failure.
	 */
	@Override
	public void onAutoTalkFalid(final long channel) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopTalk(false);
				showToast(R.string.preview_talk_failed);
			}
		}, 1000);
	}

	/**
	 * Runs on the UI thread and does nothing unless a talk is marked as running, so a stop
	 * reported after a manual stop does not show a second wait dialog.
	 */
	@Override
	public void onAutoTalkStop(final long channel) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mIsTalking) {
					showProgressDialog(R.string.common_msg_wait, false);
					stopTalk(false);
				}
			}
		});
	}

	@Override
	public void onChangeMenuState(final boolean isPlayBack, final int winIndex) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				changleMenuState(isPlayBack, winIndex);
				hindProgressDialog();
			}
		});
	}

	/**
	 * A split of 1 is shown by maximizing cell 0 rather than by setSplitMode. mIsBecomeMaxOrMin is
	 * set first so the selection change from maximizing is not treated as a tap.
	 */
	@Override
	public void onChangeSplit(final int split) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (split == 1) {
					mIsBecomeMaxOrMin = true;
					mPlayWindow.maximizeWindow(0);
				} else {
					setSplitMode(split);
				}
			}
		});
	}

	@Override
	public void onClearTimeBar(final int winIndex) {

	}

	@Override
	public void onClick(final View view) {

		// Taps that come too fast after the previous one are dropped. Every accepted tap restarts
		// the landscape menu's hide countdown before it is dispatched.
		if (!UIUtility.isFastDoubleClick()) {
			int id = view.getId();

			resetHideHorMenu();
			switch (id) {
			case R.id.menu_capture:
			case R.id.menu_hor_capture:
				mPreviewManager.capture(mCaptureMode, mPlayWindow.getSelectedWindowIndex());
				break;
			case R.id.menu_unlock:
				onUnlockClick();
				break;
			case R.id.add:
				onAddGroupClick();
				break;
			case R.id.home_four_windows:
				setSplitMode(4);
				break;
			case R.id.home_nine_windows:
				setSplitMode(9);
				break;
			case R.id.home_sixteen_windows:
				setSplitMode(16);
				break;
			case R.id.home_memory_switch:
				mPreviewManager.onMemorySwitchClick();
				break;
			case R.id.menu_hor_favorite:
			case R.id.home_favorite:
				onFavoriteClick();
				break;

			case R.id.menu_hor_record:
			case R.id.menu_record:
				onRecordClick();
				break;
			case R.id.menu_cloud:
				onPorCloudClick(view);
				break;
			case R.id.menu_sound:
			case R.id.menu_hor_sound:
				onAudioClick();
				break;
			case R.id.menu_talk:
			case R.id.menu_hor_talk:
				onTalkClick(view);
				break;
			case R.id.menu_playback:
				onRealTimeClick(view);
				break;
			case R.id.menu_stream:
				onStreamClick(view);
				break;
			case R.id.menu_alarm:
			case R.id.menu_hor_alarm:
				onAlarmOutClick(view);
				break;
			case R.id.menu_fisheye:
			case R.id.menu_hor_fisheye:
				onFishEyeClick(view);
				break;
			case R.id.menu_color:
				onColorClick(view);
				break;
			case R.id.menu_hor_window_mode:
				onHorWindowModeClick(view);
				break;
			case R.id.menu_hor_cloud:
				onHorCloudClick(view);
				break;
			case R.id.menu_hor_ptz_locate:
				onHorLocateClick();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onCloseAll() {
		// Stops recording in all 16 cells. The value 2 is the same record type that onRecordClick
		// starts with.
		for (int i = 0; i < MAX_WIN_COUNT; i++) {
			mPreviewManager.stopRecord(i, 2);
		}

		stopTalk(true);
		resetCurrentMenuView();

		exitCloudMode(true);
		exitFishEyeMode(true);
		mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
		mMenuHorTalk.setSelected(false);
		mMemorySwitch.setImageResource(R.drawable.livepreview_softkey_memoryopen_n);
		mPreviewManager.stopPlaybackAndStartPreView(mPreviewManager.getPlaybackIndex(), false);
		setPageTips();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {

		LogHelper.d("jhe", "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u8f6c\u951f\u65a4\u62f71", null);
		super.onConfigurationChanged(newConfig);
		LogHelper.d("jhe", "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u8f6c\u951f\u65a4\u62f72", null);
		// Drag state, the attached control view, cloud panels and all popups are torn down before
		// the new layout, since their positions were computed for the old orientation.
		mPlayWindow.resetDrag();
		removeControlView();
		clearCloudView();
		dismissAllPop();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mIsPortrait = false;
			if (UIUtility.getLeftMainMenuState(this)) {
				UIUtility.setLeftMainMenuState(this, false);
			}
			if (mPopSplitView != null && mPopSplitView.isShowing())
				mPopSplitView.dismiss();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mMenuStream.setSelected(false);
			mIsPortrait = true;
		}
		setConfiguration();
		if (mIsFishMode){
			mMenuHorFishEye.setSelected(true);
			mMenuFishEye.setSelected(true);
		}else{
			mMenuHorFishEye.setSelected(false);
			mMenuFishEye.setSelected(false);
		}
		
		// Cloud mode stays on across rotation. Portrait shows the second-level cloud panel and
		// marks it as the current menu. Landscape slides in the side cloud layout and stops the
		// auto-hide countdown, so the menu stays while PTZ controls are showing.
		if (mIsCloudMode) {
			mMenuHorCloud.setSelected(true);
			mMenuCloud.setSelected(true);
			if (mIsPortrait) {
				clearPreMenuIcon();
				mCurrentMenuView = (ImageView) mRootView.findViewById(R.id.menu_cloud);
				mMenuSecondCloud.setVisibility(View.VISIBLE);
				mMenuSecondCloud.startAnimation(mShowHorMenuAnimation);
			} else {
				Animation showMenuAnim = AnimationUtils.loadAnimation(mActivity, R.anim.menu_slide_right);
				stopHideHorMenu();
				mHorCloudFunctionyout.setVisibility(View.VISIBLE);
				mHorCloudFunctionyout.startAnimation(showMenuAnim);
			}
		} else {
			mCurrentMenuView = null;
			mMenuHorCloud.setSelected(false);
			mMenuCloud.setSelected(false);
		}

		mMenuColor.setSelected(false);

	}

	@Override
	public void onDestroy() {
		// Setting mIsDestroy first makes clearAllListeners skip the unregistration, and makes the
		// Runnables posted by checkPush and checkAlarmBoxPush do nothing if they run after this
		// point.
		mIsDestroy = true;
		mbHideHorMenu = false;
		dismissAllPop();
		LogHelper.d(TAG, this.toString() + ":onDestroy", null);
		super.setRequestedOrientation(false);
		clearAllListeners();
		mPreviewManager.stopAudio();
		mPreviewManager.saveAndcloseAll();
		mPreviewManager.unInit();
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		instance = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onDisConnect(final String message, final int msg, final int deviceId) {
		LogHelper.d(TAG, "\u951f\u622a\u7889\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u6096\u7334\u62f7\u749e\u9769\u62f7\u8bad\u951f\u65a4\u62f7\u64b8\u951f\ufffd" + message, null);

		// The teardown runs on the UI thread. A running talk is stopped only when it belongs to
		// the disconnected device, and the device is logged out after the manager has cleaned its
		// windows.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mCurrentMenuView != null) {
					clearPreMenuIcon();
					showSecondHomePanel();
				}
				dismissAllPop();
				if (mIsTalking && mTalkDeviceId == deviceId) {
					stopTalk(true);
				}
				mPreviewManager.disconnect(deviceId, mActivity);
				LoginModule.instance().logOut(deviceId);
			}
		});

	}

	@Override
	public void onError(final int code, final Bundle errorBundle) {
		postHandle(code, errorBundle);
	}

	/**
	 * Same teardown as onDestroy, but mIsDestroy stays false. clearAllListeners therefore
	 * unregisters the fragment from CCTVMainActivity, and super.onDestroy is not called here.
	 */
	@Override
	public void onExit() {
		LogHelper.d(TAG, "\u951f\u65a4\u62f7\u951f\u622a\u7877\u62f7\u951f\u527f\u7b79\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u6c10\u951f\u65a4\u62f7\u951f\u7ede\u51f3\u618b\u62f7\u951f\u65a4\u62f7\u548f\u951f\u65a4\u62f7\u951f\ufffd", null);
		clearAllListeners();
		mPreviewManager.stopAudio();
		mPreviewManager.saveAndcloseAll();
		mPreviewManager.unInit();
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		instance = null;
		System.gc();
	}

	/**
	 * Only a non-zero code shows an error toast. The message comes from ErrorHelper's fixed entry
	 * 20003, not from errorCode itself; onSetColorConfig does the same with 20004.
	 */
	@Override
	public void onGetColorConfig(final int errorCode) {
		hindProgressDialog();
		if (errorCode != 0) {
			showToast(ErrorHelper.getError(20003, mActivity));
		}
	}

	@Override
	public void onMaximineWindowSize(final int pageCellNumber, final int sizeFactor,
			final int index) {
		mPreviewManager.saveAllPlayer(true);
		setPageTips();
	}

	@Override
	public void onMoveWindowBegin(final int index) {
		// The delete strip is shown with a y offset of minus the play window's height, which puts
		// it over the top edge of the play window. Cloud, fish-eye and push modes do not offer it.
		if (!mIsCloudMode && !mIsFishMode && !mIsPushEvent && !mIsAlarmBoxPushEvent) {
			mDeleteWindow
					.showAsDropDown(mPlayWindow, 0, -mPlayWindow.getHeight());
		}
	}

	@Override
	public boolean onMoveWindowEnd(final int index, final float offsetX, final float offsetY) {
		LogHelper.d(TAG, "onMoveWindowEnd:" + index, null);
		boolean result = true;
		if (!getActivity().isFinishing()){
			// A drop on a highlighted strip closes the cell. The talk in that cell is stopped
			// first, the layout is saved, and playback in that cell reverts to preview. The result
			// is true, as it is when the activity is finishing.
			if (mDeleteWindow != null && mDeleteWindow.getContentView().isSelected()) {
	
				if (mTalkIndex == index) {
					stopTalk(true);
				}
	
				mPreviewManager.closeWindow(index, "");
				mPreviewManager.saveAllPlayer(false);
	
				dismissPopWindow(mDeleteWindow);
				if (mPreviewManager.isPlayback()
						&& mPreviewManager.getPlaybackIndex() == index) {
					mPreviewManager.stopPlaybackAndStartPreView(index, false);
				}
	
				if (mCurrentMenuView != null) {
					clearPreMenuIcon();
					showSecondHomePanel();
				}
	
			} else {
				// Not over the strip: the strip is hidden and false is returned, telling the play
				// window the cell was not deleted.
				dismissPopWindow(mDeleteWindow);
				result = false;
			}
		}
		return result;
	}

	@Override
	public void onMovingWindow(final int index, final float offsetX, final float offsetY) {
		if (mDeleteWindow.isShowing()) {
			int[] location = new int[2];
			mPlayWindow.getLocationOnScreen(location);
			// The strip is highlighted while the finger's y is within its height below the play
			// window's top. For example, with the play window at y=300 and a 120-pixel strip,
			// offsetY 410 selects it and 430 clears it.
			if (offsetY <= location[1] + mDeleteWindow.getContentView().getHeight()) {
				mDeleteWindow.getContentView().setSelected(true);
			} else {
				mDeleteWindow.getContentView().setSelected(false);
			}
		}
	}

	@Override
	public void onOpenDeviceList(final int winIndex) {
		openDeviceList("singleopen");
	}

	@Override
	public void onOpenEvent() {
		mMemorySwitch.setImageResource(R.drawable.playback_colse_all_s);
		mPreviewManager.saveAllPlayer(false);
		setPageTips();
	}

	@Override
	public void onPTZZoomBegin(final int winIndex) {
	}

	@Override
	public void onPTZZoomEnd(final int winIndex, final IWindowListener.ZoomType zoom) {
		// Pinch in sends PTZ command 5 and pinch out command 4, both with the saved step as the
		// second parameter byte; other zoom types send nothing.
		if (zoom == IWindowListener.ZoomType.ZOOM_IN) {
			mPreviewManager.onPTZControl(winIndex, 5, (byte) 0, (byte) mPTZStep);
		} else if (zoom == IWindowListener.ZoomType.ZOOM_OUT) {
			mPreviewManager.onPTZControl(winIndex, 4, (byte) 0, (byte) mPTZStep);
		}
	}

	@Override
	public void onPageChange(final int pageNumber, final int sizeFactor,
			final int index) {
		LogHelper.d("changepage", "onpaggeChange\u951f\u65a4\u62f7 newPage\u951f\u65a4\u62f7" + pageNumber + " ,  oldPage:" + sizeFactor, null);
		// The new page's cells are re-labelled and the tips updated.
		initWindowComponent(mPlayWindow.getPageCellNumber(),pageNumber);
		setPageTips();
		// A double click sets mOnWindowDBClick, and the page change it causes then consumes the
		// flag here, so record bars are hidden only on other page changes.
		if (mOnWindowDBClick) {
			mOnWindowDBClick = false;
		}else{
			mPlayWindow.hideAllRecordbar();
		}
		
	}

	@Override
	public void onPlayGroup(final Group group) {
		// An empty group is ignored. Otherwise talk is stopped, panels are closed, and the retry
		// list is rebuilt from the group's channels before they are played.
		if (group.getChannelIds().size() > 0) {
			if (mIsTalking) {
				showProgressDialog(R.string.common_msg_wait, false);
				stopTalk(true);
			}
			if (mCurrentMenuView != null) {
				clearSecondPanel(true);
				showSecondHomePanel();
			}
			mulitOpenChannel.clear();
			List<Integer> channelIds = group.getChannelIds();
			for (int id : channelIds) {
				mulitOpenChannel.add(new MultiChannelObj(id));
			}
			mPreviewManager.playChannels(group.getChannelIds());
		}
	}

	@Override
	public void onPlaySpeedChanged(final int index, final float playSpeedNum) {

	}

	@Override
	public void onPlayStatusChanged(final int playWindow, final int playStatus) {

	}

	/**
	 * Channels opened in the latest batch, each with a count of retries left. onPlayerResult
	 * replays a failed channel while its count is above zero and decrements it on each try, and
	 * every new batch clears the list first.
	 */
	private List<MultiChannelObj> mulitOpenChannel = new ArrayList<MultiChannelObj>();
	
	@Override
	public void onPlayerResult(final int winIndex, final int result,
			final int streamMode) {
		// The raw index can be a playback index at 10000 or above. getRealIndex maps it to the
		// cell, and winIndex itself is still tested later to tell playback results from live ones.
		final int index = mPreviewManager.getRealIndex(winIndex);
		LogHelper.d(TAG, "\u951f\u65a4\u62f7\u951f\u811a\u65a4\u62f7\u951f\u65a4\u62f7\u6c10\u951f\u65a4\u62f7\u951f\u7d60ndex\u951f\u65a4\u62f7" + index + "type=" + streamMode, null);
		final int showIndex = mPlayWindow.getSelectedWindowIndex();
		// For streamMode 1 the cell's talk is stopped, playback in it reverts to preview, and its
		// toolbar flash is stopped, all on the UI thread. The result is then still processed
		// below.
		if (streamMode == 1) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mTalkIndex == index) {
						stopTalk(true);
					}

					if (winIndex >= 10000 && mPreviewManager.isPlayback()) {
						mPreviewManager.stopPlaybackAndStartPreView(index, false);
						mPlayWindow.switchPlayer(index, false);
					}
					mPlayWindow.stopToolbarBtnFlash(index, 0, IWindowComponent.FlashMode.Normal);
				}
			});
		}

		// Without a camera the failure is reported with only the error text, since no device or
		// channel name can be built.
		final DirectBaseCamera baseCamera = (DirectBaseCamera) mPlayWindow.getCamera(index);
		if (baseCamera == null) {
			postHandle(index, ErrorHelper.getError(result, getActivity()), 103);
			return;
		}

		// The device id in the login parameters is a string, parsed here to look up the device for
		// the "device-channel" label used in every later message.
		final int pushDeviceId = Integer.valueOf(baseCamera.getLoginParam().deviceID);
		Channel pushChannel = mPreviewManager.cameraToChannel(baseCamera);
		Device pushDevice = DeviceManager.instance().getDeviceByID(pushDeviceId);
		if (pushChannel == null || pushDevice == null) {
			postHandle(index, getString(R.string.push_chn_not_exist), 103);
			return;
		}

		final String textName = pushDevice.getDeviceName() + "-" + pushChannel.getName();
		// Results for cells off the visible page are still posted, as PLAYBACK_FAIL or 103. The
		// handler checks the page again before touching the cell.
		if (!mPreviewManager.checkInCurrentPage(index)) {
			if (winIndex >= 10000) {
				postHandle(index, ErrorHelper.getError(result, getActivity()), textName, PLAYBACK_FAIL);
			} else {
				postHandle(index, ErrorHelper.getError(result, getActivity()) + " - " + textName, 103);
			}
			return;
		}

		if (winIndex >= 10000) { //回放
			// A playback camera result arrives before the manager is in playback: the cell is
			// switched to its DirectPBCamera and played, and the manager's state changes later
			// through PLAYBACK_SUCCUSS.
			if (!mPreviewManager.isPlayback()) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Camera playBackCamera = mPlayWindow.getCamera(index);
						if (playBackCamera != null && playBackCamera instanceof DirectPBCamera) {
							mPlayWindow.switchPlayer(index, true);
							mPlayWindow.playAsync(index);
						}
					}
				});
			} else {
				// Result 1 with streamMode 0 counts as success. Audio follows only when the cell
				// is the selected one, and PLAYBACK_SUCCUSS then records the playback index and
				// updates the menus.
				if (result == 1) {
					if (streamMode == 0) {
						mPreviewManager.getPreviewWinCell(index).setPlayBack(true);
						if (showIndex == index) {
							mPreviewManager.openAudio(index);
						}
						LogHelper.d("playback", "\u951f\u65a4\u62f7\u65f6\u951f\u622a\u653e\u6210\u7678\u62f7", null);
						postHandle(index, textName, PLAYBACK_SUCCUSS);
					}
				} else if (result == -2147483624 && !mIsSecPlaybackReq) {
					// This one error code gets a single retry with the other stream type: type 1
					// becomes 2, and any other type becomes 1. The camera is switched off,
					// re-added as the brother at 10000 and switched on before playAsync on the UI
					// thread.
					mIsSecPlaybackReq = true;
					final DirectPBCamera pbCamera = (DirectPBCamera) mPlayWindow.getCamera(index);
					LogHelper.d("playback", "\u951f\u65a4\u62f7\u65f6\u951f\u622a\u653e\uff4f\u62f7\u951f\u53eb\u4f19\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7", null);
					// 切换码流后重新请求回放
					pbCamera.setStreamType(pbCamera.getStreamType() == 1 ? 2 : 1);
					mPlayWindow.switchPlayer(index, false);
					mPlayWindow.addBrotherCamera(index, 10000, pbCamera);
					mPlayWindow.switchPlayer(index, true);
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mPlayWindow.playAsync(index);
						}
					});
				} else {
					postHandle(index, ErrorHelper.getError(result, getActivity()), textName, PLAYBACK_FAIL);
				}

			}

		} else {
			// A live result of 1 with streamMode 0 opens audio for the selected cell and posts
			// 102, which marks the cell as playing with its label.
			if (result == 1) {
				if (streamMode == 0) {
					if (showIndex == index) {
						mPreviewManager.openAudio(index);
					}
					postHandle(index, textName, 102);
				}
			} else {
				// For a failed live open, the first matching channel in the retry list with
				// retries left is replayed in the same cell on the UI thread. Returning here keeps
				// the failure from being shown; with 2 retries left, the third failure in a row
				// finally posts 103.
				for (int i = 0; i < mulitOpenChannel.size(); i++) {
					if ((pushChannel.getId() == mulitOpenChannel.get(i).channleID)
							&& (mulitOpenChannel.get(i).pullLeftTimes > 0)
							&& (mPreviewManager != null)) {
						mulitOpenChannel.get(i).pullLeftTimes--;
						final int t = i;
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mPreviewManager.playChannel(index, mulitOpenChannel.get(t).channleID);
							}
						});
						Log.e("多通道拉流", "窗口：" + index + "通道号："
								+ mulitOpenChannel.get(i).channleID
								+ "剩余次数" + mulitOpenChannel.get(i).pullLeftTimes);
						return;
					}
				}
				postHandle(index, ErrorHelper.getError(result, getActivity()) + " - " + textName, 103);
			}
		}
	}

	@Override
	public void onPlayerTime(final int winIndex, final Time time) {

	}

	@Override
	public void onQueryReordFaild(final int errorID, final int curIndex) {

	}

	@Override
	public void onRecordResult(final int winIndex, final boolean ok, final int errorCode) {
		if (!ok) {
			showToast(errorCode);
		}
	}

	/**
	 * Error 0 means the recording ended normally; any other code is reported with the storage-full
	 * text. Message 106 stops the flash of toolbar button 2 in that cell.
	 */
	@Override
	public void onRecordStop(final int winIndex, final int errorCode) {
		final int index = mPreviewManager.getRealIndex(winIndex);
		postHandle(index, (errorCode == 0) ? getString(R.string.pb_record_finish)
				: getString(R.string.common_msg_sdcard_full), 106);

	}

	@Override
	public void onReflash(final int curIndex) {
		mPlayWindow.playAsync(curIndex);
	}

	@Override
	public void onResume() {
		LogHelper.d(TAG, this.toString() + ":onResume", null);
		super.onResume();
		// Coming back from another screen resets the manager's flag for the open device list.
		mPreviewManager.setShowDevList(false);
	}

	@Override
	public void onResumeWindowSize(final int pageCellNumber, final int sizeFactor,
			final int index) {
		mPreviewManager.saveAllPlayer(true);
		setPageTips();
	}

	@Override
	public void onSelectWinIndexChange(final int curIndex, final int preIndex) {
		LogHelper.d(TAG, "onSelectWinIndexChange:newWinIndex:" + curIndex + ",oldWinIndex:" + preIndex, null);
		mCurrentIndex = curIndex;
		// A selection change caused by a programmatic resize is swallowed once. Tapping the
		// already-selected cell toggles the landscape menu, and choosing another cell refreshes
		// the menus, closes second-level panels and moves audio to it.
		if (mIsBecomeMaxOrMin) {
			mIsBecomeMaxOrMin = false;
		} else {
			if (curIndex == preIndex) {
				showOrHideHorMenu();
			} else {
				if (!mIsPortrait && mWidthScreenMenu.getVisibility() == View.VISIBLE) {
					resetHideHorMenu();
				}
				changleMenuState(mPreviewManager.isPlayback(), mCurrentIndex);
				if (mCurrentMenuView != null) {
					clearPreMenuIcon();
					showSecondHomePanel();
				}
				mPreviewManager.openAudio(mCurrentIndex);
			}
		}
	}

	@Override
	public void onSetColorConfig(final int errorCode) {
		hindProgressDialog();
		if (errorCode != 0) {
			showToast(ErrorHelper.getError(20004, mActivity));
		}
	}

	/**
	 * A swipe starts continuous PTZ on the selected cell in the swipe direction, and onSlippingEnd
	 * sends the same command with stop=true.
	 */
	@Override
	public void onSlippingBegin(final IWindowListener.Direction dir) {
		int curIndex = mPlayWindow.getSelectedWindowIndex();
		mPlayWindow.notifyPTZEvent(curIndex, dir);
		controlPTZ(dir, false);
	}

	@Override
	public void onSlippingEnd(final IWindowListener.Direction dir) {
		controlPTZ(dir, true);
	}

	@Override
	public void onSnapResult(final boolean ok, final int errorCode) {
		if (!ok) {
			showToast(errorCode);
		}
	}

	@Override
	public void onSplitNumber(final int pageCellNumber, final int sizeFactor,
			final int type, final int index) {
		initWindowComponent(pageCellNumber, sizeFactor);
		setPageTips();
	}

	@Override
	public void onStart() {
		LogHelper.d(TAG, this.toString() + ":onStart", null);
		// On later starts the current page is replayed through mHandler, undoing the
		// stopCurPageAsync done in onStop.
		if (mIsFirst) {
			mIsFirst = false;
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPlayWindow.playCurPageAsync();
				}
			});
		}

		super.onStart();
	}

	@Override
	public void onStartTalkResult(final int errorCode, final int curTalkWindow,
			final int deviceID, final TalkOutParam outParam) {
		// Results for a hidden fragment are dropped, so the menu icons may not match a talk that
		// finished while it was off screen.
		if (!isVisible()) {
			return;
		}

		LogHelper.d("door", "onStartTalkResult:" + errorCode, null);
		hindProgressDialog();
		if (errorCode == 0) {
			mIsTalking = true;
			mMenuTalk.setImageResource(R.drawable.menu_first_talkon);
			mMenuHorTalk.setSelected(true);
			// curTalkWindow -1 means the talk is bound to a device rather than a cell, so only the
			// old cell's flash is stopped. Otherwise the new cell is marked talking and its button
			// flashes.
			if (curTalkWindow == -1) {
				if (mTalkIndex != -1) {
					mPlayWindow.stopToolbarBtnFlash(mTalkIndex, 1, IWindowComponent.FlashMode.Normal);
				}
			} else {
				mPreviewManager.getPreviewWinCell(curTalkWindow).setTalking(true);
				mPlayWindow.startToolbarBtnFlash(curTalkWindow, 1, IWindowComponent.FlashMode.Normal);
			}
			mTalkIndex = curTalkWindow;
			mTalkDeviceId = deviceID;
		} else {
			mIsTalking = false;
			mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
			mMenuHorTalk.setSelected(false);
			if (mTalkIndex != -1) {
				mPlayWindow.stopToolbarBtnFlash(mTalkIndex, 1, IWindowComponent.FlashMode.Normal);
			}

			// Error -3 is looked up in the general error table and other codes in the talk table,
			// both with the detail code from outParam.
			if (errorCode != -3) {
				showToast(ErrorHelper.getTalkError(outParam.errorCode, mActivity));
			} else {
				showToast(ErrorHelper.getError(outParam.errorCode, mActivity));
			}
			mTalkIndex = -1;
			mTalkDeviceId = -1;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		LogHelper.d(TAG, this.toString() + ":onStop", null);
		// Snapshotting and talk stop and panels close. Unless the screen was opened from a
		// notification, playback reverts to preview and the page stops, and onStart replays it.
		mPreviewManager.stopSnapShoting();
		stopTalk(true);
		clearSecondPanel(false);
		showSecondHomePanel();
		Log.e("livepreview", "on stop");
		if(!isFromNotification){
			Log.e("livepreview", "on stop, stop play");
			mPreviewManager.stopPlaybackAndStartPreView(mPreviewManager.getPlaybackIndex(), true);
			mPlayWindow.stopCurPageAsync();
		}
		
	}

	@Override
	public void onStopTalkResult(final int errorCode) {
		if (!isVisible()) {
			return;
		}
		LogHelper.d("door", "onStopTalkResult:" + errorCode, null);
		hindProgressDialog();
		if (errorCode == 0) {
			mIsTalking = false;
			mMenuTalk.setImageResource(R.drawable.menu_first_talkoff);
			mMenuHorTalk.setSelected(false);
			if (mTalkIndex != -1) {
				mPreviewManager.getPreviewWinCell(mTalkIndex).setTalking(false);
				mPlayWindow.stopToolbarBtnFlash(mTalkIndex, 1, IWindowComponent.FlashMode.Normal);
			}

			mTalkIndex = -1;
			mTalkDeviceId = -1;

			// onAudioClick sets mIsOpenAudio when it had to stop a talk first; audio for the
			// selected cell is switched on only once the stop is confirmed here.
			if (mIsOpenAudio) {
				mPreviewManager.switchAudio(mPlayWindow.getSelectedWindowIndex());
				mIsOpenAudio = false;
			}
		}
	}

	/**
	 * slideIndex is mapped to its cell first. STREAM_PLAYED with the "device-channel" label marks
	 * the cell as playing; a missing channel or device posts the 103 failure instead.
	 */
	@Override
	public void onStreamPlayed(final int slideIndex) {
		int curIndex = mPreviewManager.getRealIndex(slideIndex);
		DirectBaseCamera baseCamera = (DirectBaseCamera) mPlayWindow.getCamera(curIndex);
		if (baseCamera != null) {
			int pushDeviceId = Integer.valueOf(baseCamera.getLoginParam().deviceID);
			Channel pushChannel = mPreviewManager.cameraToChannel(baseCamera);
			Device pushDevice = DeviceManager.instance().getDeviceByID(pushDeviceId);
			if (pushChannel != null && pushDevice != null) {
				String textName = pushDevice.getDeviceName() + "-" + pushChannel.getName();
				postHandle(curIndex, textName, STREAM_PLAYED);
			} else {
				postHandle(curIndex, getString(R.string.push_chn_not_exist), 103);
			}
		}
	}

	@Override
	public void onStreamStartRequest(final int curIndex) {
		LogHelper.d(TAG, "onStreamStartRequest:" + curIndex, null);
		// The cell shows its progress state while the stream request is running.
		mPreviewManager.setIconMode(PlayWindowControl.WIN_STATES.PROGRESS, curIndex, null);
	}

	@Override
	public void onSwapCell(final int curIndex, final int preIndex) {
		LogHelper.d(TAG, "moveWinIndex:" + curIndex + ",desWinIndex:" + preIndex, null);
		// Swapping two cells changes which channel sits where, so the whole layout is saved again.
		mPreviewManager.saveAllPlayer(true);
	}

	@Override
	public boolean onWindowDBClick(final int index, final int state) {
		boolean consume = true;
		LogHelper.d(TAG, "onWindowDBClick:" + index + ",type:" + state, null);
		mIsBecomeMaxOrMin = true;
		// A zoomed-in cell (scale above 1) is reset and the event consumed. Otherwise false lets
		// the play window do its own maximize or restore, and with state 1 cloud or fish-eye mode
		// is left first.
		if (mPlayWindow.getScale(index) > 1) {
			mPlayWindow.setIdentity(index);
			mPlayWindow.stopToolbarBtnFlash(index, 0, IWindowComponent.FlashMode.Normal);
		} else {
			if (state == 1) {
				if (mIsCloudMode || mIsFishMode) {
					clearSecondPanel(false);
					showSecondHomePanel();
				}

			}
			setPageTips();
			mOnWindowDBClick = true;
			consume = false;
		}
		return consume;
	}

	/**
	 * Long presses return true in cloud, fish-eye and push modes and false otherwise;
	 * onMoveWindowBegin skips the delete strip in the same modes.
	 */
	@Override
	public boolean onWindowLongPressBegin(final int index, final IWindowListener.Direction dir) {
		if (mIsCloudMode || mIsFishMode) {
			return true;
		} else {
			return mIsPushEvent || mIsAlarmBoxPushEvent;
		}
	}

	@Override
	public void onWindowSelected(final int curIndex) {
		LogHelper.d(TAG, "onWindowSelected:" + curIndex, null);

	}

	/**
	 * Counts seconds while mbHideHorMenu is set and, in landscape, hides the side menu after five
	 * seconds without a reset. stopHideHorMenu clears the flag and drops the reference, so the
	 * next startHideHorMenu starts a new thread.
	 */
	private class HideHorMenuThread extends Thread {

		@Override
		public void run() {
			while (mbHideHorMenu) {
				mShowSecond += 1;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Equality means the hide is posted once per countdown. The counter keeps growing
				// until a reset sets it to 0. For example, after a reset the fifth one-second
				// sleep makes it 5 and the hide is posted.
				if (mShowSecond == 5) {

					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// 横屏控制
							if (!mIsPortrait) {
								mWidthScreenMenu.setVisibility(View.GONE);
								mWidthScreenMenu
										.startAnimation(mHideHorMenuAnimation);
							}
						}
					});

				}
			}
		}
	}

	// 单点控制
	private class CloudClickListener implements View.OnTouchListener {

		/**
		 * Command sent for this button: ShowCloudControlListener builds one per plus or minus
		 * button with the zoom, focus or aperture code.
		 */
		private int mCommand = 0;
		private Thread mPTZThread;

		public CloudClickListener(final int command) {
			this.mCommand = command;
		}

		/**
		 * Press starts the command and release, cancel or an outside touch stops it. Returning
		 * false leaves the view's normal touch handling in place.
		 */
		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			int index = mPlayWindow.getSelectedWindowIndex();
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				LogHelper.d("cloud", "ACTION_DOWN", null);

				mPreviewManager.onPTZControl(index, mCommand, (byte) 0, (byte) mPTZStep, false);
				break;
			case MotionEvent.ACTION_MOVE:
				LogHelper.d("cloud", "ACTION_MOVE", null);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				LogHelper.d("cloud", "ACTION_UP", null);
				mPreviewManager.onPTZControl(index, mCommand, (byte) 0, (byte) mPTZStep, true);
				break;
			default:
				break;
			}

			return false;
		}
	}

	/**
	 * Sends the window index in arg1 with only a what-code.
	 */
	private void postHandle(final int num, final int msg) {
		Message m = mHandler.obtainMessage();
		m.what = msg;
		m.arg1 = num;
		mHandler.sendMessage(m);
	}

	/**
	 * Carries a Bundle; onError uses it to forward module errors to mHandler.
	 */
	private void postHandle(final int msg, final Bundle bundle) {
		Message m = mHandler.obtainMessage();
		m.what = msg;
		m.setData(bundle);
		mHandler.sendMessage(m);
	}

	/**
	 * arg1 holds the window index and obj the text. The handler cases 102, 103, 106, STREAM_PLAYED
	 * and PLAYBACK_SUCCUSS read this shape.
	 */
	private void postHandle(final int num, final String obj, final int msg) {
		Message m = mHandler.obtainMessage();
		m.what = msg;
		m.arg1 = num;
		m.obj = obj;
		mHandler.sendMessage(m);
	}

	/**
	 * Packs the index, label and error under "num", "textName" and "error", the keys the
	 * Bundle-reading cases in mHandler expect.
	 */
	private void postHandle(final int num, final String error, final String textName,
			final int msg) {
		Message m = mHandler.obtainMessage();
		m.what = msg;
		Bundle bundle = new Bundle();
		bundle.putInt("num", num);
		bundle.putString("textName", textName);
		bundle.putString("error", error);
		m.setData(bundle);
		mHandler.sendMessage(m);
	}

	/**
	 * The three guide views share one click chain set up in setGuideListener.
	 */
	private void initGuidView(final View parentView) {
		guidePtzGesture1 = parentView.findViewById(R.id.guide_ptz_gesture1);
		guidePtzGesture2 = parentView.findViewById(R.id.guide_ptz_gesture2);
		guidePtzGesture3 = parentView.findViewById(R.id.guide_ptz_gesture3);
		setGuideListener();

	}

	/**
	 * Clears the selection of the current menu icon and forgets it, so the next tap on any icon
	 * opens its panel again.
	 */
	private void resetCurrentMenuView() {
		if (mCurrentMenuView != null) {
			mCurrentMenuView.setSelected(false);
			mCurrentMenuView = null;
		}
	}

	/**
	 * A single cell shows the four-cell icon, because onHorWindowModeClick moves from 1 cell to 4.
	 */
	private void changeHorWindowMode() {
		switch (mPlayWindow.getPageCellNumber()) {
		case 1:
			mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
			break;
		case 4:
			mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
			break;
		case 9:
			mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_9window_s);
			break;
		case 16:
			mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_16window_s);
			break;
		default:
			break;
		}
	}

	private void changleMenuState(final boolean isPlayback, final int slideIndex) {
		final int windowIndex = mPlayWindow.getSelectedWindowIndex();
		if (isPlayback) {
			// The selected cell is the one in playback: only the playback button stays usable.
			// Another cell while playback runs: everything but playback is usable. No playback:
			// everything is enabled.
			if (mPreviewManager.getPlaybackIndex() == slideIndex && windowIndex == slideIndex) {
				mMenuPlayback.setSelected(true);
				UIUtility.setEnabled(mMenuPlayback, true);
				UIUtility.setEnabled(mMenuStream, false);
				UIUtility.setEnabled(mMenuAlarm, false);
				UIUtility.setEnabled(mMenuColor, false);
				UIUtility.setEnabled(mMenuCloud, false);
				UIUtility.setEnabled(mMenuFishEye, false);
				UIUtility.setEnabled(mMenuHorAlarm, false);
				UIUtility.setEnabled(mMenuHorCloud, false);
				UIUtility.setEnabled(mMenuHorFishEye, false);
			} else {
				mMenuPlayback.setSelected(false);
				UIUtility.setEnabled(mMenuPlayback, false);
				UIUtility.setEnabled(mMenuStream, true);
				UIUtility.setEnabled(mMenuAlarm, true);
				UIUtility.setEnabled(mMenuColor, true);
				UIUtility.setEnabled(mMenuCloud, true);
				UIUtility.setEnabled(mMenuFishEye, true);
				UIUtility.setEnabled(mMenuHorAlarm, true);
				UIUtility.setEnabled(mMenuHorCloud, true);
				UIUtility.setEnabled(mMenuHorFishEye, true);
			}
		} else {
			mMenuPlayback.setSelected(false);
			UIUtility.setEnabled(mMenuPlayback, true);
			UIUtility.setEnabled(mMenuStream, true);
			UIUtility.setEnabled(mMenuAlarm, true);
			UIUtility.setEnabled(mMenuColor, true);
			UIUtility.setEnabled(mMenuCloud, true);
			UIUtility.setEnabled(mMenuFishEye, true);
			UIUtility.setEnabled(mMenuHorAlarm, true);
			UIUtility.setEnabled(mMenuHorCloud, true);
			UIUtility.setEnabled(mMenuHorFishEye, true);
		}
	}

	private void changeStreamType(final int index, final int streamType, final View v) {
		DirectBaseCamera baseCamera = (DirectBaseCamera) mPlayWindow.getCamera(index);
		// Nothing happens when the cell is empty or already on that stream type. Otherwise the
		// cell is stopped, the camera re-added with the new type, replayed and the layout saved.
		if (baseCamera != null && baseCamera.getStreamType() != streamType) {
			mPlayWindow.stop(index);
			baseCamera.setStreamType(streamType);
			mPlayWindow.addCamera(index, baseCamera);
			mPlayWindow.playAsync(index);
			mPreviewManager.saveAllPlayer(false);
			// Type 2 marks the HD row and any other type the SD row, matching the 2 and 3 that
			// initStreamPanel gives the listeners.
			if (streamType == 2) {
				mStreamSD.setSelected(false);
				mStreamHD.setSelected(true);
			} else {
				mStreamHD.setSelected(false);
				mStreamSD.setSelected(true);
			}
		}
	}

	/**
	 * Detaches the callbacks from the play window, popups and adapter so none of them call back
	 * into a fragment that is going away.
	 */
	private void clearAllListeners() {
		if (mPlayWindow != null) {
			mPlayWindow.setWindowListener(null);
		}

		if (mPTZView != null) {
			mPTZView.setOnDismissListener(null);
		}

		if (mStreamSettingView != null) {
			mStreamSettingView.setOnDismissListener(null);
		}
		if (mMenuSecondFavorite != null) {
			mMenuSecondFavorite.setOnDismissListener(null);
		}
		if (mStreamSettingView != null) {
			mStreamSettingView.setOnDismissListener(null);
		}
		if (mFlashPopWindow != null) {
			mFlashPopWindow.setOnDismissLinstener(null);
		}
		if (mDeleteWindow != null) {
			mDeleteWindow.setOnDismissListener(null);
		}
		if (mFavAdapter != null) {
			mFavAdapter.setCallBack(null);
		}
		// Uses the same condition as the registration in doPlayEvent, so only a registered
		// fragment is unregistered; not from onDestroy, which runs after the next screen registered.
		if(!mIsAlarmBox && !mIsAlarmBoxPushEvent && !mIsDestroy){
			CCTVMainActivity.instance.setFlagment(null);
		}
	}

	private void checkAlarmBox(Bundle data){
	}
	
	/**
	 * Set by checkFastPreview when the arguments carry channel ids. onCreateView then skips the
	 * memory restore so the two do not compete for the cells.
	 */
	private boolean fastPreview = false;
	/**
	 * The open is posted to mHandler because during onCreate the play window does not exist yet.
	 * The posted task runs after onCreateView, sizes the split to the id count and plays them with
	 * retries.
	 */
	private void checkFastPreview(Bundle data) {
		final ArrayList<Integer> ids = data.getIntegerArrayList("gIds");
		if(ids == null || ids.isEmpty()){
			fastPreview = false;
			return;
		} 
		fastPreview = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (ids != null) {
					openWindowsByChannels(ids.size());
				}
				mulitOpenChannel.clear();
				for (int id : ids) {
					mulitOpenChannel.add(new MultiChannelObj(id));
				}
				Log.i("on activity 多通道", mulitOpenChannel.toString());
				mPreviewManager.playChannels(ids);
			}
		});
		
	}

	/**
	 * The alarm-box channel id is read inside the posted task, after the view exists, and the open
	 * is skipped if the fragment was destroyed by then.
	 */
	private void checkAlarmBoxPush(Bundle data) {
		mIsAlarmBoxPushEvent = data.getBoolean("isAlarmBoxPushEvent", false);
		if (mIsAlarmBoxPushEvent) {
			final Bundle bundle = data;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!mIsDestroy) {
						int channelId = bundle.getInt("ChannelID");
						mPreviewManager.playChannel(mCurrentIndex,channelId);

					}
				}
			});
		}
		
	}

	/**
	 * pushType defaults to 2; type 3 marks a VTO push, which with the OEM switch enables the VTO
	 * talk and stop paths. The real play is posted so it runs after onCreateView.
	 */
	private void checkPush(Bundle data) {

		mIsPushEvent = data.getBoolean("isPushEvent", false);
		isFromNotification = data.getBoolean("isFromNotification", false);
		if (mIsPushEvent) {
			mPushMsg = data.getString("msg");
			int type = data.getInt("pushType", 2);
			if (type == 3) {
				mIsVTOPushEvent = true;
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!mIsDestroy) {
						openPushRealPlay();
					}
				}
			});
		}
	}

	// 清除云台相关View
	private void clearCloudView() {
		// Only acts in cloud mode: the control view is removed, the preset popup dismissed and, in
		// landscape, the side cloud panel slid out.
		if (mIsCloudMode) {
			removeControlView();

			if (mPTZView.isShowing()) {
				mPTZView.dismiss();
			}

			if (!mIsPortrait) {
				clearHorCloudPanel();
			}
		}
	}

	/**
	 * Sliding the side cloud panel out also restarts the auto-hide countdown that opening it had
	 * stopped.
	 */
	private void clearHorCloudPanel() {
		mMenuHorCloud.setSelected(false);
		Animation hideMenuanim = AnimationUtils.loadAnimation(mActivity,
				R.anim.menu_slide_left);
		startHideHorMenu();
		mHorCloudFunctionyout.setVisibility(View.GONE);
		mHorCloudFunctionyout.startAnimation(hideMenuanim);
		removeControlView();
	}

	/**
	 * Hides every second-level panel and the color control. The current icon is only deselected;
	 * it is still referenced until resetCurrentMenuView or showSecondHomePanel.
	 */
	private void clearPreMenuIcon() {
		mMenuSecondHome.setVisibility(View.GONE);
		mMenuSecondCloud.setVisibility(View.GONE);
		mMenuSecondStream.setVisibility(View.GONE);
		mMenuSecondColor.setVisibility(View.GONE);
		mColorControlView.setVisibility(View.GONE);
		mMenuSecondFlashlight.setVisibility(View.GONE);

		if (mCurrentMenuView != null) {
			mCurrentMenuView.setSelected(false);
			removeControlView();
		}
	}

	/**
	 * Closes panels and leaves cloud and fish-eye modes. restoreWindow is passed on, so false
	 * leaves a maximized cell maximized.
	 */
	private void clearSecondPanel(final boolean restoreWindow) {
		clearPreMenuIcon();
		exitCloudMode(restoreWindow);
		exitFishEyeMode(restoreWindow);
	}

	/**
	 * Maps a swipe direction to a PTZ command: Up 0, Down 1, Left 2, Right 3. The diagonals use 32
	 * to 35 and carry the step in both parameter bytes, while the straight moves put 0 in the
	 * first.
	 */
	private void controlPTZ(final IWindowListener.Direction dir, final boolean stop) {
		int index = mPlayWindow.getSelectedWindowIndex();
		switch (dir) {
		case Left:
			mPreviewManager.onPTZControl(index, 2, (byte) 0,(byte) mPTZStep, stop);
			break;
		case Right:
			mPreviewManager.onPTZControl(index, 3, (byte) 0, (byte) mPTZStep, stop);
			break;
		case Up:
			mPreviewManager.onPTZControl(index, 0, (byte) 0, (byte) mPTZStep, stop);
			break;
		case Down:
			mPreviewManager.onPTZControl(index, 1, (byte) 0, (byte) mPTZStep, stop);
			break;
		case Left_up:
			mPreviewManager.onPTZControl(index, 32,(byte) mPTZStep, (byte) mPTZStep, stop);
			break;
		case Left_down:
			mPreviewManager.onPTZControl(index, 34, (byte) mPTZStep, (byte) mPTZStep, stop);
			break;
		case Right_up:
			mPreviewManager.onPTZControl(index, 33, (byte) mPTZStep, (byte) mPTZStep, stop);
			break;
		case Right_down:
			mPreviewManager.onPTZControl(index, 35, (byte) mPTZStep, (byte) mPTZStep, stop);
			break;
		default:
			break;
		}
	}

	/**
	 * Dismisses the stream, favorite, delete and preset popups and the alarm-out popup.
	 */
	private void dismissAllPop() {
		dismissPopWindow(mStreamSettingView);
		dismissPopWindow(mMenuSecondFavorite);
		dismissPopWindow(mDeleteWindow);
		dismissPopWindow(mPTZView);
		if (mAlarmPopwindow != null) {
			mAlarmPopwindow.dismiss();
		}
	}

	private void dismissPopWindow(final PopupWindow pop) {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
			// The content view is deselected as well, so the delete strip does not show as
			// highlighted the next time it appears.
			pop.getContentView().setSelected(false);
		}
	}

	/**
	 * Reads the launch arguments. Without arguments the fragment registers with the main activity
	 * and may offer the push re-registration dialog.
	 */
	private void doPlayEvent() {
		Bundle data = this.getArguments();
		if (data != null) {
			mIsAlarmBox = data.getBoolean("isPushAlarmBox", false);
			mIsAlarmBoxPushEvent = data.getBoolean("isAlarmBoxPushEvent", false);
			// Alarm-box launches do not register with the main activity and store their files
			// under the "alarmbox/" key path.
			if(!mIsAlarmBox && !mIsAlarmBoxPushEvent){
				CCTVMainActivity.instance.setFlagment(this);
			}else{
				mPreviewManager.setKeyPath("alarmbox/");
			}
			// A "VIP" launch turns its single "channelId" into a one-item "gIds" list, so it runs
			// through the same fast preview path as a list.
			if (data.getBoolean("VIP", false)) {
				data.putIntegerArrayList("gIds", new ArrayList<Integer>(java.util.Collections.singletonList(data.getInt("channelId"))));
			}
			checkFastPreview(data);
			checkPush(data);
			checkAlarmBox(data);
			checkAlarmBoxPush(data);
		} else {
			CCTVMainActivity.instance.setFlagment(this);
			showRePushDialog();
		}
	}

	/**
	 * Enables or disables groups of menu icons. A disabled icon gets alpha 50 and an enabled one
	 * 255, so a disabled state stays visible.
	 */
	private void enableMenuByMode(final MenuMode menuMode) {
		switch (menuMode) {
		case NORMAL:
			mMenuSecondHome.setEnabled(true);
			mHomeWindow4.setEnabled(true);
			mHomeWindow4.setAlpha(255);
			mHomeWindow9.setEnabled(true);
			mHomeWindow9.setAlpha(255);
			mHomeWindow16.setEnabled(true);
			mHomeWindow16.setAlpha(255);
			mMemorySwitch.setEnabled(true);
			mMemorySwitch.setAlpha(255);
			mHomeFavorit.setEnabled(true);
			mHomeFavorit.setAlpha(255);

			mMenuRecord.setEnabled(true);
			mMenuRecord.setAlpha(255);
			mMenuCloud.setEnabled(true);
			mMenuCloud.setAlpha(255);
			mMenuFishEye.setEnabled(true);
			mMenuFishEye.setAlpha(255);

			mMenuStream.setEnabled(true);
			mMenuStream.setAlpha(255);
			mMenuColor.setEnabled(true);
			mMenuColor.setAlpha(255);

			mMenuPlayback.setSelected(false);

			mRightButton.setEnabled(true);
			mRightButton.setAlpha(255);
			mMenuHorWindowMode.setEnabled(true);
			mMenuHorWindowMode.setAlpha(255);
			mMenuHorFavorite.setEnabled(true);
			mMenuHorFavorite.setAlpha(255);
			mMenuHorCloud.setEnabled(true);
			mMenuHorCloud.setAlpha(255);
			mMenuHorFishEye.setEnabled(true);
			mMenuHorFishEye.setAlpha(255);
			mMenuHorRecord.setEnabled(true);
			mMenuHorRecord.setAlpha(255);

			break;
		case PLAYBACK_WINDOW:
			mMenuSecondHome.setEnabled(false);
			mHomeWindow4.setEnabled(false);
			mHomeWindow4.setAlpha(50);
			mHomeWindow9.setEnabled(false);
			mHomeWindow9.setAlpha(50);
			mHomeWindow16.setEnabled(false);
			mHomeWindow16.setAlpha(50);
			mMemorySwitch.setEnabled(false);
			mMemorySwitch.setAlpha(50);

			mHomeFavorit.setEnabled(false);
			mHomeFavorit.setAlpha(50);

			mMenuRecord.setEnabled(false);
			mMenuRecord.setAlpha(50);
			mMenuCloud.setEnabled(false);
			mMenuCloud.setAlpha(50);
			mMenuFishEye.setEnabled(false);
			mMenuFishEye.setAlpha(50);
			mMenuStream.setEnabled(false);
			mMenuStream.setAlpha(50);
			mMenuColor.setEnabled(false);
			mMenuColor.setAlpha(50);

			mMenuPlayback.setSelected(true);

			mRightButton.setEnabled(false);
			mRightButton.setAlpha(50);
			mMenuHorWindowMode.setEnabled(false);
			mMenuHorWindowMode.setAlpha(50);
			mMenuHorFavorite.setEnabled(false);
			mMenuHorFavorite.setAlpha(50);
			mMenuHorCloud.setEnabled(false);
			mMenuHorCloud.setAlpha(50);
			mMenuHorFishEye.setEnabled(false);
			mMenuHorFishEye.setAlpha(50);
			mMenuHorRecord.setEnabled(false);
			mMenuHorRecord.setAlpha(50);
			break;
		case PLAYBACK_OTHER_WINDOW:
			mMenuSecondHome.setEnabled(false);
			mHomeWindow4.setEnabled(false);
			mHomeWindow4.setAlpha(50);
			mHomeWindow9.setEnabled(false);
			mHomeWindow9.setAlpha(50);
			mHomeWindow16.setEnabled(false);
			mHomeWindow16.setAlpha(50);
			mMemorySwitch.setEnabled(false);
			mMemorySwitch.setAlpha(50);

			mHomeFavorit.setEnabled(false);
			mHomeFavorit.setAlpha(50);

			mMenuCloud.setEnabled(false);
			mMenuCloud.setAlpha(50);

			mMenuRecord.setEnabled(true);
			mMenuRecord.setAlpha(255);

			mMenuStream.setEnabled(true);
			mMenuStream.setAlpha(255);
			mMenuColor.setEnabled(true);
			mMenuColor.setAlpha(255);

			mMenuPlayback.setSelected(false);

			mRightButton.setEnabled(false);
			mRightButton.setAlpha(50);
			mRightButton.setEnabled(false);
			mRightButton.setAlpha(50);
			mMenuHorWindowMode.setEnabled(false);
			mMenuHorWindowMode.setAlpha(50);
			mMenuHorFavorite.setEnabled(false);
			mMenuHorFavorite.setAlpha(50);
			mMenuHorCloud.setEnabled(false);
			mMenuHorCloud.setAlpha(50);
			mMenuHorRecord.setEnabled(true);
			mMenuHorRecord.setAlpha(255);
			break;
		case PUSH_WINDOW:
			mMenuSecondHome.setEnabled(false);
			mHomeWindow4.setEnabled(false);
			mHomeWindow4.setAlpha(50);
			mHomeWindow9.setEnabled(false);
			mHomeWindow9.setAlpha(50);
			mHomeWindow16.setEnabled(false);
			mHomeWindow16.setAlpha(50);
			mMemorySwitch.setEnabled(false);
			mMemorySwitch.setAlpha(50);

			mHomeFavorit.setEnabled(false);
			mHomeFavorit.setAlpha(50);

			mMenuPlayback.setEnabled(false);
			mMenuPlayback.setAlpha(50);
			mMenuHorWindowMode.setEnabled(false);
			mMenuHorWindowMode.setAlpha(50);
			mMenuHorFavorite.setEnabled(false);
			mMenuHorFavorite.setAlpha(50);
			break;
		default:
			break;
		}
	}

	// 退出云台模式
	private void exitCloudMode(final boolean isAnimation) {
		// Only acts in cloud mode. PTZ gestures are turned off and pinch zoom turned back on for
		// the selected cell, and the cell is restored only when isAnimation is true and it was not
		// already single.
		if (mIsCloudMode) {
			clearCloudView();
			int index = mPlayWindow.getSelectedWindowIndex();
			mPlayWindow.disablePTZ(index);
			mPlayWindow.enableEZoom(index);
			if (isAnimation && !mIsMaxWhenPTZ) {
				mIsBecomeMaxOrMin = true;
				mPlayWindow.resumeWindow(index);
			}
			mIsCloudMode = false;
		}
	}

	// 退出鱼眼模式
	private void exitFishEyeMode(final boolean isAnimation) {
		// Same shape as exitCloudMode: fish-eye is turned off, zoom comes back, both fish-eye
		// icons are cleared and the cell is restored under the same two conditions.
		if (mIsFishMode) {
			int curIndex = mPlayWindow.getSelectedWindowIndex();
			mPlayWindow.disableFishEye(curIndex);
			mPlayWindow.enableEZoom(curIndex);
			mMenuFishEye.setSelected(false);
			mMenuHorFishEye.setSelected(false);
			if (isAnimation && !mIsMaxWhenPTZ) {
				mIsBecomeMaxOrMin = true;
				mPlayWindow.resumeWindow(curIndex);
			}

			mIsFishMode = false;
		}
	}

	/**
	 * Only acts while the color panel is the current menu. A played stream starts an asynchronous
	 * read whose result reaches onGetColorConfig; otherwise the panel closes back to home.
	 */
	private void getColorState() {
		if (mCurrentMenuView == mMenuColor) {
			int curIndex = mPlayWindow.getSelectedWindowIndex();
			if (mPlayWindow.isStreamPlayed(curIndex)) {
				showProgressDialog(R.string.common_msg_wait, false);
				DirectBaseCamera baseCamera = (DirectBaseCamera) mPlayWindow.getCamera(curIndex);
				int deviceID = Integer.parseInt(baseCamera.getLoginParam().deviceID);
				Device device = DeviceManager.instance().getDeviceByID(deviceID);
				mColors[curIndex].getColorConfig(device, baseCamera.getChannel());
			} else {
				clearPreMenuIcon();
				showSecondHomePanel();
			}
		}
	}

	private void getHeightScreen() {
		if (!mIsPushEvent && !mIsAlarmBoxPushEvent) {
			mTitleLayout.setVisibility(View.VISIBLE);
		} else {
			mTitleLayout.setVisibility(View.GONE);
		}
		mHeightScreenMenu.setVisibility(View.VISIBLE);
		mParentFunctionLayout.setVisibility(View.VISIBLE);
		mWidthScreenLayout.setVisibility(View.GONE);
		mWidthScreenMenu.setVisibility(View.GONE);
		if (mDeleteWindow.isShowing()) {
			// An open delete strip is re-anchored below the title bar, since the portrait layout
			// moves the play window.
			mDeleteWindow.update(mTitleLayout, 0, 0, -1, -2);
		}

		clearPreMenuIcon();
		showSecondHomePanel();
		stopHideHorMenu();
		if (mPreviewManager.isPlayback()) {
			changleMenuState(mPreviewManager.isPlayback(), mPlayWindow.getSelectedWindowIndex());
		}
	}

	// 获取RightMenu偏移值
	private int getHorScrollWith(final HorizontalScrollView hScroll) {
		// The value is computed once and cached. It is the menu strip's width minus half of 82dp:
		// a 1200-pixel strip on a 3x screen (82dp = 246px) gives 1200 - 123 = 1077.
		if (mScrollRightEdg > 0) {
			return mScrollRightEdg;
		}

		LinearLayout menuFunctionLayout = (LinearLayout) hScroll.getChildAt(0);
		mScrollRightEdg = menuFunctionLayout.getWidth();
		mScrollRightEdg = (mScrollRightEdg - UIUtility.dip2px(mActivity, 82) / 2);

		return mScrollRightEdg;
	}

	/**
	 * Steps a 0 to 100 color value by 10 and clamps it. For example 95 plus gives 100 and 5 minus
	 * gives 0.
	 */
	private int getProgress(final int progress, final boolean isPlus) {
		int temp = 0;
		if (isPlus) {
			temp = progress + 10;
		} else {
			temp = progress - 10;
		}

		if (temp > 100) {
			temp = 100;
		}
		if (temp < 0) {
			temp = 0;
		}

		return temp;
	}

	// 获取分屏数值
	private int getShowWindowCount(final WindowMode showMode) {
		// Unknown modes give 0, which setSplitMode then passes to the play window unchanged.
		int count = 0;
		switch (showMode) {
		case CLOUDMODE:
		case ONE:
			count = 1;
			break;
		case Four:
			count = 4;
			break;
		case Nine:
			count = 9;
			break;
		case SixTeen:
			count = 16;
			break;
		default:
			break;
		}
		return count;
	}

	private void getWidthScreen() {
		mTitleLayout.setVisibility(View.GONE);
		mHeightScreenMenu.setVisibility(View.GONE);
		mParentFunctionLayout.setVisibility(View.GONE);
		mWidthScreenLayout.setVisibility(View.VISIBLE);
		mWidthScreenMenu.bringToFront();
		mWidthScreenMenu.setVisibility(View.VISIBLE);
		changeHorWindowMode();
		// An open delete strip is re-anchored to the play window, which fills the screen in
		// landscape.
		if (mDeleteWindow.isShowing()) {
			mDeleteWindow.update(mPlayWindow, 0, -mPlayWindow.getWidth(), -1,
					-2);
		}
		startHideHorMenu();
	}

	/**
	 * Dismissing the alarm-out popup releases the one-dialog lock, clears both alarm icons and
	 * restarts the landscape countdown. onResult hides the wait dialog that onAlarmOutClick
	 * opened.
	 */
	private void initAlarmOutPanel() {
		mAlarmPopwindow = new AlarmPopWindow(mActivity);
		mAlarmPopwindow
				.setDismissListener(new AlarmPopWindow.AlarmOutCallBack() {

					@Override
					public void onDismiss() {
						mIsOpenDialog = false;
						mMenuAlarm.setSelected(false);
						mMenuHorAlarm.setSelected(false);
						startHideHorMenu();
					}

					@Override
					public void onResult() {
						hindProgressDialog();

					}
				});
	}

	/**
	 * Assigns a fresh ptz_control_menu view to mContralView. The zoom, focus and aperture
	 * listeners below, and those built later in initFlashLightPanel and initLandscapeView, all
	 * share this instance.
	 */
	private void initCloudPanel(final View lLayout) {
		mMenuSecondCloud = lLayout.findViewById(R.id.menu_second_cloud);
		mContralView = View.inflate(mActivity, R.layout.ptz_control_menu, null);
		// The Boolean tag records whether the control view is attached to the play window's
		// parent; removeControlView and ShowCloudControlListener read it before adding or
		// removing.
		mContralView.setTag(false);
		View PTZView = View.inflate(mActivity, R.layout.ptz_view, null);
		mPTZView = new PopupWindow(PTZView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mPTZView.setBackgroundDrawable(new BitmapDrawable());
		mPTZView.setOutsideTouchable(true);
		final PTZWheel ptzWheel = new PTZWheel(mActivity, PTZView);
		LinearLayout conform = (LinearLayout) PTZView
				.findViewById(R.id.conform);
		conform.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				int curIndex = mPlayWindow.getSelectedWindowIndex();
				// The confirm button sends command 10 with the wheel's number as the step byte,
				// and only for a cell whose stream is playing.
				if (mPlayWindow.isStreamPlayed(curIndex)) {
					// 转到预置点
					mPreviewManager.onPTZControl(curIndex, 10,(byte) 0, (byte) ptzWheel.getCurrentNum());
					mPTZView.dismiss();
				}

			}
		});

		Button cloudZoom = (Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_zoom);
		cloudZoom.setOnClickListener(new ShowCloudControlListener(mContralView, PTZ_ZOOM));

		Button cloudFocus = (Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_focus);
		cloudFocus.setOnClickListener(new ShowCloudControlListener(mContralView, PTZ_FOCUS));

		Button cloudAperture = (Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_aperture);
		cloudAperture.setOnClickListener(new ShowCloudControlListener(mContralView, PTZ_APERTURE));

		Button cloudPtz = (Button) mMenuSecondCloud.findViewById(R.id.cloud_ptz_ptz);
		// The PTZ button opens the preset popup at the bottom. In portrait it is raised by the
		// menu height so it sits above the portrait menu.
		cloudPtz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				removeControlView();
				if (mIsPortrait) {
					mPTZView.showAtLocation(mRootView, Gravity.BOTTOM, 0,
							mHeightScreenMenu.getHeight());
				} else {
					mPTZView.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
				}

			}
		});
	}

	private void initColorPanel(final View lLayout) {
		mColorControlView = View.inflate(mActivity, R.layout.ptz_control_menu, null);
		mColorControlView.setTag(false);

		// One color module per possible window index (256 slots), indexed by the selected cell in
		// getColorState and ColorClickListener.
		for (int i = 0; i < 256; i++) {
			mColors[i] = new Color_module();
		}

		mMenuSecondColor = lLayout.findViewById(R.id.color_layout);
		mColorBri = (ImageView) lLayout.findViewById(R.id.color_bri);
		// Each color button starts with a tag of 50.
		mColorBri.setTag(50);
		mColorBri.setOnClickListener(new ShowColorControlListener(mColorControlView, COLOR_BRIGHTNESS));
		mColorCon = (ImageView) lLayout.findViewById(R.id.color_con);
		mColorCon.setTag(50);
		mColorCon.setOnClickListener(new ShowColorControlListener(mColorControlView, COLOR_CONTRAST));
		mColorSat = (ImageView) lLayout.findViewById(R.id.color_sat);
		mColorSat.setTag(50);
		mColorSat.setOnClickListener(new ShowColorControlListener(mColorControlView, COLOR_SATURATION));
		mColorHue = (ImageView) lLayout.findViewById(R.id.color_hue);
		mColorHue.setTag(50);
		mColorHue.setOnClickListener(new ShowColorControlListener(mColorControlView, COLOR_CHROMA));
		final ImageView resert = (ImageView) lLayout.findViewById(R.id.color_resert);
		// The reset button goes straight to ColorClickListener with COLOR_RESET, so it skips the
		// plus/minus control view.
		resert.setOnClickListener(new ColorClickListener(COLOR_RESET, false));

	}


	private void initData() {
		// Runs in onCreate, before any view exists. It wires the manager and its callbacks, builds
		// the message handler and loads the saved capture, PTZ and playback settings.
		mActivity = this.getActivity();
		mPreviewManager = new LivePreviewManager();
		mPreviewManager.setCallBack(this);
		// Every message is dropped while the fragment is not visible. In the 102, 103 and 106
		// cases, msg.arg1 carries the window index. Codes 105, 107, PLAYBACK_FAIL and the
		// negative code read a Bundle with the keys "num", "textName" and "error", so these keys
		// must match the four-argument postHandle.
		mHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				if (!isVisible())
					return;

				switch (msg.what) {
				case 102:
					int winIndex = msg.arg1;
					String textName = (String) msg.obj;
					// For 102 in cloud mode, pinch zoom is swapped for PTZ gestures so a newly
					// played cell is controllable. The playing label is not set for push launches.
					if (mPreviewManager.checkInCurrentPage(winIndex)) {
						if (mIsCloudMode) {
							mPlayWindow.disableEZoom(winIndex);
							mPlayWindow.enablePTZ(winIndex);
						}
						if (!mIsPushEvent && !mIsAlarmBoxPushEvent && mPreviewManager != null) {
							mPreviewManager.setIconMode(PlayWindowControl.WIN_STATES.PLAYING, winIndex, textName);
						}
					}
					break;
				case 103:
					winIndex = msg.arg1;
					String error = (String) msg.obj;
					if (mPreviewManager.checkInCurrentPage(winIndex)) {
						mPreviewManager.playFaild(winIndex, error);
					}
					break;
				case 105:
					Bundle bundle_notSupport = msg.getData();
					final int index_notSupport = bundle_notSupport.getInt("num");
					if (mPreviewManager.checkInCurrentPage(index_notSupport)) {
						String textName_notSupport = bundle_notSupport.getString("textName");
						mPreviewManager.playFaild(index_notSupport, textName_notSupport);
					}
					break;
				// Maps to the no-permission text and stops the cell rather than marking it failed.
				case -2147483269:
					Bundle bundle_errorUser = msg.getData();

					final int index_errorUser = bundle_errorUser.getInt("num");
					final String textName_errorUser = bundle_errorUser.getString("textName");

					String notPermission = getString(R.string.common_msg_no_permission) + " - " + textName_errorUser;
					mPreviewManager.stopWindow(index_errorUser, notPermission);
					break;
				case 107:
					Bundle bundle_errorSystem = msg.getData();

					final int index_errorSystem = bundle_errorSystem.getInt("num");
					final String textName_errorSystem = bundle_errorSystem.getString("textName");

					String connFailed = getString(R.string.common_connect_failed) + " - " + textName_errorSystem;
					mPreviewManager.playFaild(index_errorSystem, connFailed);
					break;
				case 106:
					winIndex = msg.arg1;
					error = (String) msg.obj;
					// Button 2 is the record button, the same one onRecordClick and onCloseAll
					// use.
					mPlayWindow.stopToolbarBtnFlash(winIndex, 2, IWindowComponent.FlashMode.Normal);
					showToast(error);
					break;
				case STREAM_PLAYED:
					int slideIndex = msg.arg1;
					if (mPreviewManager.checkInCurrentPage(slideIndex)) {
						mPreviewManager.playSuccess(slideIndex, "");
					}
					break;
				case PLAYBACK_SUCCUSS:
					hindProgressDialog();
					int playbackindex = msg.arg1;
					String tempName = (String) msg.obj;
					// Records the playback index before changleMenuState, which compares the
					// selected cell against it.
					if (mPreviewManager.checkInCurrentPage(playbackindex)) {
						mPlayWindow.enableEZoom(playbackindex);
						mPreviewManager.setPlaybackIndex(playbackindex);
						mIsSecPlaybackReq = false;
						changleMenuState(true, playbackindex);
						mPreviewManager.playSuccess(playbackindex, tempName);
					}
					break;
				case PLAYBACK_FAIL:
					hindProgressDialog();
					Bundle bundle_fail = msg.getData();
					final int num_fail = bundle_fail.getInt("num");
					final String error_fail = bundle_fail.getString("error");
					String textName_fail = bundle_fail.getString("textName");
					// The shown text is "error - label", while the toast shows only the error. The
					// cell then goes back to live preview.
					textName_fail = error_fail + " - " + textName_fail;
					if (mPreviewManager.checkInCurrentPage(num_fail)) {
						mPreviewManager.playFaild(num_fail, textName_fail);
						showToast(error_fail);
						mIsSecPlaybackReq = false;
						mPreviewManager.stopPlaybackAndStartPreView(num_fail,true);
						LogHelper.d("playback", "\u951f\u65a4\u62f7\u65f6\u951f\u622a\u51e4\u62f7\u5931\u951f\u6770\uff4f\u62f7\u951f\u65a4\u62f7\u8f6c\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7----"+ textName_fail,null);
					}

					break;
				default:
					break;
				}
				// Passes the message to the base Handler after the switch.
				super.handleMessage(msg);
			}
		};

		// Keeps the display on while previewing; onDestroy and onExit clear the flag.
		mActivity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Capture mode and PTZ step come from "dss_config", defaulting to 0 and 5. The step is
		// later cast to a byte for every PTZ command.
		SharedPreferences config = mActivity.getSharedPreferences("dss_config",Context.MODE_PRIVATE);
		mCaptureMode = config.getInt("captureMode", 0);
		mPTZStep = config.getInt("ptz", 5);

		mGuidConfig = getActivity().getSharedPreferences("preview_guide",Context.MODE_PRIVATE);
		mGuidEditor = mGuidConfig.edit();

		// The stored value is an index into 5-second steps: 0 gives 5, 5 gives 30, 11 gives 60,
		// i.e. (index+1)*5. A missing key reads 5 and so 30, and anything outside 0 to 11 falls
		// back to 15.
		int index = config.getInt("prePlaybackTime", 5);
		switch (index) {
		case 0:
			mPrePlaybackTime = 5;
			break;
		case 1:
			mPrePlaybackTime = 10;
			break;
		case 2:
			mPrePlaybackTime = 15;
			break;
		case 3:
			mPrePlaybackTime = 20;
			break;
		case 4:
			mPrePlaybackTime = 25;
			break;
		case 5:
			mPrePlaybackTime = 30;
			break;
		case 6:
			mPrePlaybackTime = 35;
			break;
		case 7:
			mPrePlaybackTime = 40;
			break;
		case 8:
			mPrePlaybackTime = 45;
			break;
		case 9:
			mPrePlaybackTime = 50;
			break;
		case 10:
			mPrePlaybackTime = 55;
			break;
		case 11:
			mPrePlaybackTime = 60;
			break;
		default:
			mPrePlaybackTime = 15;

			break;
		}

		// The capture sound is registered under slot 0 and handed to the manager, which plays it
		// on snapshots.
		MusicTool musicTool = new MusicTool(mActivity);
		musicTool.SetRes(0,R.raw.capture);
		mPreviewManager.setCaptureMusicTool(musicTool);

		Display display = mActivity.getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		// Orientation is derived here already so setConfiguration in initViewElement starts with
		// the right layout.
		if (screenWidth > screenHeight) {
			mIsPortrait = false;
		} else {
			mIsPortrait = true;
		}

		mHideHorMenuAnimation = AnimationUtils.loadAnimation(getActivity()
				.getApplicationContext(), R.anim.slide_top_to_bottom);
		mShowHorMenuAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.bottom_to_top);
		mControlViewWidrh = getResources().getDimensionPixelOffset(R.dimen.control_view_width);

		// The favorite adapter shows this list; onActivityResult refills it after a group is
		// added.
		mGroupList.addAll(GroupManager.instance().getAllGroups());
	}

	/**
	 * The drag-to-delete strip under a dragged cell. Its content view's selected state marks a
	 * drop over it, so dismissing always clears it.
	 */
	private void initDeletePopWindow() {
		View deletePopView = View.inflate(getActivity(),R.layout.preview_delete_window, null);
		mDeleteWindow = new PopupWindow(deletePopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mDeleteWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mDeleteWindow.getContentView().setSelected(false);
			}
		});
	}

	private void initFavoritePanel(final View lLayout) {
		View favLayout = View.inflate(mActivity, R.layout.menu_second_favorite, null);

		LinearLayout addGroup = (LinearLayout) favLayout.findViewById(R.id.add);
		addGroup.setOnClickListener(this);
		// The list is three 48dp rows high, for example 3 × 144 = 432 pixels on a 3x screen.
		int itemHeight = UIUtility.dip2px(mActivity, 48);
		int listHeight = itemHeight*3;
		ListView favList = (ListView) favLayout.findViewById(R.id.favorite_list);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, listHeight);
		favList.setLayoutParams(params);
		favList.setHeaderDividersEnabled(true);
		// An empty header view is added above the list, which shifts every item position by one.
		favList.addHeaderView(new View(getActivity()));
		mFavAdapter = new FavoriteListAdapter(mActivity, mGroupList);
		mFavAdapter.setCallBack(this);
		favList.setAdapter(mFavAdapter);
		favList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View itemView,
					final int itemPosition, final long id) {
				if (mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex()) != null) {
					// 列表首项为头部View
					int position = itemPosition - 1;
					// Because of the header, tapping the first group gives itemPosition 1 and list
					// index 0. The selected cell's channel is added to that group.
					DirectBaseCamera baseCamera = (DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
					Channel channel = mPreviewManager.cameraToChannel(baseCamera);
					if (channel == null) {
						return;
					}

					List<Integer> channels = new ArrayList<Integer>();
					channels.add(channel.getId());
					Group group = mGroupList.get(position);
					GroupManager.instance().addChannelsToGroup(group, channels);
					showToast(R.string.fav_channel_success);
					// The adapter is refreshed only while the popup is showing.
					if (mFavAdapter != null && mMenuSecondFavorite != null
							&& mMenuSecondFavorite.isShowing()) {
						mFavAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		View cancleBtn = favLayout.findViewById(R.id.cancle);
		cancleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				mMenuSecondFavorite.dismiss();
			}
		});
		// The popup width is the shorter side of the display, so it fits in both orientations; for
		// 1920x1080 it is 1080.
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		int realwidth = width;
		if (width > height) {
			realwidth = height;
		}

		mMenuSecondFavorite = new PopupWindow(favLayout, realwidth,LayoutParams.WRAP_CONTENT);
		mMenuSecondFavorite.setBackgroundDrawable(new BitmapDrawable());
		mMenuSecondFavorite.setOutsideTouchable(true);
		mMenuSecondFavorite.setFocusable(true);

	}

	/**
	 * Closing the flashlight popup returns to the home panel; its result callback hides the wait
	 * dialog.
	 */
	private void initFlashLightPanel(final View lLayout) {
		mMenuSecondFlashlight = lLayout.findViewById(R.id.menu_second_flashlight);
		mFlashPopWindow = new FlashPopWindow(mActivity,mMenuSecondFlashlight,mPlayWindow,mContralView);
		mFlashPopWindow.setOnDismissLinstener(new FlashPopWindow.CallBack() {
			@Override
			public void OnDismiss() {
				clearPreMenuIcon();
				showSecondHomePanel();
			}

			@Override
			public void onResult() {
				hindProgressDialog();
			}
		});
	}


	private void initHomeFunctionPanel(final View lLayout) {
		mMenuSecondHome = lLayout.findViewById(R.id.menu_second_home);

		mHomeWindow4 = (ImageView) mMenuSecondHome.findViewById(R.id.home_four_windows);
		mHomeWindow4.setOnClickListener(this);

		mHomeWindow9 = (ImageView) mMenuSecondHome
				.findViewById(R.id.home_nine_windows);
		mHomeWindow9.setOnClickListener(this);

		mHomeWindow16 = (ImageView) mMenuSecondHome
				.findViewById(R.id.home_sixteen_windows);
		mHomeWindow16.setOnClickListener(this);

		mMemorySwitch = (ImageView) mMenuSecondHome
				.findViewById(R.id.home_memory_switch);
		mMemorySwitch.setOnClickListener(this);

		mHomeFavorit = (ImageView) mMenuSecondHome
				.findViewById(R.id.home_favorite);
		mHomeFavorit.setOnClickListener(this);

		// Page tips sit with the home panel and are refreshed as soon as they are found.
		mPageTips = (PageTips)lLayout.findViewById(R.id.preview_pageTips);
		setPageTips();
	}

	/**
	 * Landscape views share the click handler with their portrait twins where an id pair exists in
	 * onClick. The landscape PTZ buttons reuse mContralView through their own
	 * ShowCloudControlListener instances.
	 */
	private void initLandscapeView(final View lLayout) {
		mWidthScreenLayout = (RelativeLayout) lLayout.findViewById(R.id.preview_landscape);
		mWidthScreenMenu = (RelativeLayout) lLayout.findViewById(R.id.preview32_landscape);
		mWidthMenu = (LinearLayout) lLayout.findViewById(R.id.preview32_land_menu);
		mHorCloudFunctionyout = (LinearLayout) lLayout.findViewById(R.id.menu_hor_layout_cloud);
		// 横屏菜单事件
		ImageView horCapture = (ImageView) lLayout.findViewById(R.id.menu_hor_capture);
		horCapture.setOnClickListener(this);
		mMenuHorWindowMode = (ImageView) lLayout.findViewById(R.id.menu_hor_window_mode);
		mMenuHorWindowMode.setOnClickListener(this);

		mMenuHorCloud = (ImageView) lLayout.findViewById(R.id.menu_hor_cloud);
		mMenuHorCloud.setOnClickListener(this);

		mMenuHorFishEye = (ImageView) lLayout.findViewById(R.id.menu_hor_fisheye);
		mMenuHorFishEye.setOnClickListener(this);
		mMenuHorFavorite = (ImageView) lLayout.findViewById(R.id.menu_hor_favorite);
		mMenuHorFavorite.setOnClickListener(this);

		mMenuHorSound = (ImageView) lLayout.findViewById(R.id.menu_hor_sound);
		mMenuHorSound.setSelected(false);
		mMenuHorSound.setOnClickListener(this);

		mMenuHorTalk = (ImageView) lLayout.findViewById(R.id.menu_hor_talk);
		mMenuHorTalk.setOnClickListener(this);

		mMenuHorAlarm = (ImageView) lLayout.findViewById(R.id.menu_hor_alarm);
		mMenuHorAlarm.setOnClickListener(this);

		mMenuHorRecord = (ImageView) lLayout.findViewById(R.id.menu_hor_record);
		mMenuHorRecord.setOnClickListener(this);

		// 横屏云台控制View
		ImageView zoomImageView = (ImageView) lLayout.findViewById(R.id.menu_hor_ptz_zoom);
		zoomImageView.setOnClickListener(new ShowCloudControlListener(mContralView, PTZ_ZOOM));

		ImageView focusImageView = (ImageView) lLayout.findViewById(R.id.menu_hor_ptz_focus);
		focusImageView.setOnClickListener(new ShowCloudControlListener(mContralView, PTZ_FOCUS));

		ImageView apertureImageView = (ImageView) lLayout.findViewById(R.id.menu_hor_ptz_aperture);
		apertureImageView.setOnClickListener(new ShowCloudControlListener(mContralView, PTZ_APERTURE));
		ImageView ptzLocate = (ImageView) lLayout.findViewById(R.id.menu_hor_ptz_locate);
		ptzLocate.setOnClickListener(this);
	}

	private void initMenu(final View rly) {
		initSplitView(rly);
		mHeightScreenMenu = (RelativeLayout) rly.findViewById(R.id.menu_layout);
		mHeightScreenMenu.bringToFront();

		mMenuRecord = (ImageView) rly.findViewById(R.id.menu_record);
		mMenuRecord.setOnClickListener(this);

		mMenuSnap = (ImageView) rly.findViewById(R.id.menu_capture);
		mMenuSnap.setOnClickListener(this);

		mMenuPlayback = (ImageView) rly.findViewById(R.id.menu_playback);
		mMenuPlayback.setOnClickListener(this);

		mMenuCloud = (ImageView) rly.findViewById(R.id.menu_cloud);
		mMenuCloud.setOnClickListener(this);

		mMenuFishEye = (ImageView) rly.findViewById(R.id.menu_fisheye);
		mMenuFishEye.setOnClickListener(this);

		mMenuStream = (ImageView) rly.findViewById(R.id.menu_stream);
		mMenuStream.setOnClickListener(this);

		mMenuAlarm = (ImageView) rly.findViewById(R.id.menu_alarm);
		mMenuAlarm.setOnClickListener(this);

		mMenuSound = (ImageView) rly.findViewById(R.id.menu_sound);
		mMenuSound.setOnClickListener(this);

		mMenuTalk = (ImageView) rly.findViewById(R.id.menu_talk);
		mMenuTalk.setOnClickListener(this);
		// A long press opens the talk device list except in push modes. Returning false lets the
		// normal click follow.
		mMenuTalk.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (!mIsPushEvent && !mIsAlarmBoxPushEvent) {
					onLongTalkClick();
				}
				return false;
			}
		});
		
		mMenuColor = (ImageView) rly.findViewById(R.id.menu_color);
		mMenuColor.setOnClickListener(this);

		final ImageView img_right = (ImageView) rly.findViewById(R.id.rightpull);
		final ImageView img_left = (ImageView) rly.findViewById(R.id.leftpull);

		final CustomHorizontalScrollView hScroll = (CustomHorizontalScrollView) rly.findViewById(R.id.hscroll_layout);
		hScroll.setSmoothScrollingEnabled(true);
		// The scroll view is given the fragment's handler.
		hScroll.setHandler(mHandler);
		hScroll.setOnScrollStateChangedListener(new CustomHorizontalScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(final CustomHorizontalScrollView.ScrollType scrollType) {
				int slideX = 0;
				switch (scrollType) {
				case IDLE:
				case TOUCH_SCROLL :
					Rect rect = new Rect();
					hScroll.getDrawingRect(rect);
					int screenRight = rect.right;
					getHorScrollWith(hScroll);
					slideX = hScroll.getScrollX();
					// Within 50 pixels of the start the right arrow shows. Once the visible right
					// edge reaches the cached edge it is hidden. The left arrow is hidden in every
					// case.
					if (slideX <= 50) {
						img_left.setVisibility(View.GONE);
						img_right.setVisibility(View.VISIBLE);
					} else if (screenRight >= mScrollRightEdg) {
						img_left.setVisibility(View.GONE);
						img_right.setVisibility(View.INVISIBLE);
					} else {
						img_left.setVisibility(View.GONE);
						img_right.setVisibility(View.VISIBLE);
					}
					Log.e("Scroll\u951f\u65a4\u62f7\u7f18", "" + slideX);
					break;
				default:
					break;
				}
			}
		});
	}

	private void initPlayView(final View lLayout) {
		mPlayWindowParent = (RelativeLayout) lLayout.findViewById(R.id.playwindow_parent);
		mPlayWindow = (PlayWindow) lLayout.findViewById(R.id.playwindow);
		// Push and alarm-box launches get a single 1x1 grid; a push also freezes the layout. Other
		// launches get 16 cells shown in the saved split.
		if(mIsPushEvent){
			mPlayWindow.init(1,1,0);
			mPlayWindow.setFreezeMode(true);
		}else if(mIsAlarmBoxPushEvent){
			mPlayWindow.init(1,1,0);
		}else if(mIsAlarmBox){
			mPlayWindow.init(1,1,0);
		}else{
			mPlayWindow.init(MAX_WIN_COUNT, mWindowNum, 0);
		}
		// The manager receives the window and player events first and forwards them to this
		// fragment through PreviewCallback.
		mPlayWindow.setWindowListener(mPreviewManager);
		mPlayWindow.setPlayerEventListener(mPreviewManager);
		mPlayWindow.setWindowPolicy(new CustomPolicy());
		mPlayWindow.setCellSelected(0);
		// The manager needs the play window and the handler before any channel is played.
		mPreviewManager.setPlayWindow(mPlayWindow);
		mPreviewManager.setHandler(mHandler);
	}

	private void initSecondPanel(final View lLayout) {
		mParentFunctionLayout = (RelativeLayout) lLayout.findViewById(R.id.parent_fuction_layout);

		mFunctionLayout = (RelativeLayout) lLayout.findViewById(R.id.function_layout);

		// This control view is replaced inside initCloudPanel.
		mContralView = View.inflate(mActivity, R.layout.ptz_control_menu, null);
		mContralView.setTag(false);
		initHomeFunctionPanel(lLayout);

		initCloudPanel(lLayout);

		initStreamPanel(lLayout);

		initFavoritePanel(lLayout);

		initFlashLightPanel(lLayout);

		initAlarmOutPanel();

		initColorPanel(lLayout);

	}

	private void initSplitView(final View rly) {
		View splitView = View.inflate(mActivity, R.layout.preview_choose_split_layout, null);
		mPopSplitView = new PopupWindow(splitView,
				getResources().getDimensionPixelOffset(R.dimen.popup_up_split_width),
				getResources().getDimensionPixelOffset(R.dimen.popup_up_split_height));
		mPopSplitView.setBackgroundDrawable(new BitmapDrawable());
		mPopSplitView.setOutsideTouchable(true);
		mPopSplitView.setFocusable(true);
		// The split popup's dismiss listener does nothing.
		mPopSplitView.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
		mMenuSplit4 = (ImageView) splitView.findViewById(R.id.livepreview_foursplit_btn);
		mMenuSplit4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				setSplitMode(4);
			}
		});
		mMenuSplit9 = (ImageView) splitView.findViewById(R.id.livepreview_ninesplit_btn);
		mMenuSplit9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				setSplitMode(9);
			}
		});
		mMenuSplit16 = (ImageView) splitView.findViewById(R.id.livepreview_sixteensplit_btn);
		mMenuSplit16.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				setSplitMode(16);
			}
		});
	}

	private void initStreamPanel(final View lLayout) {
		mMenuSecondStream = lLayout.findViewById(R.id.menu_second_stream);
		mStreamHD = (LinearLayout) mMenuSecondStream.findViewById(R.id.stream_hd);
		mStreamSD = (LinearLayout) mMenuSecondStream.findViewById(R.id.stream_sd);

		LinearLayout streamHDSetting = (LinearLayout) mMenuSecondStream.findViewById(R.id.stream_hd_edit);
		LinearLayout streamSDSetting = (LinearLayout) mMenuSecondStream.findViewById(R.id.stream_sd_edit);

		// 2 and 3 are the stream type values that changeStreamType and onStreamClick treat as HD
		// and SD.
		mStreamHD.setOnClickListener(new ChangeStreamRateListener(2));
		mStreamSD.setOnClickListener(new ChangeStreamRateListener(3));

		// The frame settings popup is filled per click by GetStreamCnfigListener.
		View frameSettingView = View.inflate(mActivity, R.layout.fream_setting, null);
		mStreamSettingView = new PopupWindow(frameSettingView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mStreamSettingView.setOutsideTouchable(true);
		mStreamSettingView.setBackgroundDrawable(new BitmapDrawable());

		streamHDSetting.setOnClickListener(new GetStreamCnfigListener(2));
		streamSDSetting.setOnClickListener(new GetStreamCnfigListener(3));
	}

	private void initTitle(final View lLayout) {
		mTitleLayout = (RelativeLayout) lLayout.findViewById(R.id.title_layout);
		mTitleLayout.setVisibility(View.VISIBLE);

		TextView title_textView = (TextView) lLayout.findViewById(R.id.title_center);
		title_textView.setText(R.string.fun_preview);
		ImageView leftImageView = (ImageView) lLayout.findViewById(R.id.title_left_image);
		leftImageView.setVisibility(View.VISIBLE);
		// Inside an alarm box the back button leads to the part editor and the right button is
		// hidden. Otherwise the left button opens the main menu and the right one the device list
		// for multiple channels.
		if(mIsAlarmBox){
			leftImageView.setBackgroundResource(R.drawable.title_manage_back_btn);
		}
		leftImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if(!UIUtility.isFastDoubleClick()){
					if(mIsAlarmBox){
						((PartDetailActivity)getActivity()).switchContent(new PartEditFragment(),-1);
					}else{
						UIUtility.showLeftMainMenu(LivePreviewFragment.this);
					}
				}
			}
		});

		mRightButton = (ImageView) lLayout.findViewById(R.id.title_right_image);
		if(mIsAlarmBox){
			mRightButton.setVisibility(View.INVISIBLE);
		}else{
			mRightButton.setVisibility(View.VISIBLE);
			mRightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View view) {
					if(!UIUtility.isFastDoubleClick()){
						openDeviceList("multiopen");
					}
				}
			});
		}
		

	}

	private void initViewElement(final View mRootView) {
		
		// The background is a scaled bitmap of livepreview_bg, with 8 as the scale argument.
		mRootView.findViewById(R.id.main_content_fragment).setBackground(
				new BitmapDrawable(BitmapUtils.saclebackground(getActivity(),R.drawable.livepreview_bg, 8)));
		
		initTitle(mRootView);
		initGuidView(mRootView);
		initPlayView(mRootView);
		initDeletePopWindow();
		initMenu(mRootView);
		initSecondPanel(mRootView);
		initLandscapeView(mRootView);
		// Runs after every view is found, since it touches title, menus, landscape layout and page
		// tips. setCenterBarHeight then reads the sizes it set.
		setConfiguration();
		setCenterBarHeight();
		setIconSpace(mRootView);
		
	}

	/**
	 * Needs both the OEM switch set to the string "true" and a VTO push launch.
	 */
	private boolean isShowVTOFun() {
		if (OEMConfig.instance().getEnableVTO().equals("true")
				&& mIsVTOPushEvent) {
			return true;
		}
		return false;
	}

	private void onAddGroupClick() {
		int curIndex = mPlayWindow.getSelectedWindowIndex();
		DirectBaseCamera baseCamera = (DirectBaseCamera) mPlayWindow.getCamera(curIndex);
		if (baseCamera != null) {
			Channel channel = mPreviewManager.cameraToChannel(baseCamera);
			// mIsOpenDialog keeps a second dialog from opening; onActivityResult clears it.
			if (channel != null && !mIsOpenDialog) {
				Intent intent = new Intent();
				intent.putExtra("type", 5);
				intent.putExtra("channel_id", channel.getId());
				intent.setClass(mActivity, DialogActivity.class);
				startActivityForResult(intent, 5);
				mIsOpenDialog = true;
			}
		}
	}

	private void onAlarmOutClick(final View v) {
		if (mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex()) != null && !mIsOpenDialog) {
			showProgressDialog(R.string.common_msg_get_cfg, false);
			v.setSelected(true);
			int deviceID = Integer.valueOf(((DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex())).getLoginParam().deviceID);
			mAlarmPopwindow.setDeviceId(deviceID);
			int x = 0;
			int width = 0;
			int height = 0;
			int y = 0;
			// The popup is 144dp high. In portrait it spans the play window's width and is raised
			// above the menu. In landscape its width is the play window's height, centered
			// horizontally and raised above the side menu.
			if (mIsPortrait) {
				width = mPlayWindow.getWidth();
				height = UIUtility.dip2px(mActivity, 144);
				y = height + mHeightScreenMenu.getHeight();
			} else {
				width = mPlayWindow.getHeight();
				height = UIUtility.dip2px(mActivity, 144);
				x = (mRootView.getWidth() - width) / 2;
				y = height + mWidthMenu.getHeight();
			}

			mAlarmPopwindow.showPopWindow(mRootView, width, height, x, -y);
			stopHideHorMenu();
			mIsOpenDialog = true;
		}
	}

	private void onAudioClick() {
		if (mPreviewManager.isPlaying()) {
			// A running talk is stopped first and audio is switched on later by onStopTalkResult.
			if (mIsTalking) {
				stopTalk(true);
				mIsOpenAudio = true;
			} else {
				mPreviewManager.switchAudio(mPlayWindow.getSelectedWindowIndex());
			}
		}
	}

	// 点击颜色调节执行方法
	private void onColorClick(final View v) {
		// Needs at least one cell and playback. Tapping the open color icon closes it; otherwise
		// panels are cleared, the icon becomes current and the color read starts.
		if (!mPreviewManager.isZeroWindow() && mPreviewManager.isPlaying()) {
			if (mCurrentMenuView == v) {
				clearPreMenuIcon();
				showSecondHomePanel();
			} else {
				clearSecondPanel(true);
				mCurrentMenuView = (ImageView) v;
				v.setSelected(true);
				getColorState();
				mMenuSecondColor.setVisibility(View.VISIBLE);
				mMenuSecondColor.startAnimation(mShowHorMenuAnimation);
			}

		}
	}

	private void onFavoriteClick() {
		mMenuSecondFavorite.showAtLocation(mPlayWindow, Gravity.BOTTOM, 0, 0);
	}

	// 点击鱼眼实现方法
	private void onFishEyeClick(final View v) {
		// Needs a played stream and enableFishEye to succeed. Zoom is reset and disabled, and the
		// cell is maximized unless the view was already single, which is remembered in
		// mIsMaxWhenPTZ.
		if (!mPreviewManager.isZeroWindow()) {
			int curIndex = mPlayWindow.getSelectedWindowIndex();
			if (v.isSelected()) {
				clearPreMenuIcon();
				showSecondHomePanel();

				exitFishEyeMode(true);
			} else if (mPlayWindow.isStreamPlayed(curIndex)) {
				if (mPlayWindow.enableFishEye(curIndex)) {
					clearSecondPanel(false);
					showSecondHomePanel();

					mPlayWindow.setIdentity(curIndex);
					mPlayWindow.stopToolbarBtnFlash(curIndex, 0, IWindowComponent.FlashMode.Normal);
					mPlayWindow.disableEZoom(curIndex);
					mIsFishMode = true;
					if (mPlayWindow.getPageCellNumber() == 1) {
						mIsMaxWhenPTZ = true;
					} else {
						mIsMaxWhenPTZ = false;
						mIsBecomeMaxOrMin = true;
						mPlayWindow.maximizeWindow(curIndex);
					}
					v.setSelected(true);
					mCurrentMenuView = (ImageView) v;
					
					// The first gesture guide page shows until the user has tapped through it
					// once.
					if (mGuidConfig.getBoolean(IS_FIRST_PTZ_GUESTURE1, true)) {
						guidePtzGesture1.setVisibility(View.VISIBLE);
					} else {
						guidePtzGesture1.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	private void onFlashLightClick(final View v) {
		if (mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex()) != null && !mPreviewManager.isZeroWindow()) {
			// Any open mode and panel closes first. A second tap on the same icon returns to home;
			// otherwise the flashlight config for the cell's device is loaded behind a wait
			// dialog.
			clearSecondPanel(true);
			if (mCurrentMenuView == v) {
				showSecondHomePanel();
			} else {
				showProgressDialog(R.string.common_msg_get_cfg, false);
				mCurrentMenuView = (ImageView) v;
				mCurrentMenuView.setSelected(true);
				mMenuSecondFlashlight.setVisibility(View.VISIBLE);
				int deviceID = Integer.valueOf(((DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex())).getLoginParam().deviceID);
				mFlashPopWindow.setDeviceId(deviceID);
				mFlashPopWindow.showPopWindow();
			}

		}
	}

	private void onHorCloudClick(final View v) {
		if (!mPreviewManager.isZeroWindow()) {
			final int curIndex = mPlayWindow.getSelectedWindowIndex();
			if (v.isSelected()) {
				clearHorCloudPanel();
				exitCloudMode(true);
			} else if (mPreviewManager.isPlaying()) {
				showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
				// hasPTZPermission runs on a worker thread and the result is handled through
				// mHandler. Code 5 shows the SDK's last error, code 4 the no-permission text, and
				// any other code enters cloud mode.
				new Thread(new Runnable() {
					@Override
					public void run() {
						
						final int ret = mPreviewManager.hasPTZPermission();
						mHandler.post(new Runnable(){
							@Override
							public void run() {
								hindProgressDialog();
								if (ret == 5) {
									showToast(ErrorHelper.getError(INetSDK.GetLastError(), getActivity()));
								}else if(ret == 4){
									showToast(R.string.common_msg_no_permission);
								}else{
									// Fish-eye is left without restoring the cell, since cloud
									// mode maximizes it again next unless the view is single.
									exitFishEyeMode(false);
									mPlayWindow.setIdentity(curIndex);
									mPlayWindow.stopToolbarBtnFlash(curIndex, 0, IWindowComponent.FlashMode.Normal);
									mPlayWindow.disableEZoom(curIndex);
									mPlayWindow.enablePTZ(curIndex);
									mIsCloudMode = true;
									if (mPlayWindow.getPageCellNumber() == 1) {
										mIsMaxWhenPTZ = true;
									} else {
										mIsMaxWhenPTZ = false;
										mIsBecomeMaxOrMin = true;
										mPlayWindow.maximizeWindow(curIndex);
									}
									v.setSelected(true);
									Animation showMenuAnim = AnimationUtils.loadAnimation(mActivity,R.anim.menu_slide_right);
									stopHideHorMenu();
									mHorCloudFunctionyout.setVisibility(View.VISIBLE);
									mHorCloudFunctionyout.startAnimation(showMenuAnim);
								}
							}
						});

					}
				}).start();
			}
		}
	}

	/**
	 * The preset popup opens at the bottom center after any PTZ control view is removed.
	 */
	private void onHorLocateClick() {
		removeControlView();
		mPTZView.showAtLocation(mRootView, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
	}

	private void onHorWindowModeClick(final View v) {
		// 退出特殊状态
		exitCloudMode(false);
		// Cycles the split 1 to 4, 4 to 9, 9 to 16 and 16 back to 4. Only the move out of a single
		// cell restores the selected cell, with mIsBecomeMaxOrMin set first.
		exitFishEyeMode(false);
		switch (mPlayWindow.getSplitNumber()) {
		case 1:
			mWindowNum = 4;
			mPlayWindow.setSplitMode(4);
			mIsBecomeMaxOrMin = true;
			mPlayWindow.resumeWindow(mPlayWindow.getSelectedWindowIndex());
			mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
			break;
		case 4:
			mWindowNum = 9;
			mPlayWindow.setSplitMode(9);
			mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_9window_s);
			break;
		case 9:
			mWindowNum = 16;
			mPlayWindow.setSplitMode(16);
			mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_16window_s);
			break;
		case 16:
			mWindowNum = 4;
			mPlayWindow.setSplitMode(4);
			mMenuHorWindowMode.setImageResource(R.drawable.horizontal_liveperview_4window_s);
			break;
		default:
			break;
		}
		resetHideHorMenu();
	}

	/**
	 * The current talk device id is passed to the list, and mIsOpenDialog blocks a second list
	 * until onActivityResult.
	 */
	private void onLongTalkClick() {
		if (!mIsOpenDialog) {
			Intent intent = new Intent();
			intent.putExtra("talkId", mTalkDeviceId);
			intent.setClass(mActivity, DeviceTalkActivity.class);
			startActivityForResult(intent, AppDefine.IntentCode.OPEN_TALK_LIST_REQUEST_CODE);
			mIsOpenDialog = true;
		}
	}

	private void onPorCloudClick(final View v) {
		if (!mPreviewManager.isZeroWindow()) {
			final int curIndex = mPlayWindow.getSelectedWindowIndex();
			// A second tap leaves cloud mode and restores the cell. A played stream triggers the
			// same background permission check as the landscape button, and success shows the
			// portrait cloud panel as the current menu.
			if (mCurrentMenuView == v) {
				clearSecondPanel(true);
				showSecondHomePanel();
			} else if (mPlayWindow.isStreamPlayed(curIndex)) {
				showProgressDialog(getActivity().getResources().getString(R.string.common_msg_get_cfg), false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						final int ret = mPreviewManager.hasPTZPermission();
						mHandler.post(new Runnable(){
							@Override
							public void run() {
								hindProgressDialog();
								if (ret == 5) {
									showToast(ErrorHelper.getError(INetSDK.GetLastError(), getActivity()));
								}else if(ret == 4){
									showToast(R.string.common_msg_no_permission);
								}else{

									clearPreMenuIcon();
									exitFishEyeMode(false);
									mPlayWindow.setIdentity(curIndex);
									mPlayWindow.stopToolbarBtnFlash(curIndex, 0, IWindowComponent.FlashMode.Normal);
									mPlayWindow.disableEZoom(curIndex);
									mPlayWindow.enablePTZ(curIndex);
									
									mIsCloudMode = true;
									if (mPlayWindow.getPageCellNumber() == 1) {
										mIsMaxWhenPTZ = true;
									} else {
										mIsMaxWhenPTZ = false;
										mIsBecomeMaxOrMin = true;
										mPlayWindow.maximizeWindow(curIndex);
									}
									v.setSelected(true);
									mCurrentMenuView = (ImageView) v;
									mMenuSecondCloud.setVisibility(View.VISIBLE);
									mMenuSecondCloud.startAnimation(mShowHorMenuAnimation);
								}
							}
						});

					}
				}).start();
			}
		}
	}

	private void onRealTimeClick(final View v) {
		if (!mPreviewManager.isZeroWindow()) {
			// A second tap only clears the icon, then the toggle below still runs. Without any
			// playing cell nothing happens.
			if (mCurrentMenuView == v) {
				resetCurrentMenuView();
			} else {
				if (!mPreviewManager.isPlaying()) {
					return;
				} else {
					clearSecondPanel(true);
					showSecondHomePanel();
					mCurrentMenuView = (ImageView) v;
					v.setSelected(true);
				}

			}
			// The saved playback length is passed to the manager.
			mPreviewManager.onRealTimeClick(mPrePlaybackTime);
		}
	}

	private void onRecordClick() {
		int curIndex = mPlayWindow.getSelectedWindowIndex();
		if (mPlayWindow.isStreamPlayed(curIndex)) {
			Device device = mPreviewManager.getDevcieByWindowIndex(mPlayWindow.getSelectedWindowIndex());
			if (device != null) {
				LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
				DirectBaseCamera baseCamera = (DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
				// Asks the device for a key frame on the selected channel through its login
				// handle, then releases the handle by device id.
				INetSDK.MakeKeyFrame(loginHandle.handle, baseCamera.getChannel(), 0);
				LoginManager.instance().release(String.valueOf(device.getId()));
			}

			if (!mPlayWindow.isRecording(curIndex)
					&& mPlayWindow.isStreamPlayed(curIndex)) {
				String recordPath = null;
				// Recordings go to "/snapshot/video/" under the storage path, or to
				// "/snapshot/alarmbox/video/" for alarm-box launches.
				if (!mIsAlarmBox && !mIsAlarmBoxPushEvent) {
					recordPath = SDCardUtil.getSDCardPath() + "/snapshot/video/";
				} else {
					recordPath = SDCardUtil.getSDCardPath()	+ "/snapshot/alarmbox/video/";
				}
				
				mPreviewManager.startRecord(curIndex, recordPath, 2);
				long startTime = System.currentTimeMillis();
				mPlayWindow.addFlag(curIndex, "startTime", startTime);
			} else {
				// A stop within one second of the start is ignored: started at t, a tap at t+800
				// ms returns early and the recording continues.
				if( mPlayWindow.getFlag(curIndex, "startTime") != null){
					long startTime = (Long)mPlayWindow.getFlag(curIndex, "startTime");
					long endTime = System.currentTimeMillis();
					if ((endTime - startTime) < 1000) {
						return;
					}
				}
				mPreviewManager.stopRecord(curIndex, 2);
			}
		}

	}

	/**
	 * Centers the split popup over the split button by shifting it left by half its width, and
	 * lifts it 4 pixels.
	 */
	private void onSplitClick() {
		showAsPullUp(mPopSplitView, mMenuSplit, mHeightScreenMenu,
				-mPopSplitView.getWidth() / 2, -4);
	}

	// 点击流畅度调节实现方法
	private void onStreamClick(final View v) {
		// A second tap closes the stream panel. Otherwise the panel opens with HD or SD marked
		// from the cell camera's current type.
		if (!mPreviewManager.isZeroWindow()) {
			if (mCurrentMenuView == v) {
				clearPreMenuIcon();
				showSecondHomePanel();
			} else if (mPreviewManager.isPlaying()) {
				clearSecondPanel(true);
				mCurrentMenuView = (ImageView) v;
				v.setSelected(true);
				final int curIndex = mPlayWindow.getSelectedWindowIndex();

				DirectBaseCamera baseCamera = (DirectBaseCamera) mPlayWindow
						.getCamera(curIndex);
				mMenuSecondStream.setVisibility(View.VISIBLE);
				mMenuSecondStream.startAnimation(mShowHorMenuAnimation);
				if (baseCamera.getStreamType() == 2) {
					mStreamSD.setSelected(false);
					mStreamHD.setSelected(true);
				} else {
					mStreamHD.setSelected(false);
					mStreamSD.setSelected(true);
				}
			}
		}

	}

	// 按钮流程事件开启对讲
	private void onTalkClick(final View v) {
		// A tap while talking stops the talk. With playback running, audio stops and a talk starts
		// for the selected cell's device.
		int slideIndex = mPlayWindow.getSelectedWindowIndex();
		if (mIsTalking) {
			showProgressDialog(R.string.common_msg_wait, false);
			stopTalk(true);
		} else if (mPreviewManager.isPlaying()) {
			showProgressDialog(R.string.common_msg_wait, false);
			mPreviewManager.stopAudio();
			final Device devcie = mPreviewManager.getDevcieByCurWindow();
			Channel channel = mPreviewManager.getChannelByCurWindow();
			IN_StartTalkParam param = new IN_StartTalkParam();
			param.mIndex = slideIndex;
			param.mLoginDevice = devcie;
			// For VTO pushes the talk carries the call id as a 128-byte UTF-8 buffer and registers
			// this fragment for call-state changes. Multi-channel VTO devices talk through the
			// push target when the channel is VTO.
			if (isShowVTOFun()) {
				param.mIsVTO = true;
				if (mCallID != null) {
					param.mCallID = StringUtility.StringToByteArray(mCallID, "UTF-8", 128);
				}

				if (devcie.isHasVTO() && (devcie.getChannelCount() > 1) && channel.isVTO()) {
					param.mTalkWithChannel = true;
					param.mTargetID = mTarget;
				} else {
					param.mTalkWithChannel = false;
				}

				param.mCallStateCallBack = this;
			} else {
				param.mIsVTO = false;
				param.mTalkWithChannel = false;
			}
			TalkModule.instance().startTalk(param);
		}
	}

	// 单点开门
	private void onUnlockClick() {
		// The unlock request runs on a worker thread and the toast is posted back to the UI
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final DirectBaseCamera baseCamera = (DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
				if (baseCamera == null) {
					showToast(R.string.open_door_failed);
					return;
				}

				Device device = DeviceManager.instance().getDeviceByID(Integer.valueOf(baseCamera.getLoginParam().deviceID));
				if (device == null) {
					showToast(R.string.open_door_failed);
					return;
				}
				String channel = null;
				// A channel is passed only for VTO devices with more than one channel; otherwise
				// it stays null.
				if (device.isHasVTO() && (device.getChannelCount() > 1)) {
					channel = String.valueOf(baseCamera.getChannel());
				}
				final int ret = mPreviewManager.unLock(device, channel, 0);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (ret == 0) {
							showToast(R.string.open_door_success);
						} else {
							showToast(R.string.open_door_failed);
						}
					}
				});

			}
		}).start();
	}

	/**
	 * Despite its name, illegalChannels holds the ids of channels already shown, sent to the list
	 * as "openChannels". from is passed as "type".
	 */
	private void openDeviceList(final String from) {
		ArrayList<Integer> illegalChannels = new ArrayList<Integer>();
		Map<Integer, Camera> cameras = mPlayWindow.getAllCameras();
		Set<Integer> indexs = cameras.keySet();
		for (int index : indexs) {
			DirectBaseCamera camera = (DirectBaseCamera) cameras.get(index);
			Channel channel = mPreviewManager.cameraToChannel(camera);
			if (channel != null) {
				illegalChannels.add(channel.getId());
			}
		}
		Intent intent = new Intent();
		intent.putExtra("type", from);
		intent.putExtra("source", "live");
		intent.putIntegerArrayListExtra("openChannels", illegalChannels);
		intent.setClass(mActivity, DeviceListActivity.class);
		startActivityForResult(intent, AppDefine.IntentCode.OPEN_DEVICE_LIST);
	}

	private void openPushRealPlay() {
		LogHelper.d("pushReaPlay", "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u606f\u951f\u65a4\u62f7" + mPushMsg, null);
		// The push message is split on "::". Fields 1, 2 and 3 are read as the device id, channel
		// number and a marker, and fields 8 and 9 are read for VTO pushes.
		String[] result = mPushMsg.split("::");
		String deviceId = result[1];
		String channelNum = result[2];
		String alarmLocal = result[3];

		// An "AlarmLocal" marker clamps the channel to the device's last channel. A device with 4
		// channels and number 6 becomes 3.
		if (alarmLocal.equals("AlarmLocal")) {
			Device dev = DeviceManager.instance().getDeviceByID(
					(Integer.parseInt(deviceId)));
			if ((dev.getChannelCount() - 1) < Integer.valueOf(channelNum)) {
				channelNum = String.valueOf(dev.getChannelCount() - 1);
			}
		}

		if (isShowVTOFun()) {
			// The literal "NULL" in field 8 means no target.
			if ("NULL".equals(result[8])) {
				mTarget = null;
			} else {
				mTarget = result[8];
			}
			mCallID = result[9];
			LogHelper.d("door", "mTarget:" + mTarget + ",mCallID:" + mCallID,
					null);
		}

		// A channel not found in the database is reported in the selected cell with code 103; a
		// found one is opened in the current cell.
		Channel channel = ChannelManager.instance().getChannelByDIDAndNum(Integer.parseInt(deviceId), Integer.parseInt(channelNum));
		if (channel == null) {
			String error = mActivity.getString(R.string.push_chn_not_exist);
			postHandle(mPlayWindow.getSelectedWindowIndex(), error, 103);
		} else {
			int channelId = channel.getId();
			mPreviewManager.playChannel(mCurrentIndex,channelId);
		}
	}

	/**
	 * 0 to 4 channels use 4 cells, 5 to 9 use 9 and more use 16; 6 ids give 9.
	 */
	private void openWindowsByChannels(final int count) {
		if (count <= 4) {
			setSplitMode(4);
		} else if (count <= 9) {
			setSplitMode(9);
		} else {
			setSplitMode(16);
		}
	}

	/**
	 * Removes the PTZ control view only if the tag says it is attached, so it is safe to call when
	 * nothing is shown.
	 */
	private void removeControlView() {
		if ((Boolean) mContralView.getTag()) {
			mPlayWindowParent.removeView(mContralView);
			mContralView.setTag(false);
		}
	}

	/**
	 * In landscape, resets the hide animation and the counter so HideHorMenuThread counts five
	 * seconds from this tap.
	 */
	private void resetHideHorMenu() {
		if (!mIsPortrait) {
			mHideHorMenuAnimation.reset();
			mShowSecond = 0;
		}
	}

	private void setCenterBarHeight() {
		int barHeight = mTitleLayout.getLayoutParams().height;
		int precentHeight = mPlayWindowParent.getLayoutParams().height;
		int suspendboxHeight = mHeightScreenMenu.getLayoutParams().height;
		WindowManager mWM = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		// The bottom panel takes the rest of the display height. For example 1920 - 150 title -
		// 1080 play area - 200 menu gives 490.
		int bottomHeight = mWM.getDefaultDisplay().getHeight() - barHeight - precentHeight - suspendboxHeight;
		LayoutParams mLayoutParams = (LayoutParams) mParentFunctionLayout.getLayoutParams();
		mLayoutParams.height = bottomHeight;
		mParentFunctionLayout.setLayoutParams(mLayoutParams);
	}

	private void setConfiguration() {
		setPlayWindowLayout(mIsPortrait);
		// Portrait leaves full screen and places the page tips below the play area in small white
		// text. Landscape goes full screen, puts the tips at the top and hides the color control.
		if (mIsPortrait) {
			
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getHeightScreen();
			
			LayoutParams pageLayoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT,UIUtility.dip2px(mActivity, 17));
			pageLayoutParams.addRule(RelativeLayout.BELOW,R.id.livepreview_relativelayout);
			pageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			pageLayoutParams.setMargins(0, UIUtility.dip2px(mActivity, 2), 0, 0);
			mPageTips.setLayoutParams(pageLayoutParams);
			mPageTips.setTextBackground(R.drawable.livepreview_body_turn_page_bg);
			mPageTips.setTextColor(Color.WHITE);
			mPageTips.setTextSize(10);
			mPageTips.bringToFront();
			
		} else {
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWidthScreen();
			mPageTips.setVisibility(View.VISIBLE);
			LayoutParams pageLayoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT,UIUtility.dip2px(mActivity, 17));
			pageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
			pageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			pageLayoutParams.setMargins(0, UIUtility.dip2px(mActivity, 5),0, 0);
			mPageTips.setLayoutParams(pageLayoutParams);
			mPageTips.setBackGroud(R.drawable.horizontal_switching_bg);
			mPageTips.setTextColor(this.getResources().getColor(R.color.white));
			mPageTips.setTextSize(12);
			mPageTips.setTipsBgRes(R.drawable.livepreview_body_selected_n,R.drawable.livepreview_body_selected_h);
			mPageTips.bringToFront();
			
			mColorControlView.setVisibility(View.GONE);
		}
		setPageTips();
	}

	/**
	 * Each guide page stores its own key as false when tapped, then shows the next page; the third
	 * page only hides itself.
	 */
	private void setGuideListener() {
		guidePtzGesture1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mGuidEditor.putBoolean(IS_FIRST_PTZ_GUESTURE1, false);
				mGuidEditor.commit();
				guidePtzGesture1.setVisibility(View.GONE);
				guidePtzGesture2.setVisibility(View.VISIBLE);
				
			}
		});
		 
		guidePtzGesture2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mGuidEditor.putBoolean(IS_FIRST_PTZ_GUESTURE2, false);
				mGuidEditor.commit();
				guidePtzGesture2.setVisibility(View.GONE);
				guidePtzGesture3.setVisibility(View.VISIBLE);
				
			}
		});
		 

		guidePtzGesture3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mGuidEditor.putBoolean(IS_FIRST_PTZ_GUESTURE3, false);
				mGuidEditor.commit();
				guidePtzGesture3.setVisibility(View.GONE);
				
			}
		});
	}

	//iconSpace
	private void setIconSpace(View view) {
		// Measures the menu items at their natural size and, when they do not fit, spreads the
		// free width as a left margin on the eight middle items.
		int freeSpace = 0;
		//Ptz
		LinearLayout ptz = (LinearLayout)view.findViewById(R.id.ptz);
		//sound
		LinearLayout sound = (LinearLayout)view.findViewById(R.id.sound);
		//talk
		LinearLayout talk = (LinearLayout)view.findViewById(R.id.talk);
		//playback
		LinearLayout playback = (LinearLayout)view.findViewById(R.id.playback);
		//stream
		LinearLayout stream = (LinearLayout)view.findViewById(R.id.stream);
		//alarm
		LinearLayout alarm = (LinearLayout)view.findViewById(R.id.alarm_out);
		//fishEye
		LinearLayout fishEye = (LinearLayout)view.findViewById(R.id.fish_eye);
		//color
		LinearLayout color = (LinearLayout)view.findViewById(R.id.color);
		//capture
		RelativeLayout capture = (RelativeLayout)view.findViewById(R.id.menu_capture_layout);
		//record
		RelativeLayout record = (RelativeLayout)view.findViewById(R.id.menu_record_layout);
		//rightpull
		ImageView rightpull = (ImageView)view.findViewById(R.id.rightpull);
		
		LinearLayout.LayoutParams ptzLayout = (LinearLayout.LayoutParams)ptz.getLayoutParams();
		LinearLayout.LayoutParams soundLayout = (LinearLayout.LayoutParams)sound.getLayoutParams();
		LinearLayout.LayoutParams talkLayout = (LinearLayout.LayoutParams)talk.getLayoutParams();
		LinearLayout.LayoutParams playbackLayout = (LinearLayout.LayoutParams)playback.getLayoutParams();
		LinearLayout.LayoutParams streamLayout = (LinearLayout.LayoutParams)stream.getLayoutParams();
		LinearLayout.LayoutParams alarmLayout = (LinearLayout.LayoutParams)alarm.getLayoutParams();
		LinearLayout.LayoutParams fishEyeLayout = (LinearLayout.LayoutParams)fishEye.getLayoutParams();
		LinearLayout.LayoutParams colorLayout = (LinearLayout.LayoutParams)color.getLayoutParams();
		
		
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		ptz.measure(w, h);
		int ptzWidth = ptz.getMeasuredWidth();
		sound.measure(w, h);
		int soundWidth = sound.getMeasuredWidth();
		talk.measure(w, h);
		int talkWidth = talk.getMeasuredWidth();
		playback.measure(w, h);
		int playbackWidth = playback.getMeasuredWidth();
		stream.measure(w, h);
		int streamWidth = stream.getMeasuredWidth();
		alarm.measure(w, h);
		int alarmWidth = alarm.getMeasuredWidth();
		fishEye.measure(w, h);
		int fishEyeWidth = fishEye.getMeasuredWidth();
		color.measure(w, h);
		int colorWidth = color.getMeasuredWidth();
		capture.measure(w, h);
		int captureWidth = capture.getMeasuredWidth();
		record.measure(w, h);
		int recordWidth = record.getMeasuredWidth();
		rightpull.measure(w, h);
		int rightpullWidth = rightpull.getMeasuredWidth();
		DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
		int widthPixels = metrics.widthPixels;
		// Free width is the screen width minus capture, record and the right arrow. With 1080 -
		// 150 - 150 - 30 it is 750.
		int freeWidth = widthPixels - captureWidth - recordWidth - rightpullWidth;
		
		freeSpace = freeWidth - ptzWidth - soundWidth - talkWidth;
		int iconOneWidth = ptzWidth + soundWidth + talkWidth + playbackWidth + streamWidth + alarmWidth + fishEyeWidth+ colorWidth + UIUtility.dip2px(getContext(), 35) * 7;
		
		if (freeWidth < iconOneWidth) {
			// Continuing the example, ptz, sound and talk taking 300 leaves 450, so each margin is
			// 450/4 + 2 = 114.
			int addSpace = freeSpace / 4 + 2;
			ptzLayout.leftMargin = addSpace;
			soundLayout.leftMargin = addSpace;
			talkLayout.leftMargin = addSpace;
			playbackLayout.leftMargin = addSpace;
			streamLayout.leftMargin = addSpace;
			alarmLayout.leftMargin = addSpace;
			fishEyeLayout.leftMargin = addSpace;
			colorLayout.leftMargin = addSpace;
			ptz.setLayoutParams(ptzLayout);
			sound.setLayoutParams(soundLayout);
			talk.setLayoutParams(talkLayout);
			playback.setLayoutParams(playbackLayout);
			stream.setLayoutParams(streamLayout);
			alarm.setLayoutParams(alarmLayout);
			fishEye.setLayoutParams(fishEyeLayout);
			color.setLayoutParams(colorLayout);
		}
		
	}
 
	
	/**
	 * The page is zero-based, so 1 is added before showing. A single page hides the tips.
	 */
	private void setPageTips(){
		int currentPage = mPlayWindow.getCurrentPage() + 1;
		int totalPages = mPlayWindow.getPageCount();
		mPageTips.setCurrentTip(totalPages,currentPage,mIsPortrait);
		if (totalPages == 1) {
			mPageTips.setVisibility(View.GONE);
		} else {
			mPageTips.setVisibility(View.VISIBLE);
		}
	}
	
	private void setPlayWindowLayout(final boolean isPortrait){
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		LogHelper.d(TAG, "screenWidth\u951f\u65a4\u62f7" + screenWidth + ", screenHeight:" + screenHeight,null);
		
		int lowSizeHeight = 0;
		// Screens smaller than 480x800 in either orientation lose 45 pixels of height.
		if ((screenWidth < 480 && screenHeight < 800)
				|| (screenWidth < 800 && screenHeight < 480)) {
			lowSizeHeight = 45;
		}
		
		LayoutParams playview = null;
		if(isPortrait){
			LogHelper.d(TAG, "lowSizeHeight:" + lowSizeHeight, null);
			// The portrait play area is square with that trim, for example 320x480 gives 320x275.
			// Landscape fills the parent.
			playview = new LayoutParams(screenWidth,screenWidth-lowSizeHeight);
		}else{
			playview = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		}
		mPlayWindowParent.setLayoutParams(playview);
	}

	private void setSplitMode(final int slideSize) {
		// Fish-eye mode is left first without restoring the cell.
		exitFishEyeMode(false);

		// Nothing happens when the split is unchanged.
		if (mPlayWindow.getPageCellNumber() != slideSize) {
			// The native surfaces of all 16 cells are destroyed before the new split is applied.
			for (int i = 0; i < MAX_WIN_COUNT; i++) {
				mPlayWindow.getPlayerComponent().onSurfaceViewNativeWindowDestroy(i);
			}
			mPlayWindow.setSplitMode(slideSize);
			mPreviewManager.saveAllPlayer(true);
			// After the re-layout only cell 0's record resource is reloaded.
			if (mPlayWindow.isRecording(0)) {
				mPlayWindow.reLoadReocordResource(0);
			}
			mWindowNum = slideSize;
		}
	}

	/**
	 * Turns a WindowMode into a cell count and applies it like a count.
	 */
	private void setSplitMode(final WindowMode showMode) {
		int count = getShowWindowCount(showMode);
		setSplitMode(count);
	}

	/**
	 * Portrait ignores this. Hiding the side menu removes the PTZ control and stops the countdown.
	 * Showing it restarts the countdown only while the side cloud panel is hidden, so open PTZ
	 * buttons stay up.
	 */
	private void showOrHideHorMenu() {
		if (!mIsPortrait) {
			if (mWidthScreenMenu.getVisibility() == View.VISIBLE) {
				mWidthScreenMenu.setVisibility(View.GONE);
				mWidthScreenMenu.startAnimation(mHideHorMenuAnimation);
				removeControlView();
				stopHideHorMenu();
			} else {
				mWidthScreenMenu.setVisibility(View.VISIBLE);
				mWidthScreenMenu.startAnimation(mShowHorMenuAnimation);
				if (mHorCloudFunctionyout.getVisibility() == View.GONE) {
					startHideHorMenu();
				}
			}
		}
	}

	private void showRePushDialog() {
		// The dialog is offered only when PushHelper says so, and the flag is set before showing
		// it, so it appears at most once per notice. It is skipped when there is no push record.
		if (PushHelper.instance().isNoticeRePush(mActivity)) {
			PushHelper.instance().setHasNoticedRePush(mActivity);
			PushManager pushManager = PushManager.instance();
			if (pushManager.hasRecord()) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						new AlertDialog.Builder(mActivity)
								.setMessage(R.string.push_update_prompt)
								.setTitle(R.string.common_msg_title)
								.setPositiveButton(R.string.common_confirm,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													final DialogInterface dialog,
													final int which) {
												mActivity
														.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																Intent intent = new Intent();
																Bundle data = new Bundle();
																data.putBoolean(
																		"isAutoRePush",
																		true);
																intent.putExtras(data);
																intent.setClass(mActivity, DevicePushActivity.class);
																
																startActivity(intent);
																mActivity.overridePendingTransition(R.anim.activity_right,
											 									R.anim.activity_left);
															}
														});
											}
										})
								.setNegativeButton(R.string.common_cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													final DialogInterface dialog,
													final int which) {
												dialog.dismiss();
											}
										}).show();
					}
				});

			}
		}
	}

	/**
	 * Clears the current icon and shows the home panel, animating only if it was hidden.
	 */
	private void showSecondHomePanel() {
		resetCurrentMenuView();
		if (mMenuSecondHome.getVisibility() != View.VISIBLE) {
			mMenuSecondHome.setVisibility(View.VISIBLE);
			mMenuSecondHome.startAnimation(mShowHorMenuAnimation);
		}
	}

	private void startHideHorMenu() {
		if (!mIsPortrait) {
			mShowSecond = 0;
			mbHideHorMenu = true;
			// In landscape the counter restarts and a thread is started only when none is
			// referenced.
			if (mHideMenuThread == null) {
				mHideMenuThread = new HideHorMenuThread();
				mHideMenuThread.start();
			}
		}
	}

	private void stopHideHorMenu() {
		if (!mIsPortrait) {
			mbHideHorMenu = false;
			mShowSecond = 0;
			mWidthScreenMenu.clearAnimation();
			// The reference is dropped here and the thread ends after its sleep.
			mHideMenuThread = null;
		}
	}

	/**
	 * Does nothing when no talk runs; the result arrives in onStopTalkResult.
	 */
	private void stopTalk(final boolean isDisconnect) {
		if (!mIsTalking)
			return;

		IN_StopTalkParam param = new IN_StopTalkParam();
		param.mTargetID = mTarget;

		// For VTO pushes the stop also carries the disconnect choice and the call id as a 128-byte
		// UTF-8 buffer.
		if (isShowVTOFun()) {
			param.mIsDisConnect = isDisconnect;
			if (mCallID != null) {
				param.mCallId = StringUtility.StringToByteArray(mCallID,"UTF-8", 128);
			}
			param.mIsVTO = true;
		}
		TalkModule.instance().stopTalk(param);
	}

	/**
	 * Re-labels the cells of one page: cellN × sizeFactor up to the next page start. cellN 4 with
	 * sizeFactor 2 covers 8 to 11. Audio follows the selected cell.
	 */
	public void initWindowComponent(int cellN,int sizeFactor) {
		int minIndex = sizeFactor * cellN;
		int maxIndex = (sizeFactor + 1) * cellN;
		mPreviewManager.openAudio(mPlayWindow.getSelectedWindowIndex());
		for (int i = minIndex; i < maxIndex; i++) {
			int realIndex = mPlayWindow.getWinIndex(i);
			if (mPlayWindow.getCamera(realIndex) == null) {
				mPreviewManager.showOpenWindow(realIndex);
			} else {
				// Player status 0 shows playing, 1 and 4 refreshing, 3 waiting, and any other
				// status the open button.
				switch (mPlayWindow.getPlayerStatus(realIndex)) {
				case 0:
					mPreviewManager.showPlayingWindow(realIndex);
					break;
				case 1:
					mPreviewManager.showRefreshingWindow(realIndex);
					break;
				case 3:
					mPreviewManager.showWaitingWindow(realIndex);
					break;
				case 4:
					mPreviewManager.showRefreshingWindow(realIndex);
					break;
				default:
					mPreviewManager.showOpenWindow(realIndex);
					break;
				}
			}
		}
	}

	@Override
	public void invoke(final long lHandle, final NET_VTP_CALL_STATE_INFO info) {
		LogHelper.d("door", "VTO\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u63ed\u8bb9\u62f7,emCallState:" + info.emCallState, null);
		// Call states 1 and 7 end the talk on the UI thread behind a wait dialog.
		if (info.emCallState == 1 || info.emCallState == 7) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showProgressDialog(R.string.common_msg_wait, false);
					stopTalk(false);
				}
			});
		}
	}

	/**
	 * Shows a popup above baseView with its arrow pointing at the anchor's center.
	 */
	public void showAsPullUp(final PopupWindow popupWindow, final View anchor, final View baseView,
			final int offsetX, final int offsetY) {
		anchor.setSelected(true);
		View triangle = popupWindow.getContentView().findViewById(R.id.poptriangle);
		int[] triangleSize = getImageSize(R.drawable.livepreview_body_poptriangle_bg);
		int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int[] showPoint = new int[2];
		int[] anchorLocation = new int[2];
		anchor.getLocationOnScreen(anchorLocation);
		int[] baseLocation = new int[2];
		baseView.getLocationOnScreen(baseLocation);
		showPoint[0] = anchorLocation[0] + anchor.getWidth() / 2;
		showPoint[1] = baseLocation[1];
		// The popup's top is baseView's top minus the popup height plus offsetY, so it sits just
		// above baseView.
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, showPoint[0] + offsetX,
				showPoint[1] - popupWindow.getHeight() + offsetY);
		// 调整三角标的位置，使其指向按钮中心
		LayoutParams triangleParams = (LayoutParams) triangle.getLayoutParams();
		// Near the left edge the arrow moves left to the anchor; near the right edge it moves
		// right. For example, a 400-wide popup with the anchor center at x=150 puts the arrow at
		// 150 minus half its width, and in the middle case it sits at 200 minus that half.
		if (showPoint[0] < popupWindow.getWidth() / 2) {
			triangleParams.leftMargin = showPoint[0] - triangleSize[0] / 2;
		} else if (screenWidth - showPoint[0] < popupWindow.getWidth() / 2) {
			triangleParams.leftMargin = popupWindow.getWidth() - (screenWidth - showPoint[0]) - triangleSize[0] / 2;
		} else {
			triangleParams.leftMargin = popupWindow.getWidth() / 2 - triangleSize[0] / 2;
		}
		triangle.setLayoutParams(triangleParams);
	}

	/**
	 * The shared PTZ control view is attached once to the play window's parent. Each click rebinds
	 * its plus and minus buttons to this listener's command pair and drawables.
	 */
	private class ShowCloudControlListener implements OnClickListener {
		private RelativeLayout.LayoutParams params;
		private View cloudContralView;
		private ImageView child_plus;
		private ImageView child_minus;
		private int top_Type;
		private int bottom_Type;
		private int top_res;
		private int bottom_res;

		public ShowCloudControlListener(final View cloudContralView,final int type) {
			this.cloudContralView = cloudContralView;
			child_plus = (ImageView) this.cloudContralView.findViewById(R.id.child_plus);
			child_minus = (ImageView) this.cloudContralView.findViewById(R.id.child_minus);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			this.cloudContralView.bringToFront();
			// Zoom sends 4 on plus and 5 on minus, focus 6 and 7, aperture 8 and 9.
			switch (type) {
			case PTZ_ZOOM:
				top_Type = 4;
				bottom_Type = 5;
				top_res = R.drawable.ptz_enlarge_big;
				bottom_res = R.drawable.ptz_enlarge_narrow;
				break;
			case PTZ_FOCUS:
				top_Type = 6;
				bottom_Type = 7;
				top_res = R.drawable.ptz_focus_big;
				bottom_res = R.drawable.ptz_focus_narrow;
				break;
			case PTZ_APERTURE:
				top_Type = 8;
				bottom_Type = 9;
				top_res = R.drawable.ptz_aperture_big;
				bottom_res = R.drawable.ptz_aperture_narrow;
				break;
			default:
				break;
			}
		}

		@Override
		public void onClick(final View v) {
			// The view is attached at the bottom right, raised by the padding plus the label
			// height in portrait or the side menu height in landscape.
			if (!(Boolean) cloudContralView.getTag()) {
				int padding = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
				if (mIsPortrait) {
					int bottom = padding + LivePreviewManager.TEXTHEIGHT;
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					params.setMargins(params.leftMargin, params.topMargin,padding, bottom);
				} else {
					int parentBottomHeight = mWidthMenu.getHeight();
					int bottom = padding + parentBottomHeight;
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					params.setMargins(params.leftMargin, params.topMargin,padding, bottom);
				}
				((RelativeLayout) mPlayWindow.getParent()).addView(cloudContralView, params);
				// The tag marks it attached, so later clicks only rebind the buttons.
				cloudContralView.setTag(true);
			} 
			child_plus.setOnTouchListener(new CloudClickListener(top_Type));
			child_plus.setBackgroundResource(top_res);
			child_minus.setOnTouchListener(new CloudClickListener(bottom_Type));
			child_minus.setBackgroundResource(bottom_res);
		}
	}

	// 码流事件
	class ChangeStreamRateListener implements OnClickListener {
		/**
		 * The stream type this row switches to: 2 for HD, 3 for SD.
		 */
		private int subType;

		public ChangeStreamRateListener(final int subType) {
			this.subType = subType;
		}

		@Override
		public void onClick(final View v) {
			final int index = mPlayWindow.getSelectedWindowIndex();
			if (!mPreviewManager.isPlaying()) {
				return;
			}

			// While recording, a switch to a different type asks first. Confirming stops recording
			// type 2, then changes the stream on the UI thread. A switch to the current type or an
			// empty cell does nothing.
			if (mPreviewManager.isRecording()) {
				DirectBaseCamera baseCamera = (DirectBaseCamera) mPlayWindow.getCamera(index);
				if (baseCamera == null || baseCamera.getStreamType() == subType) {
					return;
				}

				AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);
				mBuilder.setMessage(R.string.preview_recoding)
						.setTitle(R.string.common_msg_title)
						.setCancelable(false)
						.setPositiveButton(R.string.common_confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										mActivity
												.runOnUiThread(new Runnable() {
											
													@Override
													public void run() {
														mPreviewManager.stopRecord(index,2);
														changeStreamType(index,subType, v);
													}
												});
									}
								})
						.setNegativeButton(R.string.common_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog, final int id) {
										dialog.dismiss();
									}
								}).show();
			} else {
				changeStreamType(index, subType, v);
			}
		}
	}

	/**
	 * Shares one color control view among the four color buttons. Each click attaches it once,
	 * shows it and binds plus and minus to this color.
	 */
	private class ShowColorControlListener implements OnClickListener {
		private RelativeLayout.LayoutParams params;
		private View colorContralView;
		private ImageView child_plus;
		private ImageView child_minus;
		private int controlType;
		private int top_res;
		private int bottom_res;

		public ShowColorControlListener(final View colorContralView,final int controlType) {
			this.colorContralView = colorContralView;
			this.controlType = controlType;
			child_plus = (ImageView) this.colorContralView.findViewById(R.id.child_plus);
			child_minus = (ImageView) this.colorContralView.findViewById(R.id.child_minus);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			this.colorContralView.bringToFront();
			switch (controlType) {
			case COLOR_BRIGHTNESS:
				top_res = R.drawable.contrast_brightness_big;
				bottom_res = R.drawable.contrast_brightness_reduce;
				break;
			case COLOR_CONTRAST:
				top_res = R.drawable.contrast_contrast_big;
				bottom_res = R.drawable.contrast_contrast_reduce;
				break;
			case COLOR_SATURATION:
				top_res = R.drawable.contrast_saturation_big;
				bottom_res = R.drawable.contrast_saturation_reduce;
				break;
			case COLOR_CHROMA:
				top_res = R.drawable.contrast_chroma_big;
				bottom_res = R.drawable.contrast_chroma_reduce;
				break;
			default:
				break;
			}
		}

		@Override
		public void onClick(final View v) {
			if (!(Boolean) colorContralView.getTag()) {
				int padding = getResources().getDimensionPixelOffset(R.dimen.control_view_padding);
				if (mIsPortrait) {
					int bottom = padding + LivePreviewManager.TEXTHEIGHT;
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					params.setMargins(params.leftMargin, params.topMargin, padding, bottom);
				} else {
					int parentBottomHeight = mWidthMenu.getHeight();
					int bottom = padding +  parentBottomHeight;
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					params.setMargins(params.leftMargin, params.topMargin, padding, bottom);
				}
				((RelativeLayout) mPlayWindow.getParent()).addView(colorContralView, params);
				colorContralView.setTag(true);
			}
			// Shown on every click, since clearPreMenuIcon and landscape layout hide it while it
			// stays attached.
			colorContralView.setVisibility(View.VISIBLE);
			child_plus.setOnClickListener(new ColorClickListener(controlType, true));
			child_plus.setBackgroundResource(top_res);
			child_minus.setOnClickListener(new ColorClickListener(controlType,false));
			child_minus.setBackgroundResource(bottom_res);
		}
	}

	// 获取码流值
	class GetStreamCnfigListener implements OnClickListener {
		/**
		 * The stream type whose encode settings are shown: 2 or 3.
		 */
		private int subType;

		public GetStreamCnfigListener(final int subType) {
			this.subType = subType;
		}

		@Override
		public void onClick(final View v) {
			final int curIndex = mPlayWindow.getSelectedWindowIndex();
			if (mPlayWindow.isStreamPlayed(curIndex)) {
				View streamSettingView = mStreamSettingView.getContentView();
				DirectBaseCamera baseCamera = (DirectBaseCamera) mPlayWindow.getCamera(curIndex);
				int deviceID = Integer.valueOf(baseCamera.getLoginParam().deviceID);
				int channel = baseCamera.getChannel();
				Device device = DeviceManager.instance().getDeviceByID(deviceID);
				// Needs a known device and a channel of 0 or more. The popup then reads the encode
				// info and shows it at the bottom.
				if (device != null && channel >= 0) {
					final FreamSettingView mFreamSettingView = new FreamSettingView(mActivity, device, channel,subType, streamSettingView);
					mFreamSettingView.setCallback(new FreamSettingView.FrameSettingCallback() {
						@Override
						public void onGetConfigResult(final int errCode) {
							showToast(R.string.common_msg_get_cfg_failed);

						}

						@Override
						public void onSetConfigResult(final int errCode) {
							if (errCode == 0) {
								showToast(R.string.common_msg_save_cfg_success);
							} else {
								showToast(R.string.common_msg_save_cfg_failed);
							}
						}
					});
					mFreamSettingView.getEncodeInfo();

					mStreamSettingView.showAtLocation(mPlayWindow, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
					// The callback is detached on dismiss, so late results do not reach a closed
					// popup.
					mStreamSettingView.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss() {
							mFreamSettingView.setCallback(null);
						}
					});

				}

			}

		}
	}

	/**
	 * Changes one color value of the selected cell and writes it back; the result reaches
	 * onSetColorConfig.
	 */
	private class ColorClickListener implements OnClickListener {
		int controlType;
		boolean add;

		public ColorClickListener(final int controlType,final boolean add) {
			this.controlType = controlType;
			this.add = add;
		}

		@Override
		public void onClick(final View v) {
			int curIndex = mPlayWindow.getSelectedWindowIndex();
			// Does nothing for a cell that is not playing.
			if (mColors[curIndex] == null || !mPlayWindow.isStreamPlayed(curIndex)) {
				return;
			}
			showProgressDialog(R.string.common_msg_wait, false);
			AV_CFG_ChannelVideoColor changeColors = mColors[curIndex].getVideoColor();
			int tmp;
			switch (controlType) {
			case COLOR_BRIGHTNESS:
				// The new value comes from entry 0 and is copied to all three entries. Brightness
				// 50 plus gives 60 in each.
				tmp = getProgress(changeColors.stuColor[0].nBrightness, add);
				changeColors.stuColor[0].nBrightness = tmp;
				changeColors.stuColor[1].nBrightness = tmp;
				changeColors.stuColor[2].nBrightness = tmp;
				break;
			case COLOR_CONTRAST:
				tmp = getProgress(changeColors.stuColor[0].nContrast, add);
				changeColors.stuColor[0].nContrast = tmp;
				changeColors.stuColor[1].nContrast = tmp;
				changeColors.stuColor[2].nContrast = tmp;
				break;
			case COLOR_SATURATION:
				tmp = getProgress(changeColors.stuColor[0].nSaturation, add);
				changeColors.stuColor[0].nSaturation = tmp;
				changeColors.stuColor[1].nSaturation = tmp;
				changeColors.stuColor[2].nSaturation = tmp;
				break;
			case COLOR_CHROMA:
				tmp = getProgress(changeColors.stuColor[0].nHue, add);
				changeColors.stuColor[0].nHue = tmp;
				changeColors.stuColor[1].nHue = tmp;
				changeColors.stuColor[2].nHue = tmp;
				break;
			// Reset restores the module and returns before setColorConfig.
			case COLOR_RESET:
				mColors[curIndex].resert();
				return;
			default:
				break;
			}
			mColors[curIndex].setColorConfig();
		}
	}


}
