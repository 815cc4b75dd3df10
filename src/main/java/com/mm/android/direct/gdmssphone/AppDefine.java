/*
 * Gathers the app's shared constants in one interface: pool and view counts, split modes, bundle
 * keys, request codes, dialog and push values, event ids, timeouts, stream indexes and push event
 * type names. Nested interfaces group related values, so callers write AppDefine.IntentKey.DEV_SN
 * and the like. Interface fields are implicitly public static final. CPU_NUMS is the only value
 * here computed when the interface initializes; the rest are literals. A value changed here must
 * still match every place that writes or reads the same string or number.
 */
package com.mm.android.direct.gdmssphone;

public interface AppDefine {
	
	/**
	 * Evaluated once at class initialization from the runtime's processor count, so it reflects
	 * the running device. Unlike the literal fields, it is not a compile-time constant and is not
	 * inlined into callers.
	 */
	public static final int CPU_NUMS = Runtime.getRuntime().availableProcessors();
	
	public final static int POOL_SIZE = 3;
	
	/**
	 * 16 equals SPLIT_MODE_SIXTEEN, the largest split mode below, and WINDOWCOUNT 256 is 16 × 16.
	 */
	public final static int SURFACEVIEW_COUNT = 16;
	public final static int WINDOWCOUNT = 256;

	public final static String VERSION_PLUS = "plus";
	public final static String VERSION_LITE = "lite";

	/**
	 * A literal text, not a null reference; comparisons against it must use equals.
	 */
	public final static String STRING_NULL = "NULL";
	
	interface TAG {
		public final static String C2DM_TAG = "C2DM";
		public final static String PREVIEW_TAG = "RealplayerManager";
	}

	/**
	 * A table sized MAX_COUNT_OF_TS by DAYS_OF_WEEK holds 6 × 7 = 42 entries.
	 */
	interface TimeSection {
		public final static int MAX_COUNT_OF_TS = 6;
		public final static int DAYS_OF_WEEK = 7;
	}

	/**
	 * Window counts per layout: 4, 9 and 16 are the squares of 2, 3 and 4, while 6 is not a square
	 * grid.
	 */
	interface SplitModeDefine {
		public static final int SPLIT_MODE_FOUR = 4;
		public static final int SPLIT_MODE_SIX = 6;
		public static final int SPLIT_MODE_NINE = 9;
		public static final int SPLIT_MODE_SIXTEEN = 16;
	}

	interface PlayerFlagDefine {
		public static final String RECORD_START_TIME = "startTime";
		public static final String PREVIEW_WINCELL = "winCell";
		/**
		 * Both window-cell keys are the same "winCell" string, so a Bundle entry written under one
		 * is read back under the other.
		 */
		public static final String PLAYBACK_WINCELL = "winCell";

		public static final String STATUS_FRAME = "framePlay";
	}

	/**
	 * Each ends in "/", so it joins a base path and a file name without adding another separator.
	 */
	interface FilePathDefine {
		public static final String VIDEO = "video/";
		public static final String SNAPSHOT = "snapshot/";
		public static final String DOOR = "door/";
	}

	/**
	 * Changing any of these strings leaves values saved earlier under the old string unreachable
	 * through the new one.
	 */
	interface SharedDefine {
 		public static final String SHSRED_IN_MEMORY_POSITION = "in_memory_position";
		public static final String SHSRED_PREVIEW_GUIDE = "preview_guide";
		public static final String SHSRED_DOOR_PREVIEW_GUIDE = "door_preview_guide";
		public static final String SHSRED_SPLASH_GUIDE = "start_guide";
		public static final String SHSRED_DSS_CONFIG = "dss_config";
		public static final String SHSRED_PUSH_MESSAGE = "pushMessage";
		public static final String SHSRED_DSS_PSD = "dss_password";
		public static final String SHSRED_IS_REPLACE = "is_replace";
		
	}

	/**
	 * Extra names for Intent bundles; sender and receiver must use the same constant, since a
	 * mismatched name reads back null or the getter's default.
	 */
	interface IntentKey {
		public static final String DEV_NAME = "devName";
		public static final String DEVICE_ID = "deviceId";
		public static final String DEVICE_TYPE = "deviceType";
		public static final String CHANNEL_NUM = "channelNum";

