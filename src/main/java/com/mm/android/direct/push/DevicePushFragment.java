/*
 * Lists every stored device with a toggle that starts or cancels alarm push notifications for it,
 * and restarts push for devices that still need it. initDate builds the PushDevice rows from
 * DeviceManager and PushManager, loads the pending re-push ids and the cached registration id; the
 * inner adapter draws the rows and sends toggle taps either to goToPushDetail, which logs in and
 * opens PushConfigOldActivity, or to stopPush, which confirms, logs in, makes sure a registration
 * id exists and cancels push. updateRepush logs into each pending device on its own thread, joins
 * them all and drops the successes from mRepushDids. Device logins and SDK calls run on worker
 * threads, while row and dialog changes are posted back through mHandler or runOnUiThread.
 * getRegisiterId wakes a stopPush thread waiting on mEvent.
 */
package com.mm.android.direct.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.c2dm.C2DMRegisterListenter;
import com.mm.android.direct.c2dm.C2DMessaging;
import com.mm.android.direct.gdmssphone.AppDefine;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.PullToRefreshListView;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.db.PushManager;
import com.mm.logic.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseValueOf")
public class DevicePushFragment extends BaseFragment implements
		C2DMRegisterListenter {
	/**
	 * TAG is the log tag; THREADNAME is joined with mThreadIndex to name worker threads, e.g.
	 * "DevicePushFragment_1".
	 */
	private static final String TAG = "DevicePushFragment";
	private static final String THREADNAME = "DevicePushFragment_";
	/**
	 * Pre-incremented for each thread updateRepush creates, so the outer thread and every
	 * per-device thread get distinct names.
	 */
	private int mThreadIndex = 0;
	private Activity mActivity;
	private myAdapter adapter;
	/**
	 * One row per stored device, rebuilt by initDate and read directly by the adapter and by
	 * getPushDeviceByDid.
	 */
	private List<PushDevice> mPushDevices;
	private String mDeviceUID;
	/**
	 * Package name set in initDate and passed to startPushAlarmCfg.
	 */
	private String mAPPID;
	private Handler mHandler = new Handler();
	/**
	 * Shared by every flow that shows a wait dialog; dismissDialog sets it back to null.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Ids of devices whose push must be restarted; loaded in initDate, pruned by updateRepush
	 * after its threads finish.
	 */
	private ArrayList<Integer> mRepushDids;
	private ImageView mRePushBtn = null;
	/**
	 * Monitor and flag pair: stopPush waits on it, getRegisiterId sets the flag and notifies.
	 */
	private Event mEvent = new Event(false);
	/**
	 * Cached push registration id; when null or empty, stopPush registers again before cancelling.
	 */
	private String REGISITERID = null;

	/**
	 * Reads mRepushDids, so it relies on onCreate having run initDate before onCreateView calls
	 * it.
	 */
	private void getViewElement(View view) {
		ImageView imageView = (ImageView) view
				.findViewById(R.id.title_left_image);
		imageView.setVisibility(View.VISIBLE);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UIUtility.showLeftMainMenu(DevicePushFragment.this);
			}
		});

		mRePushBtn = (ImageView) view.findViewById(R.id.title_right_image);
		mRePushBtn.setBackgroundResource(R.drawable.title_btn_repush);
		mRePushBtn.setVisibility(View.VISIBLE);
		mRePushBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				updateRepush();
			}
		});
		// 没有需要重新推送的设备，则隐藏按钮
		if (mRepushDids.isEmpty()) {
			mRePushBtn.setVisibility(View.INVISIBLE);
		}

		TextView textView = (TextView) view.findViewById(R.id.title_center);
		textView.setText(R.string.fun_push_config);

		// Count and rows come from mPushDevices, not from the ArrayAdapter's own item store.
		adapter = new myAdapter(getContext(), R.layout.device_push_item);
		PullToRefreshListView lv = (PullToRefreshListView) view
				.findViewById(R.id.device_listview);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The device id travels in the hint of device_push_desc, which getView fills with
				// String.valueOf(deviceId).
				RelativeLayout relativeLayout = (RelativeLayout) view;
				TextView textView = (TextView) relativeLayout
						.findViewById(R.id.device_push_desc);
				final int deviceId = Integer.parseInt(textView.getHint()
						.toString());
				final Device device = DeviceManager.instance().getDeviceByID(
						deviceId);
				// Not cancelable; only the worker's posted dismissDialog or a login failure closes
				// it.
				mProgressDialog = ProgressDialog.show(getContext(), getContext()
						.getString(R.string.common_msg_wait), getContext()
						.getString(R.string.common_msg_connecting));
				mProgressDialog.setCancelable(false);
				new Thread() {
					public void run() {
						// isRefresh false makes a login failure show a toast and close the dialog.
						long loginHandle = loginDevice(deviceId, false);
						if (loginHandle != 0) {
							Integer nOut = new Integer(0);
							// If the query returns false, nOut is reset to 0 and gotoPushConfig
							// receives an alarm input count of 0.
							if (INetSDK.QueryIOControlState(loginHandle,
									1, null,
									nOut, 5000) == false) {
								nOut = 0;
							}
							gotoPushConfig(loginHandle, nOut, device);
						}
						// The login is released on both the success and the failure path.
						LoginManager.instance().release(
								String.valueOf(deviceId));
						// The dismissal is posted through mHandler so it runs on the thread that
						// created the fragment.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								dismissDialog();
							}
						});
					}
				}.start();

			}
		});
	}

	/**
	 * Binds each PushDevice row to a name, a selected or unselected state icon and an optional
	 * prompt line; the state icon's click handler starts the subscribe or cancel flow.
	 */
	private class myAdapter extends ArrayAdapter<Object> {
		private LayoutInflater mInflater;
		private int mResouce;

		public myAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			this.mInflater = LayoutInflater.from(context);
			this.mResouce = textViewResourceId;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows instead of failing.
			return DevicePushFragment.this.mPushDevices == null ? 0
					: DevicePushFragment.this.mPushDevices.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			// New views get a ViewHolder stored as their tag; recycled views reuse it, skipping
			// repeated findViewById lookups.
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(mResouce, null);
				viewHolder.deviceName = (TextView) convertView
						.findViewById(R.id.device_push_desc);
				viewHolder.deviceName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				viewHolder.pushPrompt = (TextView) convertView
						.findViewById(R.id.device_push_prompt);
				viewHolder.pushState = (ImageView) convertView
						.findViewById(R.id.device_push_state);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Reset on every bind, because a recycled view may still show the prompt of the row it
			// held before.
			viewHolder.pushPrompt.setVisibility(View.GONE);
			viewHolder.pushState.setVisibility(View.VISIBLE);

			PushDevice pushDevice = mPushDevices.get(position);
			final int deviceId = pushDevice.getDeviceId();
			String deviceName = pushDevice.getName();
			viewHolder.deviceName.setHint(String.valueOf(deviceId));
			viewHolder.deviceName.setText(deviceName);

			// The selected state mirrors isPushed; the prompt is shown only for pushed rows whose
			// showPromt flag is set.
			if (!pushDevice.isPushed()) {
				viewHolder.pushState.setSelected(false);
			} else {
				viewHolder.pushState.setSelected(true);
				if (pushDevice.isShowPromt()) {
					viewHolder.pushPrompt.setText(pushDevice.getPromt());
					viewHolder.pushPrompt.setVisibility(View.VISIBLE);
				} else {
					viewHolder.pushPrompt.setVisibility(View.GONE);
				}
			}

			viewHolder.pushState.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the row again at click time, so a state changed later by
					// refreshDeviceState decides between subscribing and cancelling.
					PushDevice pushDevice = mPushDevices.get(position);
					if (!pushDevice.isPushed()) {
						goToPushDetail(deviceId);
					} else {
						stopPush(deviceId, position);
					}
				}
			});

			return convertView;
		}

		/**
		 * Confirms, then on a worker thread logs in, makes sure a registration id exists, cancels
		 * push on the device and updates the stored state on the UI thread.
		 */
		private void stopPush(final int deviceID, final int position) {
			new AlertDialog.Builder(getContext())
					.setMessage(R.string.push_delete_push)
					.setTitle(R.string.common_msg_title)
					.setCancelable(false)
					.setPositiveButton(R.string.common_confirm,
							new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									showProgressDialog(
											DevicePushFragment.this
													.getString(R.string.common_msg_connecting),
											false);
									new Thread(new Runnable() {
										@Override
										public void run() {
											long loginHandle = loginDevice(
													deviceID, false);
											// loginDevice has already shown the error toast for
											// this case.
											if (loginHandle == 0) {
												hindProgressDialog();
												return;
											} else {
												// With no cached id, registers again and waits for
												// the getRegisiterId callback before going on.
												if (REGISITERID == null || REGISITERID.equals("")) {
													// 再次 注册一下
													try {
														Log.d("C2DM", "go to regsister");
														C2DMessaging.register(myAdapter.this.getContext(),
																OEMConfig.instance().getSender_ID(), DevicePushFragment.this);
													} catch (Exception e) {
														showToast(R.string.push_push_failed);
														hindProgressDialog();
														LoginManager.instance().release(String.valueOf(deviceID));
														return;
													}
													try {
														synchronized (mEvent) {
															// Wakes on notify from getRegisiterId or after 30
															// seconds; mEvent.bSet below tells the two apart.
															mEvent.wait(30000);
														}
													} catch (InterruptedException e) {
														e.printStackTrace();
													}

													// The id is read from C2DMessaging after the wait;
													// the callback's argument is not used.
													REGISITERID = C2DMessaging.getRegistrationId(getContext());
													// Fails when the callback never came or the id is
													// still null or empty, releasing the login before
													// returning.
													if (!mEvent.bSet || REGISITERID == null || REGISITERID.equals("")) {
														showToast(R.string.push_subscribe_failed);
														hindProgressDialog();
														LoginManager.instance().release(String.valueOf(deviceID));
														return;
													}
												}

												final Device device = DeviceManager
														.instance()
														.getDeviceByID(deviceID);
												// Direct VTO devices get startPushAlarmCfg with an
												// empty event map; all others get stopPushAlarm.
												final boolean bResult = isVTODirectDevice(deviceID) ?
														PushHelper
																.instance()
																.startPushAlarmCfg(
																		loginHandle,
																		REGISITERID,
																		mAPPID,
																		1000,
																		new HashMap<String, ArrayList<Integer>>(), device.getUid(), device.getDeviceName())
														:
														PushHelper
														.instance()
														.stopPushAlarm(
																loginHandle,
																REGISITERID);
												mActivity
														.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																if (bResult) {
																	// Hands the cancelled device to updateRePushDeviceID
																	// as a one-element list, the same call updateRepush
																	// makes with its successful ids.
																	ArrayList<Integer> ids = new ArrayList<Integer>();
																	ids.add(Integer
																			.valueOf(deviceID));
																	PushHelper
																			.instance()
																			.updateRePushDeviceID(
																					getContext(),
																					ids);
																	// The local subscription record is deleted first, so
																	// refreshDeviceState then reads it as unsubscribed
																	// and clears the toggle.
																	PushManager.instance().delPushByDeviceId(deviceID);
																	refreshDeviceState(deviceID, position);
																	showToast(R.string.push_cancel_push);
																} else {
																	showToast(R.string.push_cancel_push_failed);
																}
																hindProgressDialog();
															}
														});
												// Runs right after the UI runnable is posted,
												// without waiting for it.
												LoginManager.instance().release(
														String.valueOf(deviceID));
											}
										}
									}).start();
								}
							})
					.setNegativeButton(R.string.common_cancel,
							new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									return;
								}
							}).show();

		}

		/**
		 * Re-reads the subscription from PushManager into the row. Here it is called on the UI
		 * thread, where runOnUiThread runs its runnable at once, so the dialog is shown and hidden
		 * within this call.
		 */
		private void refreshDeviceState(int deviceId, int position) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showProgressDialog(R.string.common_msg_wait, false);
				}
			});

			if (PushManager.instance().isDeviceSubscribed(deviceId)) {
				mPushDevices.get(position).setPushed(true);
			} else {
				mPushDevices.get(position).setPushed(false);
			}

			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hindProgressDialog();
					adapter.notifyDataSetChanged();
				}
			});
		}

		class ViewHolder {
			TextView deviceName;
			TextView pushPrompt;
			ImageView pushState;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout must contain the title views and device_listview that getViewElement looks
		// up.
		View view = inflater.inflate(R.layout.device_manager, container, false);
		getViewElement(view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this.getActivity();
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			// The posted runnable runs only after onCreate returns, so initDate below has already
			// filled mRepushDids when updateRepush reads it.
			boolean isAutoRePush = bundle.getBoolean("isAutoRePush", false);
			if (isAutoRePush) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateRepush();
					}
				}, 50);
			}
		}
		initDate();
	}

	@Override
	public void onDestroy() {
		// Closes any wait dialog still open so it does not outlive the fragment.
		dismissDialog();
		super.onDestroy();
	}

	// 点击开启按钮后进入推送设置界面
	private void goToPushDetail(final int deviceID) {
		final Device device = DeviceManager.instance().getDeviceByID(deviceID);
		mProgressDialog = ProgressDialog.show(getContext(), getContext()
				.getString(R.string.common_msg_wait), getContext().getString(
				R.string.common_msg_connecting));
		mProgressDialog.setCancelable(false);
		new Thread() {
			public void run() {
				long loginHandle = loginDevice(deviceID, false);
				if (loginHandle != 0) {
					Integer nOut = new Integer(0);
					if (INetSDK.QueryIOControlState(loginHandle,
							1, null, nOut,
							5000) == false) {
						nOut = 0;
					}
					gotoPushConfig(loginHandle, nOut, device);
				}
				LoginManager.instance().release(String.valueOf(deviceID));
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						dismissDialog();
					}
				});
			}
		}.start();
	}

	/**
	 * onActivityResult receives the config screen's result through this request code 0.
	 */
	private void gotoPushConfig(long loginHandle, int outAlarmCount,
			Device device) {
		Intent intent = new Intent();
		boolean isVTODirectDevice = isVTODirectDevice(device.getId());
		intent.putExtra("isDirectVTO", isVTODirectDevice);
		intent.putExtra("name", device.getDeviceName());
		intent.putExtra("deviceId", device.getId());
		// Kept in a field as well as passed in the intent.
		mDeviceUID = device.getUid();
		intent.putExtra("uid", mDeviceUID);
		intent.putExtra("alarmInCount", outAlarmCount);
		intent.setClass(this.getContext(), PushConfigOldActivity.class);
		startActivityForResult(intent, 0);
	}

	/**
	 * Setting the field to null makes later calls do nothing until a new dialog is shown.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Rebuilds the rows, the pending re-push ids and the cached registration id; onCreate and
	 * onActivityResult call it.
	 */
	private void initDate() {
		if (mPushDevices == null) {
			mPushDevices = new ArrayList<PushDevice>();
		} else {
			mPushDevices.clear();
		}

		ArrayList<Integer> repushDids = new ArrayList<Integer>();
		long currentTime = System.currentTimeMillis();
		// Runs before the loop, so isDeviceSubscribed sees records already pruned against the
		// current time.
		PushManager.instance().delPushByTime(currentTime);
		List<Device> devices = DeviceManager.instance()
				.getAllDevice(0);
		for (Device device : devices) {
			PushDevice pushDevice = new PushDevice();
			// 加入订阅服务器的设备加入到推送成功的列表
			if (PushManager.instance().isDeviceSubscribed(device.getId())) {
				// Every subscribed device becomes a candidate re-push id.
				repushDids.add(Integer.valueOf(device.getId()));
				pushDevice.setPushed(true);
			} else {
				pushDevice.setPushed(false);
			}

			pushDevice.setDeviceId(device.getId());
			pushDevice.setName(device.getDeviceName());
			pushDevice.setShowPromt(false);
			mPushDevices.add(pushDevice);
		}

		// 列出重新推送的设备列表
		mRepushDids = PushHelper.instance().getRePushDeviceID(getContext());
		// 如果获取到的需要重启推送的设备列表为空，则将第一次获取到的推送设备全部赋值给需要重启推送的设备列表
		if (mRepushDids == null) {
			// With no stored list yet, the subscribed ids become the list and are saved, so on
			// that first run every subscribed device is pending.
			PushHelper.instance().setRePushDeviceID(getContext(), repushDids);
			mRepushDids = repushDids;
		}
		// 在界面上将推送失败的设备显示出来
		for (Integer did : mRepushDids) {
			// Marks each pending row with the refresh prompt; getPushDeviceByDid returns null for
			// an id that has no row.
			getPushDeviceByDid(did).setShowPromt(true);
			getPushDeviceByDid(did).setPromt(
					getResources().getString(R.string.push_refresh_prompt));
		}

		mAPPID = getContext().getPackageName();

		// The registration id and its save time come from the shared preferences file
		// "com.google.android.c2dm"; a missing time defaults to now, which keeps the id.
		SharedPreferences preferences = getContext().getSharedPreferences("com.google.android.c2dm",
				Context.MODE_PRIVATE);
		REGISITERID = preferences.getString("dm_registration", null);
		long registerTime = preferences.getLong("time", System.currentTimeMillis());
		// 1000L*60*60*24*30 is 2,592,000,000 ms, thirty days: an id saved 31 days ago gives a
		// positive difference and is discarded.
		if (System.currentTimeMillis() - registerTime - 1000L*60*60*24*30> 0) {
			REGISITERID = null;
		}

		// When the OEM replace flag is "true" and not yet recorded locally, the id is dropped once
		// and the flag saved, so later runs keep the id.
		if (OEMConfig.instance().getReplace().equals("true")) {
			if (!SharedPreferUtility.getReplace(getContext()).equals("true")) {
				REGISITERID = null;
				SharedPreferUtility.setReplaceApikey(getContext(), "true");
			}
		}
	}

	/**
	 * Restarts push for every pending device at once and removes those that succeed from the
	 * pending list.
	 */
	private void updateRepush() {
		// Nothing pending means no dialog and no thread.
		if (mRepushDids == null || mRepushDids.isEmpty()) {
			return;
		}

		mProgressDialog = ProgressDialog.show(this.getContext(), this.getContext()
						.getString(R.string.common_msg_wait), this.getContext()
						.getString(R.string.push_re_subscribe_wait));

		mProgressDialog.setCancelable(false);

		new Thread(THREADNAME + (++mThreadIndex)) {
			public void run() {
				// Without a registration id no device is contacted and the failure toast is shown.
				final String regisiterId = PushHelper.instance().getRegisterID(
						getContext());
				if (regisiterId == null) {
					dismissDialog();
					showToast(R.string.push_subscribe_failed);
					// 获取注册Id失败，直接返回
				} else {
					Log.d(TAG, "getRegisterID success");
					// Snapshot of the count; one thread is started per pending id.
					final int size = mRepushDids.size();
					Log.d(TAG, "login device size " + size);
					final ArrayList<Integer> hasPushedDid = new ArrayList<Integer>();
					Thread[] threads = new Thread[size];

					for (int i = 0; i < size; i++) {
						final Integer deviceID = mRepushDids.get(i);
						threads[i] = new Thread(THREADNAME + (++mThreadIndex)) {
							public void run() {
								// isRefresh true writes a login error into that row's prompt
								// instead of a toast; the thread then returns without contacting
								// the device.
								final long loginHandle = loginDevice(deviceID, true);
								if (loginHandle == 0) {
									return;
								}

								Device device = DeviceManager.instance().getDeviceByID(deviceID);
								long periodDay = PushHelper.instance().getPeriodDay(getContext(), deviceID);
								// Days to seconds: a periodDay of 7 gives 24 * 3600 * 7 = 604800.
								final long period = 24 * 3600 * periodDay;
								HashMap<String, ArrayList<Integer>> eventTypeDate = PushHelper.instance().getPushMap(deviceID);
								final boolean bResult = PushHelper
										.instance()
										.startPushAlarm(loginHandle, regisiterId,
												period, eventTypeDate,
												device.getUid(), device.getDeviceName());
								if (bResult) {
									// Each device's thread adds here, so the adds take turns.
									synchronized (hasPushedDid) {
										hasPushedDid.add(deviceID);
									}
									Log.d(TAG, "repush devcie success:"
											+ String.valueOf(deviceID));
									// Success and failure both show a prompt on the row; the text
									// tells which.
									getPushDeviceByDid(deviceID)
											.setShowPromt(true);
									getPushDeviceByDid(deviceID).setPromt(
											getResources().getString(
													R.string.push_push_success));
								} else {
									Log.d(TAG, "repush devcie failed:"
											+ String.valueOf(deviceID));
									getPushDeviceByDid(deviceID)
											.setShowPromt(true);
									getPushDeviceByDid(deviceID).setPromt(
											getResources().getString(
													R.string.push_push_failed));
								}
								LoginManager.instance().release(String.valueOf(deviceID));
							}
						};
						threads[i].start();
					}
					// Joining every thread makes hasPushedDid complete before it is removed from
					// mRepushDids and saved.
					for (int i = 0; i < threads.length; i++) {
						if (threads[i] != null) {
							try {
								threads[i].join();
								Log.d(TAG, "device Thread : "
										+ threads[i].getName() + "exit");

							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

					// 删除已经重启推送成功的设备，刷新列表
					mRepushDids.removeAll(hasPushedDid);
					// Saves the ids that succeeded; failed ones stay in mRepushDids for the next
					// try.
					PushHelper.instance().updateRePushDeviceID(getContext(), hasPushedDid);
					Log.d(TAG, "update over");
					// Redraws the rows on the UI thread so the new prompts appear.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
							CCTVMainActivity.instance.setSelectedMenu(1, 3);
						}
					});
					dismissDialog();
				}
			}
		}.start();
	}

	/**
	 * Ignores the id argument; sets the flag and wakes the stopPush thread blocked in mEvent.wait.
	 */
	@Override
	public void getRegisiterId(String regisiterId) {
		synchronized (mEvent) {
			mEvent.setEvent();
			mEvent.notify();
		}
	}

	@Override
	public void handleMessage(Message arg0) {
	}

	/**
	 * Only the cancel and success result codes rebuild the rows; a missing deviceId extra reads as
	 * -1 and skips the rebuild but still redraws.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.gc();
		if (resultCode == AppDefine.IntentCode.PUSH_CANLCE_RESUIL_CODE
				|| resultCode == AppDefine.IntentCode.PUSH_SUCCESS_RESUIL_CODE) {
			int deviceId = data.getIntExtra("deviceId", -1);
			if (deviceId != -1) {
				initDate();
			}
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Linear search returning the first row with that id, or null when none matches.
	 */
	private PushDevice getPushDeviceByDid(int did) {
		PushDevice pushDevice = null;
		for (int i = 0; i < mPushDevices.size(); i++) {
			if (mPushDevices.get(i).getDeviceId() == did) {
				pushDevice = mPushDevices.get(i);
				break;
			}
		}
		return pushDevice;
	}

	/**
	 * Returns the handle from LoginModule, where 0 means failure; callers release it through
	 * LoginManager using the id as a string.
	 */
	private long loginDevice(final int deviceID, final boolean isRefresh) {
		Device device = DeviceManager.instance().getDeviceByID(deviceID);
		LoginHandle loginHandle = LoginModule.instance().getLoginHandle(device);
		final long loginHandl = loginHandle.handle;
		if (loginHandl == 0) {
			Log.d(TAG, "login devcie failed:" + deviceID);
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Refresh logins put the error text into the row prompt; other logins show it
					// as a toast and close the dialog.
					if (isRefresh) {
						getPushDeviceByDid(deviceID).setPromt(
								ErrorHelper.getError(
										loginHandle.errorCode,
										getContext()));
					} else {
						showToast(ErrorHelper.getError(loginHandle.errorCode,
								getContext()));
						dismissDialog();
					}

				}
			});
		}
		return loginHandl;
	}

	/**
	 * True only for a device that has VTO and exactly one channel.
	 */
	private boolean isVTODirectDevice(int deviceId) {
		Device device = DeviceManager.instance().getDeviceByID(deviceId);
		return (device.isHasVTO() && device.getChannelCount() == 1);
	}
}
