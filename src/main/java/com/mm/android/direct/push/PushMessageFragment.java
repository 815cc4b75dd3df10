/*
 * Shows stored push alarm messages as a filterable list, lets the user mark, delete or clear them,
 * and opens the event tab screen for a chosen message. Raw messages come from PushMessageManager
 * as "::"-separated strings. InitData parses them into row maps in mAlarmList, sorted largest key
 * first, and the inner adapter renders those maps, fetching face thumbnails when needed. The
 * filter in mCurrentType is shared by loading, the type popup and clear-all. refreshList rebuilds
 * the list from it on resume, on message arrival, on a filter change and after deletions.
 * onCreateView must set the filter and load data before InitUI builds the adapter, and it
 * registers this fragment as the receive listener that onDestroyView removes.
 */
package com.mm.android.direct.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.c2dm.C2DMReciveListenter;
import com.mm.android.direct.c2dm.CCTVDataCenter;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.StringUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.PullToRefreshListView;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.R;
import com.mm.logic.utility.TimeUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PushMessageFragment extends BaseFragment implements C2DMReciveListenter{

	/**
	 * Name of the private preferences file whose per-message entries are rewritten as read on tap
	 * and removed on long-press delete.
	 */
	private final static String PREFERENCE = "pushMessage";
	/**
	 * Rebuilt as a new list by every InitData call. The adapter reads this field directly in
	 * getCount and getView, so it shows the latest list even though its base class was given the
	 * first one.
	 */
	private List<Map<String, String>> mAlarmList;//报警事件列表
	private myAdapter mAdapter;

	private BitmapFactory.Options mOptions;
	/**
	 * Last decoded thumbnail. It is shared by every face row and overwritten each time, so it only
	 * holds the most recent one.
	 */
	private Bitmap mBitmap;
	private Activity mActivity;

	/**
	 * Also compared with "FaceDetection" by clear-all. It must be set before the first InitData
	 * call.
	 */
	private String mCurrentType;	//当前报警类型过滤:"all","VideoMotion","other"
	private AlarmTypePopWindow mPopupWindow;
	private ProgressDialog mProgressDialog;
	private final static String TAG = "DownFacePictureTask";
	/**
	 * Stays null when the main activity instance is absent at view creation. Face thumbnail and
	 * delete paths are built by appending to it.
	 */
	private String mFacePicturePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached because later callbacks and the background delete thread use it instead of
		// calling getActivity().
		mActivity = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.event_list_fragment, container, false);
		// Each new view starts on the "all" filter, which matches the title text set in InitUI.
		mCurrentType = "all";
		mOptions = new BitmapFactory.Options();
		// A sample size of 1 means no downscaling at decode time.
		mOptions.inSampleSize = 1;

		if (CCTVMainActivity.instance != null) {
			CCTVMainActivity.instance.setSelectedMenu(1,4);
			// 人脸事件目录
			mFacePicturePath = SDCardUtil.getFacePicturePath(mActivity);
		}
		// Data must be loaded before InitUI, because the adapter is built around mAlarmList.
		InitData(PushMessageManager.instance(mActivity).getMsgsByAlarmType(
				mCurrentType));
		InitUI(view);
		// Registered after the adapter exists, so onReceive has something to notify. onDestroyView
		// clears it.
		CCTVDataCenter.instance().setReciveListener(PushMessageFragment.this);
		// May forward straight to the event tab screen when the fragment was opened from a
		// notification.
		checkPush();
		
		return view;
	}
	
	@Override
	public void onResume() {
		// Reloads on every return, so read flags and deletions made elsewhere show up.
		refreshList();
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Cleared so that message arrivals after the view is gone no longer call back into this
		// fragment.
		CCTVDataCenter.instance().setReciveListener(null);
		super.onDestroyView();
	}
	
	@Override
	public void handleMessage(Message message) {
	}
	
	@Override
	public void onReceive() {
		// mAdapter is null until InitUI runs, so arrivals before that are ignored. The refresh is
		// posted to the UI thread because it touches the list and the adapter.
		if (!mActivity.isFinishing() && mAdapter != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						refreshList();
					} catch (Exception e) {
					}
				}
			});
		}
	}
	
	private void checkPush() {
		// Fragment arguments win over the hosting activity's intent extras.
		Bundle bundle = getArguments() != null ? getArguments() : mActivity.getIntent().getExtras();
		// onCheckDeviceExist needs a "msg" whose device and channel are known to ChannelManager;
		// otherwise nothing happens.
		if(null != bundle && onCheckDeviceExist(bundle)) {
			boolean ispush = bundle.getBoolean("isPushEvent", false);
			boolean isGoToPushTab = bundle.getBoolean("isGoToPushTab", false);
			// Both flags must be true to jump to the event tab screen with the message and its
			// push type.
			if (ispush && isGoToPushTab) {
				String msg = bundle.getString("msg");
				int pushType = bundle.getInt("pushType");
				goPushTabActivity(msg, pushType);
			} 
		} 
	}
	
	/**
	 * Each raw message is "::"-separated: 0 device name, 1 device id, 2 zero-based channel, 3
	 * alarm key, 4 time, 5 alarm id, 6 push type, 7 UId, 8 read flag. Call alarms keep their read
	 * flag at index 10. Fields 0 to 5 are read outside the try, so a shorter message or a
	 * non-numeric channel or device id throws out of this method.
	 */
	private void InitData(ArrayList<String> mReceivedPush) {
		mAlarmList = new ArrayList<Map<String, String>>();
		for (int i = 0; i < mReceivedPush.size(); i++) {
			String rawData = mReceivedPush.get(i);
			String data[] = mReceivedPush.get(i).split("::");
			String alarmKey = data[3];	//alarm key type
			String deviceName = data[0];//device name
			// The channel is shown one-based; for example, stored "0" becomes "1".
			String chnNum = String.valueOf(Integer.parseInt(data[2]) + 1);	//channel number
			String alarmType = StringUtility.getAlarmStringByType(mActivity,
					alarmKey);
			String alarmTime = data[4]; //alarm time
			// Defaults kept when the optional tail fields are missing, because the catch below
			// swallows the index error.
			String UId = "0";
			String isRead = "0";
			String pushType = "0";
			try {
				UId = data[7];
				// Unanswered-call alarms always get push type 3 and read their flag from a
				// different index.
				if (alarmKey.equals("NoAnswerCall")
						|| alarmKey.equals("CallNoAnswered")) {
					pushType = String.valueOf(3);
					isRead = data[10];
				} else {
					pushType = data[6];
					isRead = data[8];
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			Map<String, String> map = new HashMap<String, String>();
			// The "alarmKey" entry holds the UId, not the alarm key. Sorting and long-press delete
			// rely on this.
			map.put("alarmKey", UId);
			map.put("alarmType", alarmType);
			map.put("alarmKeyType", alarmKey);
			// Storage alarms belong to the whole device, so no channel suffix is added.
			if (data[3].equals("StorageNotExist")
					|| data[3].equals("StorageLowSpace")
					|| data[3].equals("StorageFailure")) {
				map.put("alarmDevice", deviceName);
			} else {
				map.put("alarmDevice", deviceName
						+ " - " + getString(R.string.remote_chn_num) + " "
						+ chnNum);
			}
			map.put("channelNum", chnNum);
			map.put("deviceId", data[1]);
			map.put("alarmTime", alarmTime);
			map.put("alarmMsg", rawData);
			map.put("alarmPushType", pushType);
			map.put("alarmId", data[5]);
			map.put("alarmRead", isRead);
			// Messages whose device no longer exists are parsed but not added to the list.
			Device device = DeviceManager.instance().getDeviceByID(
					Integer.valueOf(data[1]));
			if(device != null){
				mAlarmList.add(map);
			}
		}
		sort(mAlarmList);
	}

	private void InitUI(View view) {
		// Back button
		final RelativeLayout titleLayout = (RelativeLayout) view
				.findViewById(R.id.title);

		final ImageView backButton = (ImageView) titleLayout
				.findViewById(R.id.title_left_image);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtility.showLeftMainMenu(PushMessageFragment.this);
			}
		});

		final TextView midtView = (TextView) titleLayout
				.findViewById(R.id.title_center);
		midtView.setText(R.string.push_all_alarm);

		final ImageView titleImageView = (ImageView) titleLayout
				.findViewById(R.id.title_center_image);
		titleImageView.setVisibility(View.VISIBLE);
		titleLayout.findViewById(R.id.title_center_parent).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The arrow stays selected until the popup's onDismiss clears it.
						titleImageView.setSelected(true);

						mPopupWindow.showAsDropDown(titleLayout, 0, 0);
						CCTVMainActivity.instance.showPopBg();
					}
				});

		ImageView rightImageView = (ImageView) titleLayout
				.findViewById(R.id.title_right_image);
		rightImageView.setBackgroundResource(R.drawable.title_btn_clearall);
		rightImageView.setVisibility(View.VISIBLE);
		rightImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty list only shows a toast and no confirmation dialog.
				if (mAlarmList != null && mAlarmList.size() != 0) {
					new AlertDialog.Builder(mActivity)
							.setMessage(R.string.common_msg_del_allpush_confirm)
							.setCancelable(false)
							.setPositiveButton(R.string.common_confirm,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											mProgressDialog = ProgressDialog
													.show(mActivity,
															getString(R.string.common_msg_wait),
															getString(R.string.common_msg_wait));
											mProgressDialog
													.setCancelable(false);
											
											// Deletion and folder removal run off the UI thread,
											// and the list refresh is posted back to it at the
											// end.
											new Thread() {
												@Override
												public void run() {
													// Only messages matching the current filter are
													// removed.
													PushMessageManager
															.instance(mActivity)
															.detMsgsByAlarmType(
																	mCurrentType);

													String packageName = mActivity
															.getPackageName();
													// The substring keeps the leading dot. For example,
													// package "a.b.c" gives ".c" and the path
													// "sdcard/.c/pushImage/".
													String currentApp = packageName
															.substring(packageName
																	.lastIndexOf("."));
													String pushImagePath = "sdcard/"
															+ currentApp + "/pushImage/";
													UIUtility.DeleteFolder(pushImagePath);

													// Face pictures are wiped only when the filter could
													// include face alarms.
													if (mCurrentType
															.equals("FaceDetection")
															|| mCurrentType
																	.equals("all")) {
														UIUtility
																.DeleteFolder(mFacePicturePath);
													}
													dismissDialog();
													mActivity.setResult(
															Activity.RESULT_CANCELED,
															null);
													mActivity
															.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	refreshList();
																}
															});
												}
											}.start();
										}
									})
							.setNegativeButton(R.string.common_cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									}).show();
				} else {
					showToast(R.string.push_no_data);
				}
			}
		});

		// Popup choices. The key type of the picked item becomes mCurrentType.
		ArrayList<AlarmTypeItem> mItems = new ArrayList<AlarmTypeItem>();
		AlarmTypeItem item = new AlarmTypeItem();
		item.setShowType(getString(R.string.push_all_alarm));
		item.setKeyType("all");
		mItems.add(item);
		item = new AlarmTypeItem();
		item.setShowType(StringUtility.getAlarmStringByType(mActivity,
				"VideoMotion"));
		item.setKeyType("VideoMotion");
		mItems.add(item);

		item = new AlarmTypeItem();
		item.setShowType(getString(R.string.push_other_alarm));
		item.setKeyType("other");
		mItems.add(item);

		mPopupWindow = new AlarmTypePopWindow(mActivity, mItems,
				ViewGroup.LayoutParams.FILL_PARENT, getResources()
						.getDimensionPixelOffset(R.dimen.alarmtype_list_height));

		mPopupWindow
				.setAlarmTypeListPopListener(new AlarmTypePopWindow.AlarmTypeListPopListener() {

					@Override
					public void onDismiss() {
						titleImageView.setSelected(false);
						// release shadow
						CCTVMainActivity.instance.hindPopBg();
					}

					@Override
					public void onClick(AlarmTypeItem item) {
						midtView.setText(item.getShowType());
						// A filter change reloads from PushMessageManager rather than filtering
						// the rows already shown.
						mCurrentType = item.getKeyType();
						refreshList();

					}
				});

		// The adapter base gets the current list object, but refreshList replaces the field; see
		// mAlarmList.
		mAdapter = new myAdapter(mActivity,
				R.layout.push_message_item, mAlarmList);
		PullToRefreshListView pullList = (PullToRefreshListView) view
				.findViewById(R.id.device_listview);
		pullList.setAdapter(mAdapter);
		pullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long arg3) {
				RelativeLayout alarm_list_item = (RelativeLayout) view;
				// The first child of a row is taken as the push_id TextView. Its hint carries the
				// raw message and its text the push type, both set in getView.
				TextView pushId = (TextView) alarm_list_item.getChildAt(0);
				String cur_info = pushId.getHint().toString();
				try {
					SharedPreferences sharedPreferences = mActivity
							.getSharedPreferences(PREFERENCE,
									Activity.MODE_PRIVATE);
					String msg_info[] = cur_info.split("::");
					// Index 7 is the UId, which is the preferences key for this message.
					String alarmId = msg_info[7];
					// Marks the message read by replacing whatever follows its last "::" with 1;
					// for example, "...::0" becomes "...::1".
					String cur_isread = cur_info.substring(0,
							cur_info.lastIndexOf("::"))
							+ "::1";
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString(alarmId, cur_isread);
					editor.commit();

					String alarmKey = msg_info[3];
					// Storage alarms have nothing to open, so the tap only updates the read state.
					if (alarmKey.equals("StorageNotExist")
							|| alarmKey.equals("StorageLowSpace")
							|| alarmKey.equals("StorageFailure")) {
						refreshList();
						return;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				int pushType = 0;
				try {
					// A missing or non-numeric type falls back to 0, which routes through the
					// storage checks.
					pushType = Integer.parseInt(pushId.getText().toString());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				openPushTabActivity(cur_info, pushType);
			}
		});

		pullList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id is used as the list index, and the UId under "alarmKey" is used as
				// the preference key.
				final String alarmId = mAlarmList.get((int) id)
						.get("alarmKey").toString();
				new AlertDialog.Builder(mActivity)
						.setTitle(R.string.common_msg_title)
						.setMessage(R.string.common_msg_del_confirm)
						.setCancelable(false)
						.setPositiveButton(R.string.common_confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										SharedPreferences sharedPreferences = mActivity
												.getSharedPreferences(
														PREFERENCE,
														Activity.MODE_PRIVATE);
										String alarmInfo = sharedPreferences
												.getString(alarmId, null);
										// Files are removed only when the stored message is found;
										// the preference entry is removed either way.
										if (null != alarmInfo) {
											String alarmInfoInList[] = alarmInfo
													.split("::");
											// Index 4 is the event time, and index 5 is the id
											// that also names the face picture folder in getView.
											String eventTime = alarmInfoInList[4];
											String pushdevID = alarmInfoInList[5];
											String packageName = mActivity
													.getPackageName();
											String currentApp = packageName
													.substring(packageName
															.lastIndexOf("."));
											String pushId = mActivity
													.getSharedPreferences(
															"demoDevice",
															Activity.MODE_PRIVATE)
													.getString("pushId", null);
											// The converted time names both the push image folder
											// and the three face picture files: plain, "bp" and
											// "thumb".
											String eventTimeData = TimeUtils
													.getConStringByString(
															eventTime,
															"yyyy-MM-dd HH:mm:ss");
											String pushImagePath = "sdcard/"
													+ currentApp
													+ "/pushImage/"
													+ pushId
													+ "/"
													+ pushdevID
													+ "/"
													+ eventTimeData
													+ "/";
											UIUtility
													.DeleteFolder(pushImagePath);
											pushImagePath = mFacePicturePath
													+ pushdevID + "/";
											UIUtility.deleteFile(pushImagePath
													+ eventTimeData + ".jpg");
											UIUtility.deleteFile(pushImagePath
													+ eventTimeData + "bp.jpg");
											UIUtility.deleteFile(pushImagePath
													+ eventTimeData
													+ "thumb.jpg");
										}
										SharedPreferences.Editor editor = sharedPreferences.edit();
										editor.remove(alarmId);
										editor.commit();
										// Reloads so the deleted row disappears.
										refreshList();
									}
								})
						.setNegativeButton(R.string.common_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								}).show();
				return true;
			}
		});
	}

	//报警事件列表项
	private class myAdapter extends ArrayAdapter<Object> implements
			DownFacePictureTask.OnDownLoadFacePicListener {
		private LayoutInflater mInflater;
		private int resouce;

		public myAdapter(Context context, int textViewResourceId, List objects) {
			super(context, textViewResourceId, objects);
			mInflater = LayoutInflater.from(context);
			resouce = textViewResourceId;
		}

		@Override
		public int getCount() {
			// Sized from the outer field, so list replacements made by InitData are seen without
			// rebuilding the adapter.
			return mAlarmList.size();
		}

		//设置显示数据
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Inflates a row and caches its child views in a holder once, then reuses them through
			// the tag on recycled rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(resouce, null);
				holder.AlarmMsg = (TextView) convertView
						.findViewById(R.id.push_id);
				holder.AlarmName = (TextView) convertView
						.findViewById(R.id.push_device);
				holder.AlarmTime = (TextView) convertView
						.findViewById(R.id.push_time);
				holder.AlarmType = (TextView) convertView
						.findViewById(R.id.push_type_name);
				holder.AlarmIcon = (ImageView) convertView
						.findViewById(R.id.push_type);
				holder.AlarmFace = (ImageView) convertView
						.findViewById(R.id.push_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String device_ID = mAlarmList.get(position).get("deviceId")
					.toString();
			String channelNum = mAlarmList.get(position).get("channelNum")
					.toString();
			final String alarmID = mAlarmList.get(position).get("alarmId")
					.toString();
			String alarmDevice = mAlarmList.get(position).get("alarmDevice")
					.toString();
			String alarmTime = mAlarmList.get(position).get("alarmTime")
					.toString();
			String alarmType = mAlarmList.get(position).get("alarmType")
					.toString();
			String alarmKeyType = mAlarmList.get(position)
					.get("alarmKeyType").toString();
			String alarmIsRead = mAlarmList.get(position).get("alarmRead")
					.toString();
			// Read rows get the grey read icon and grey text. Any other value counts as unread and
			// is shown in white.
			if (alarmIsRead.equals("1")) {
				holder.AlarmIcon
						.setImageResource(R.drawable.alarm_body_readedmessage_h);
				holder.AlarmName.setTextColor(Color.rgb(127, 127, 127));
				holder.AlarmTime.setTextColor(Color.rgb(127, 127, 127));
				holder.AlarmType.setTextColor(Color.rgb(127, 127, 127));
			} else {
				holder.AlarmIcon.setImageResource(R.drawable.push_newmessage_s);
				holder.AlarmName.setTextColor(Color.rgb(255, 255, 255));
				holder.AlarmTime.setTextColor(Color.rgb(255, 255, 255));
				holder.AlarmType.setTextColor(Color.rgb(255, 255, 255));
			}

			String alarmMsg = mAlarmList.get(position).get("alarmMsg")
					.toString();
			// Drops everything up to the first "-", so a "yyyy-MM-dd HH:mm:ss" time shows as
			// "MM-dd HH:mm:ss".
			String alarmTimeOld = alarmTime.substring(alarmTime.indexOf("-") + 1);
			String alarmPushType = mAlarmList.get(position)
					.get("alarmPushType").toString();
			// These hidden values are what onItemClick reads back from the row.
			holder.AlarmMsg.setHint(alarmMsg);
			holder.AlarmMsg.setText(alarmPushType);
			holder.AlarmName.setText(alarmDevice);
			holder.AlarmTime.setText(alarmTimeOld);
			holder.AlarmType.setText(alarmType);
			// Reset first, because a recycled row may still show a face from another position.
			holder.AlarmFace.setVisibility(View.GONE);
			if (alarmKeyType.equals("FaceDetection")
					|| alarmKeyType.equals("FaceOverHeating")) {
				holder.AlarmFace.setVisibility(View.VISIBLE);
				holder.AlarmFace.setImageResource(R.drawable.eventlist_face);
				final String filePosition = String.valueOf(position);
				// Tagged with the row position, which is also handed to the download task.
				holder.AlarmFace.setTag(filePosition);
				SimpleDateFormat sf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.US);
				Date d = null;
				try {
					// The time must match "yyyy-MM-dd HH:mm:ss"; a parse failure is only logged
					// and d stays null.
					d = sf.parse(alarmTime);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				Calendar cal = Calendar.getInstance();
				cal.setTime(d);
				int year = cal.get(Calendar.YEAR);// get year
				int month = cal.get(Calendar.MONTH) + 1; // get month
				int day = cal.get(Calendar.DAY_OF_MONTH);// get day
				int hour = cal.get(Calendar.HOUR_OF_DAY);// get hour
				int minute = cal.get(Calendar.MINUTE);// get Min
				int second = cal.get(Calendar.SECOND);// get second

				// Builds a 14-digit name: a four-digit year, then two digits each for month, day,
				// hour, minute and second. Calendar months are zero-based, hence the +1 above.
				String dateString = String.format(Locale.US, "%04d%02d%02d%02d%02d%02d",
						year, month, day, hour, minute, second);
				// Pictures sit in a folder per alarm id: the big picture is "<name>.jpg" and the
				// thumbnail "<name>thumb.jpg".
				String filePath = mFacePicturePath + alarmID + "/";

				String bigPicFile = filePath + dateString + ".jpg";
				String smallPicFile = filePath + dateString
						+ "thumb.jpg";

				File file = new File(smallPicFile);
				// A cached thumbnail is decoded and scaled to 64x64 for the row; otherwise a
				// download task is started.
				if (file.exists()) {
					mBitmap = BitmapFactory.decodeFile(smallPicFile, null);
					if (mBitmap != null) {
						LogHelper.d(TAG, "" + alarmID
								+ ""
								+ mBitmap.getWidth() + ","
								+ mBitmap.getHeight(), null);
						mBitmap = Bitmap.createScaledBitmap(mBitmap, 64, 64,
								false);
						holder.AlarmFace.setImageBitmap(mBitmap);
					}
				} else {
					Integer deviceID = Integer.parseInt(device_ID);
					Device device = DeviceManager.instance()
							.getDeviceByID(deviceID);
					// The channel goes back to zero-based by subtracting the 1 added in InitData.
					// A new task starts on each getView of a face row whose thumbnail is not yet
					// on disk.
					final DownFacePictureTask task = new DownFacePictureTask(10,
							holder.AlarmFace, device, Integer.parseInt(channelNum) - 1,
							filePosition, filePath, bigPicFile,
							smallPicFile, alarmTime, this);
					task.execute();
				}
			} else {
				holder.AlarmFace.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder {
			TextView AlarmMsg;
			TextView AlarmName;
			TextView AlarmTime;
			TextView AlarmType;
			ImageView AlarmIcon;
			ImageView AlarmFace;
		}

		//下载图片
		@Override
		public void OnDownLoadFacePic(int position, String bigFilePath,
				String bigFileName) {
			// The callback only logs, branching on 0, -1 and other positions; the row image is not
			// touched here.
			if (position == 0) {
				LogHelper.d(TAG, "", null);
			} else if (position == -1) {
				LogHelper.d(TAG, "", null);
			} else {
				LogHelper.d(TAG, "" + position, null);
			}
		}
	}

	/**
	 * Bubble sort by the numeric UId under "alarmKey", largest first; for example, keys 5, 9, 2
	 * end up as 9, 5, 2. A non-numeric key throws NumberFormatException.
	 */
	private void sort(List<Map<String, String>> alarmList) {
		for (int i = 0; i < alarmList.size(); i++) {
			for (int j = 0; j < alarmList.size() - i - 1; j++) {
				if (Integer.parseInt(alarmList.get(j).get("alarmKey")) < Integer
						.parseInt(alarmList.get(j + 1).get("alarmKey"))) {
					Map<String, String> row = alarmList.get(j);
					alarmList.set(j, alarmList.get(j + 1));
					alarmList.set(j + 1, row);
				}
			}
		}
	}

	//刷新列表
	private void refreshList() {
		// Skipped while the fragment is not attached to a context.
		if (getContext() != null) {
			InitData(PushMessageManager.instance(mActivity).getMsgsByAlarmType(
					mCurrentType));
			// Notifying is enough because the adapter reads the new mAlarmList field directly.
			mAdapter.notifyDataSetChanged();
		}
	}

	private void openPushTabActivity(String msg, int pushType) {		//跳转到对应的模块
		// Types 2 and 3, which include unanswered calls, open without any storage check.
		if (pushType == 2 || pushType == 3) {
			goPushTabActivity(msg, pushType);
			return;
		}
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Type 0 also needs more than 30 MB free, type 1 needs only mounted storage, and any
			// other type does nothing.
			switch (pushType) {
			case 0:
				if (checkSDCard()) {
					goPushTabActivity(msg, pushType);
				} else {
					showToast(R.string.common_msg_sdcard_full);
				}
				break;
			case 1:
				goPushTabActivity(msg, pushType);
				break;
			default:
				break;
			}
		} else {
			showToast(R.string.pb_sdcard_not_exist);
		}
	}

	private boolean checkSDCard() {		//查看SD卡剩余空间是否大于30MB
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Free bytes are available blocks times block size. The limit is 31,457,280 bytes; for
		// example, with 4096-byte blocks, more than 7680 blocks must be free.
		long free_size = availableBlocks * blockSize;
		if (free_size > 30 * 1024 * 1024) {
			return true;
		} else {
			return false;
		}
	}

	private void goPushTabActivity(String msg, int pushType) {		//进入Tab界面
		// Reuses the hosting activity's own intent, so its existing extras go along and the msg
		// and pushType extras are written into it.
		Intent intent = mActivity.getIntent();
		intent.putExtra("msg", msg);
		intent.putExtra("pushType", pushType);
		intent.setClass(mActivity, PushEventsTabActivity.class);
		startActivity(intent);
		mActivity.overridePendingTransition(R.anim.activity_right,
				R.anim.activity_left);
	}

	private void dismissDialog() {
		// Set to null after dismissing, so a later call does nothing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Uses msg fields 1 and 2 as the device id and the channel number as stored, without the +1
	 * used for display. A missing msg gives false; a malformed one throws.
	 */
	private boolean onCheckDeviceExist(Bundle bundle) {		//检查设备通道是否存在
		boolean hasDeviceOfChannel = false;
		String msg = bundle.getString("msg");
		
		if (msg != null) {
			String msg_info[] = msg.split("::");
			String devId = msg_info[1];
			String chnNum = msg_info[2];
			int deviceID = Integer.parseInt(devId);
			int channelNum = Integer.parseInt(chnNum);
			if (ChannelManager.instance().getChannelByDIDAndNum(
					deviceID, channelNum) != null) {
				hasDeviceOfChannel = true;
			}
		}
		return hasDeviceOfChannel;
	}
}