		public static final String SOURCE = "source";

		// For QR
		public static final String DEV_SN = "devSN";
		public static final String DEV_USERNAME = "devUsername";
		public static final String DEV_PWD = "devPassword";
		public static final String DEV_PREVIEW_TYPE = "devPreviewType";
		public static final String DEV_PLAYBACK_TYPE = "devPlaybackType";
		public static final String SSID = "ssid";
		public static final String SSID_PWD = "ssidPassword";
		public static final String SHSRED_ENABLE_FLURRY = "flurryEnable";
		public static final String STATUS_BACKGROUND = "status_background";
		public static final String CHANNEL_ID = "channel_id";
		public static final String GUIDE_ISFIRTIN = "isFirstIn";
		public static final String GUIDE_CAN_CANCLE = "isCanCanle";

		// add for push
		public static final String PUSH_IS_VTO = "NoAnswerCall";
		public static final String PUSH_IS_GOTO_PUSHTAB = "isGoToPushTab";
		public static final String PUSH_IS_ALARM_BOX = "isPushAlarmBox";
		public static final String PUSH_PUSH_TYPE = "pushType";
		public static final String PUSH_PUSH_TIME = "pushTime";
		public static final String PUSH_PUSH_MSG = "msg";
		public static final String PUSH_IS_REPUSH = "isRepush";
		public static final String PUSH_IS_ALARM_BOX_PUSH_EVENT = "isAlarmBoxPushEvent";
		public static final String ALARM_BOX_INFO = "alarmBoxInfo";
		public static final String ALARM_BOX_PART_INFO = "alarmPartInfo";
		public static final String ALARM_BOX_ALARM_ENABLE = "alarmBoxAlarmEnable";
		public static final String ALARM_BOX_STATE_INFO = "alarmBoxStateInfo";
		public static final String PUSH_IS_PUSH_EVENT = "isPushEvent";
		public static final String ALARM_INFO = "alarmMotionInfo";
		public static final String TIME = "time";
		/**
		 * The same "type" name that WifiCaptureActivity reads to choose its scan mode.
		 */
		public static final String TYPE = "type";

		public static final String CHANNEL_NAMES = "channelNames";

		public static final String SCAN_MODULE_TYPE = "scanModuleType";

		public static final String TALK_ID = "talkId";
		public static final String DVR_TYPE = "dvrType";
		public static final String ALARMOUT_COUNT = "alarmOutCount";
		public static final String ALARMIN_COUNT = "alarmInCount";
		public static final String CHOSED_CHANNELS = "usefulChannel";
		public static final String ALARM_OUT_CHANNEL = "alarmout_channel";
		public static final String ENCODE_CAPS = "encode_caps";
		
		public static final String FLASH_LIGHT_INFO = "flashLightInfo";
		
		public static final String ENCODE_VIDEO_STANDAR = "encode_video_standar";
		public static final String ENCODE_INFO = "encode_info";
		public static final String RECORD_PLAN = "recordPlan";
		public static final String DISK_INFO = "disk_info";

		
		public static final String MOTION_DETECT = "motionDetect";
		public static final String BLIND_DETECT = "blindDetect";
	}

	/**
	 * Request codes for startActivityForResult, mostly even, with the next odd number as the
	 * paired result code (100 request, 101 result for alarm output). A negative request code would
	 * return no result. Codes only need to be unique within one launching activity;
	 * WifiCaptureActivity's literal 100 equals ALARMOUT_CONFIG_REQUEST_CODE.
	 */
	interface IntentCode {
		/**告警输出**/
		public static final int ALARMOUT_CONFIG_REQUEST_CODE = 100;
		public static final int ALARMOUT_CONFIG_RESULT_CODE = 101;
		public static final int MDY_ALARMOUT_REQUEST_CODE = 102;
		public static final int MDY_ALARMOUT_RESULT_CODE = 103;
		/**通道配置**/
		public static final int QUERY_DISK_REQUEST_CODE = 104;
		public static final int QUERY_DISK_RESULT_CODE = 105;
		public static final int CHANNEL_CONFIG_REQUEST_CODE = 106;
		public static final int CHANNEL_CONFIG_RESULT_CODE = 107;
		public static final int ENCODE_MODE_REQUEST_CODE = 108;
		public static final int RESOLUTION_REQUEST_CODE = 110;
		public static final int FRAME_RATE_REQUEST_CODE = 112;
		public static final int BIT_RATE_CONTROL_REQUEST_CODE = 114;
		public static final int QUALITY_REQUEST_CODE = 116;
		/** 通用的选择项 **/
		public static final int COMMON_SPINNER_REQUEST_CODE = 118;
		/** 选择设备 **/
		public static final int OPEN_DEVICE_LIST = 120;
		/** 语言对讲：选择设备 **/
		public static final int OPEN_TALK_LIST_REQUEST_CODE = 122;
		/**采集配置  选择设备**/
		public static final int CAPTUER_DEVICE_CAED_REQUEST_CODE = 121;
		/**采集配置**/
		public static final int CAPTUER_REQUEST_CODE = 124;
		
		/** wifi捷速配、其它方式进入 **/
		public static final int SMARTCONFIG_REQUEST_CODE = 126;
		/**
		 * 127 directly follows SMARTCONFIG_REQUEST_CODE, and 121 is also taken, so a new code must
		 * be checked against the whole list rather than the even pattern.
		 */
		public static final int FORCE_CHANGE_PWD = 127;
		public static final int PUSH_REQUEST_CODE = 128;
		/** 推送列表 **/
		public static final int PUSH_SUCCESS_RESUIL_CODE = 129;
		public static final int PUSH_CANLCE_RESUIL_CODE = 130;
		
		public static final int SETTING_PTZ_REQUEST_CODE = 132;
		
		public static final int SETTING_CAPTURE_REQUEST_CODE = 134;
		public static final int SETTING_PUSH_REQUEST_CODE = 136;

		public static final int SETTING_PLAYBACK_REQUEST_CODE = 138;
		
		/**修改密码**/
		public static final int UPDATE_PASSWORD_REQUEST_CODE = 140;
		
		/**消息对话框 **/
		public static final int DIALOG_REQUEST_CODE = 142;
		
		/**设备升级**/
		public static final int DEVICE_UPDATA_REQUEST_CODE = 144;
		
		/**新增设备入口**/
		public static final int DEVICE_ADD_REQUEST_CODE = 146;
		
		/**推送  选择设备**/
		public static final int PUSH_SELECT_REQUEST_CODE = 148;
		
		/**联动  选择设备**/
		public static final int LINK_DEVICE_SELECT_REQUEST_CODE = 150;
		
		/**局部删除传感器编码**/
		public static final int PART_DELETE_REQUEST_CODE = 152; 
	}

	/**
	 * Values carried inside extras rather than request codes; dialog values 1 to 6 and push
	 * sources 7 to 10 don't overlap, so one int tells either kind apart.
	 */
	interface IntentValue {
		public static final int DIALOG_PSD_PROTECTION = 1;
		public static final int DIALOG_MODIFY_ALARMOUT = 2;
		public static final int DIALOG_ADD_EMAP = 3;
		public static final int DIALOG_MODIFY_EMAP = 4;
		public static final int DIALOG_ADD_GROUP = 5;
		public static final int DIALOG_MODIFY_GROUP = 6;

		public static final int PUSH_RESOURCE_CCTV = 7;
		public static final int PUSH_RESOURCE_DOOR = 8;
		public static final int PUSH_RESOURCE_DOOR_CALL = 9;
		public static final int PUSH_RESOURCE_ALRAMBOX = 10;
	}

	/**
	 * Numbering runs from 0 to 44, and 21 is unused, so a new id needs checking against the full
	 * list before use.
	 */
	interface EventId {
		// for preview
		public static final int EVENT_OPEN_PREVIEW_CHANNEL = 0;
		public static final int EVENT_OPEN_PREVIEW_VIEW = 1;
		public static final int EVENT_SHOWTOAST = 2;
		public static final int EVENT_SHOWPROGRESS = 3;
		public static final int EVENT_HIDEPROGRESS = 4;
		public static final int EVENT_START_PREVIEW = 5;
		public static final int EVENT_LOGIN_CLOUD_ACCOUNT = 6;

		// for setting
		public static final int EVENT_DELETE_DEVICE = 7;
		public static final int EVENT_DEVICE_CANCEL = 8;

		// for push
		public static final int EVENT_PUSH_PUSHTYPE = 9;
		public static final int EVENT_PUSH_VIDEO_MOTION = 10;
		public static final int EVENT_PUSH_VIDEO_BLIND = 11;
		public static final int EVENT_PUSH_FACE_DETECT = 12;
		public static final int EVENT_PUSH_ALARM_LOCAL = 13;
		public static final int EVENT_PUSH_STORAGE = 14;

		public static final int EVENT_PUSH_NEW_MESSAGE_NUM = 22;
		public static final int EVENT_PUSH_NEW_MESSAGE = 23;

		// others
		public static final int EVENT_MODIFY_ALARMOUT_NAME = 14;
		public static final int EVENT_ENCODETYPE_SPINNER = 15;
		public static final int EVENT_RESOLUTION_SPINNER = 16;
		public static final int EVENT_FRAMERATE_SPINNER = 17;
		public static final int EVENT_BITRATETYPE_SPINNER = 18;
		public static final int EVENT_QUALITY_SPINNER = 19;
		public static final int EVENT_BITRATE_SPINNER = 20;
		public static final int EVENT_DEVICETYPE_SPINNER = 24;
		public static final int EVENT_LIVE_STREAM_SPINNER = 25;
		public static final int EVENT_PLAYBACK_STREAM_SPINNER = 26;

		public static final int EVENT_REFRESH_DEVICELIST = 27;

		public static final int EVENT_TEST_ADD_DEVICE = 28;

		public static final int EVENT_UPDATE_DEVICE = 29;

		public static final int EVENT_ACCOUNTTYPE_SPINNER = 30;

		public static final int EVENT_CONFIG_CHANGE = 31;

		public static final int EVENT_LOCALSET_PTZ_SPINNER = 32;
		public static final int EVENT_LOCALSET_CAPTURE_SPINNER = 33;
		public static final int EVENT_LOCALSET_PUSH_SPINNER = 34;
		public static final int EVENT_LOCALSET_REALTIME_SPINNER = 35;
		public static final int EVENT_LOCALSET_PROTECTION_SPINNER = 36;

		public static final int EVENT_DISKTITLE_SPINNER = 37;

		public static final int EVENT_DELETE_DEVICE_SUCCESS = 38;

		// for user guide
		public static final int EVENT_GUIDE_LIVE = 39;
		public static final int EVENT_GUIDE_PLAYBACK = 40;

		public static final int EVENT_REPUSH_SAVE = 41;
		public static final int EVENT_REPUSH_CANCLE = 42;

		public static final int EVENT_HIDE_ALARMOUT = 43;

		public static final int EVENT_DOWNLOAD_CUT = 44;
	}

	/**
	 * Milliseconds: 10 * 1000 = 10000 and 5 * 1000 = 5000.
	 */
	interface WaitTime {
		public final static int TIME_OUT_10SEC = 10 * 1000;
		public final static int TIME_OUT_5SEC = 5 * 1000;

	}

	public static final int NORMALMODE = 0;

	public static final int PUSHMODE = 1;

	/**
	 * Stream indexes count differently by path: preview starts at 0 (main 0, sub 1) while playback
	 * starts at 1 (main 1, sub 2), so a preview value can't be passed to playback unchanged.
	 */
	public final static int PREVIEW_MAIN_STREAM = 0;
	public final static int PREVIEW_SUB_STREAM = 1;

	public final static int PLAYBACK_MAIN_STREAM = 1;
	public final static int PLAYBACK_SUB_STREAM = 2;

	public static final int SHOW_MAX_TIPS = 8;
	public static final int SHOW_HOR_MAX_TIPS = 5;

	/**
	 * Ordinals run from 0 to 3 in declaration order, so reordering changes any stored ordinal.
	 */
	public static enum CENTER_ICON_MODE {
		NORMAL, REFRASH, PROGRESSBAR, NONE
	}

	/**
	 * Month comes first and HH is the 24-hour field, so 2 p.m. prints as 14.
	 */
	public static final String DATE_FORMAT = "MM-dd-yyyy HH:mm";

	public static final int BUFFERLEN = 30720; // 1024*30
	public static final int CHANNELBUFLEN = 1024;

	/**
	 * Pixel count of a 1920 × 1080 frame, 2073600; compare it with width × height, not with either
	 * side.
	 */
	public static final int MAX_RESOLUTION = 1920 * 1080;

	public static final String OPEN_MULTI_CHANNELS = "multiopen";
	public static final String OPEN_ONE_CHANNEL = "singleopen";


	/**
	 * These codes 100 to 104 share their numbers with IntentCode's alarm-output and disk codes, so
	 * the two sets can't be told apart by value alone.
	 */
	public final static int PUSH_REQUEST_PLAYBACK = 101;
	public final static int PUSH_RETURN = 100;

	public final static int PUSH_REQUEST_PLAYBACK_IMG = 102;

	public final static int PUSH_REQUEST_DISK = 103;
	public final static int PUSH_REQUEST_REAPLAY = 104;

	/**
	 * Push action kinds 0 to 3, kept separate from the PUSH_REQUEST codes above.
	 */
	public final static int PUSH_PLAYBACK_VIDEO = 0;
	public final static int PUSH_PLAYBACK_PIC = 1;
	public final static int PUSH_PREVIEW = 2;
	public final static int PUSH_NOANSWER_CALL = 3;

	/**
	 * Matching with equals is case-sensitive, so each value's exact spelling counts, and a new
	 * event type needs its own string here.
	 */
	public final static String PUSH_TYPE_VIDEO_MOTION = "VideoMotion";
	public final static String PUSH_TYPE_VIDEO_BLIND = "VideoBlind";
	public final static String PUSH_TYPE_ALARM_LOCAL = "AlarmLocal";
	public final static String PUSH_TYPE_FACE_DETECTION = "FaceDetection";
	public final static String PUSH_TYPE_STORAGE_NOT_EXIST = "StorageNotExist";
	public final static String PUSH_TYPE_STORAGE_FAILURE = "StorageFailure";
	public final static String PUSH_TYPE_STORAGE_LOW_SPACE = "StorageLowSpace";
	public final static String PUSH_TYPE_WIRELESSDEVLOWPOWER = "WireLessDevLowPower";
	public final static String PUSH_TYPE_RCEMERGENCYCALL = "RCEmergencyCall";
	public final static String PUSH_TYPE_RROFILEALARM_TRANSMIT = "ProfileAlarmTransmit";
	public final static String PUSH_TYPE_NOANSWER_CALL = "NoAnswerCall";
	public final static String PUSH_TYPE_CALL_NOANSWERED = "CallNoAnswered";
	public final static String PUSH_TYPE_MODULELOST = "ModuleLost";
	public final static String PUSH_TYPE_UNFOCUS_DETECTION = "VideoUnFocus";
	public final static String PUSH_TYPE_AUDIO_DETECTION = "AudioAnomaly";
	public final static String PUSH_TYPE_SCENE_CHANGE = "SceneChange";
	
	public final static String PUSH_TYPE_VIDEO_ABNORMAL_DETECTION = "VideoAbnormalDetection";
	public final static String PUSH_TYPE_CROSS_LINE_DETECTION = "CrossLineDetection";
	public final static String PUSH_TYPE_CROSS_REFION_DETECTION = "CrossRegionDetection";
	public final static String PUSH_TYPE_LEFT_DETECTION = "LeftDetection";
	public final static String PUSH_TYPE_TAKEAWAY_DETECTION = "TakenAwayDetection";
	/**
	 * The value text differs from the constant name here, as with FaceOverHeating and
	 * HeatImagingTemper below, so search by value when matching incoming names.
	 */
	public final static String PUSH_TYPE_DIFFERENCE_IN_TEMPERATURE = "BetweenRulesTemperDiffAlarm";
	public final static String PUSH_TYPE_FIRE = "FireWarning";
	public final static String PUSH_TYPE_FEVER = "FaceOverHeating";
	public final static String PUSH_TYPE_TEMPERATURE = "HeatImagingTemper";
	public final static String PUSH_TYPE_COLD_SPOT = "ColdSpotWarning";
	public final static String PUSH_TYPE_HOT_SPOT = "HotSpotWarning";
	public final static String PUSH_TYPE_SENSORABNORMAL = "SensorAbnormal";
	public final static String PUSH_TYPE_HIGH_TEMPERATURE = "HighTemperature";
	public final static String PUSH_TYPE_LOW_TEMPERATURE = "LowTemperature";

}
