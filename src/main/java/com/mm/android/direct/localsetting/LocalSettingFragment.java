/*
 * Shows the local settings screen: when the view is created it loads stored values from the
 * "dss_config" and "dss_password" preferences into fields, then binds each row's label and click
 * handler. The capture mode, push time, pre-playback time and display type rows open single-choice
 * dialogs that write the chosen index back to "dss_config" and update the row's label. The PTZ and
 * password rows start other activities, and onResume re-reads those two values whenever the
 * fragment returns. The white-list row shows a blocking progress dialog while a worker thread
 * opens and closes a stream from URL.
 */
package com.mm.android.direct.localsetting;

import java.io.IOException;
import java.io.InputStream;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.gdmssphone.PassWordSettingActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.logic.R;

public class LocalSettingFragment extends Fragment {
	private Activity mActivity;
	private TextView mPTZText;
	private TextView mCaptureText;
	private TextView mPushVideoText;
	private TextView mPasswordText;
	private TextView mPrePlaybackText;
	private TextView mCanvasText;
	private ProgressDialog mProgressDialog;
	private Toast mToast;
	/**
	 * Label arrays indexed directly by the matching int setting below, so each stored index must
	 * lie within its array's bounds.
	 */
	private String[] mCaptureModes;
	private String[] mPushViewTimes;
	private String[] mPrePlaybackViewTimes;
	private String[] mCanvasType;

	/**
	 * Current settings; initData overwrites them from preferences before initUI shows them, and
	 * each dialog updates its own field on selection.
	 */
	private int mConfig = 5;
	private int mIsOpen = 0;
	private int mCaptureMode = 0;
	private int mPushViewTime = 1;
	private int mPrePlaybackViewTime = 2;
	private int mCanvasIndex = 0;

	private LinearLayout mPTZLayout;
	private LinearLayout mWhiteListLayout;
	private LinearLayout mCaptureLayout;
	private LinearLayout mPushVideoLayout;
	private LinearLayout mPasswordLayout;
	private LinearLayout mPrePlaybackLayout;
	private LinearLayout mVideoTypeLayout;
	/**
	 * Endpoint that updateWhiteList opens on a worker thread.
	 */
	private static final String URL = "http://updates.example:8080/file/fileDownload.action";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so mActivity is already set when initData reads
		// preferences through it.
		mActivity = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initData must run before initUI, because initUI indexes the label arrays with the
		// setting fields that initData fills.
		View view = inflater.inflate(R.layout.setting_layout, container, false);
		initData();
		initUI(view);
		return view;
	}
	
	@Override
	public void onResume() {
		// Re-reads the PTZ value and password flag on every resume, so the labels match the stored
		// values after the PTZ or password screen closes.
		mConfig = mActivity.getSharedPreferences("dss_config",
				Context.MODE_PRIVATE).getInt("ptz", 5);
		mIsOpen = mActivity.getSharedPreferences(
				"dss_password", Context.MODE_PRIVATE).getInt("isOpen", 0);
		mPTZText.setText(String.valueOf(mConfig));
		if (mIsOpen == 0) {
			mPasswordText.setText(R.string.local_cfg_close);
		} else {
			mPasswordText.setText(R.string.local_cfg_open);
		}
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// Closes any progress dialog still showing from updateWhiteList, so it is not left open
		// once the fragment is gone.
		dismissDialog();
		super.onDestroy();
	}
	
	/**
	 * Each getInt fallback applies only when the key has never been written; the dialogs below
	 * write the same keys.
	 */
	private void initData() {
		
		SharedPreferences preferences = mActivity.getSharedPreferences("dss_config",
				Context.MODE_PRIVATE);
		mConfig = preferences.getInt("ptz", 5);
		mCaptureMode = preferences.getInt("captureMode", 0);
		mPushViewTime = preferences.getInt("pushTime", 1);
		mPrePlaybackViewTime = preferences.getInt("prePlaybackTime", 5);
		mCanvasIndex = preferences.getInt("canvas", 0);

		mIsOpen = mActivity.getSharedPreferences("dss_password", Context.MODE_PRIVATE).getInt(
				"isOpen", 0);
		mCaptureModes = getResources().getStringArray(R.array.local_cfg_capture_mode);
		mPushViewTimes = getResources().getStringArray(R.array.local_cfg_push_time);
		mPrePlaybackViewTimes = getResources().getStringArray(R.array.local_cfg_preplayback_time);
		// Built in code, not from a resource array: index 0 is the capability label and index 1
		// the compatible label, matching the values stored under "canvas".
		mCanvasType = new String[2];
		mCanvasType[0] = getString(R.string.local_cfg_display_type_capability);
		mCanvasType[1] = getString(R.string.local_cfg_display_type_compatible);
	}
	
	 //初始化界面
	@SuppressWarnings("deprecation")
	private void initUI(View view) {
		// The title's left image opens the main side menu instead of going back.
		view.findViewById(R.id.title_left_image).setVisibility(View.VISIBLE);
		view.findViewById(R.id.title_left_image).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIUtility.showLeftMainMenu(LocalSettingFragment.this);
					}
		});
		((TextView)view.findViewById(R.id.title_center)).setText(R.string.fun_local_config);
		mPTZLayout = (LinearLayout) view.findViewById(R.id.setting_ptz);
		mPTZText = (TextView) view.findViewById(R.id.setting_ptz_value);
		mPTZText.setText(String.valueOf(mConfig));
		mPTZLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goPTZActivity();
			}
		});
		mWhiteListLayout = (LinearLayout) view.findViewById(R.id.setting_white);
		mWhiteListLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateWhiteList();
			}
		});
		mCaptureLayout = (LinearLayout) view
				.findViewById(R.id.setting_capture_mode);
		mCaptureText = (TextView) view
				.findViewById(R.id.setting_capture_mode_value);
		// The stored index picks the label; for example, a stored captureMode of 1 shows
		// mCaptureModes[1].
		mCaptureText.setText(mCaptureModes[mCaptureMode]);
		mCaptureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCaptureMode();
			}
		});
		
		// Version string that decides below whether the push time row is shown.
		String type = UIUtility.getVersion(mActivity.getApplicationContext());
		mPushVideoLayout = (LinearLayout) view
				.findViewById(R.id.setting_push_time);
		mPushVideoText = (TextView) view
				.findViewById(R.id.setting_push_time_value);
		mPushVideoText.setText(mPushViewTimes[mPushViewTime]);
		mPushVideoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPushVideo();
			}
		});
		
		// The row is hidden unless the version is "plus"; its label and listener are still set up
		// above.
		if(!type.equals("plus")){
			mPushVideoLayout.setVisibility(View.GONE);
		}
		
		mPrePlaybackLayout = (LinearLayout) view
				.findViewById(R.id.setting_preplayback_time);
		mPrePlaybackText = (TextView) view.findViewById(R.id.setting_preplayback_time_value);
		mPrePlaybackText.setText(mPrePlaybackViewTimes[mPrePlaybackViewTime]);
		mPrePlaybackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openPrePlayback();
			}
		});
		
		mPasswordLayout = (LinearLayout) view
				.findViewById(R.id.setting_password_protect);
		mPasswordText = (TextView) view
				.findViewById(R.id.setting_password_protect_value);
		// 0 means protection is off; any other stored value shows it as on.
		if (mIsOpen == 0) {
			mPasswordText.setText(R.string.local_cfg_close);
		} else {
			mPasswordText.setText(R.string.local_cfg_open);
		}
		mPasswordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPassword();
			}
		});
		mCanvasText = (TextView) view
				.findViewById(R.id.setting_canvas_value);
		mCanvasText.setText(mCanvasType[mCanvasIndex]);
		mVideoTypeLayout = (LinearLayout) view.findViewById(R.id.setting_canvas);
		mVideoTypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCanvasType();
			}
		});
	}

	/**
	 * Preselects the current index; picking an item stores it under "canvas" with commit(), which
	 * writes before returning, then updates the label and closes the dialog. Picking the second
	 * item stores 1 and shows mCanvasType[1].
	 */
	private void openCanvasType(){
		new AlertDialog.Builder(mActivity)
		.setIcon(R.drawable.pop_push_back)
		.setTitle(R.string.local_cfg_display_type)
		.setSingleChoiceItems(mCanvasType, mCanvasIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mCanvasIndex = which;
				android.content.SharedPreferences.Editor editor = mActivity
						.getSharedPreferences("dss_config", Context.MODE_PRIVATE).edit();
				editor.putInt("canvas", mCanvasIndex);
				editor.commit();
				
				mCanvasText.setText(mCanvasType[which]);
				dialog.dismiss();
			}
		}).show();
	}
	
	//打开抓图模式
	private void openCaptureMode() {
		// The items come from the same resource array that initData loaded into mCaptureModes, so
		// "which" indexes both the dialog list and the label array.
		new AlertDialog.Builder(mActivity)
				.setIcon(R.drawable.pop_capture)
				.setTitle(R.string.local_cfg_snapshot_mode)
				.setSingleChoiceItems(R.array.local_cfg_capture_mode,
						mCaptureMode, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								mCaptureMode = which;
								android.content.SharedPreferences.Editor editor = mActivity
										.getSharedPreferences("dss_config", Context.MODE_PRIVATE)
										.edit();
								editor.putInt("captureMode", mCaptureMode);
								editor.commit();

								mCaptureText.setText(mCaptureModes[which]);
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Same pattern as openCanvasType: the chosen index is saved under "prePlaybackTime" and used
	 * to pick the label.
	 */
	private void openPrePlayback() {
		new AlertDialog.Builder(mActivity)
				.setIcon(R.drawable.pop_push_back)
				.setTitle(R.string.local_cfg_preplayback_time)
				.setSingleChoiceItems(mPrePlaybackViewTimes,
						mPrePlaybackViewTime, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								mPrePlaybackViewTime = which;
								android.content.SharedPreferences.Editor editor = mActivity
										.getSharedPreferences("dss_config", Context.MODE_PRIVATE)
										.edit();
								editor.putInt("prePlaybackTime", mPrePlaybackViewTime);
								editor.commit();

								mPrePlaybackText.setText(mPrePlaybackViewTimes[which]);
								dialog.dismiss();
							}
						}).show();
	}
	
	/**
	 * Same pattern for the push time; only reachable when the row is visible, that is, for the
	 * "plus" version.
	 */
	private void openPushVideo() {
		new AlertDialog.Builder(mActivity)
				.setIcon(R.drawable.pop_push_back)
				.setTitle(R.string.local_cfg_push_time)
				.setSingleChoiceItems(mPushViewTimes,
						mPushViewTime, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								mPushViewTime = which;
								android.content.SharedPreferences.Editor editor = mActivity
										.getSharedPreferences("dss_config", Context.MODE_PRIVATE)
										.edit();
								editor.putInt("pushTime", mPushViewTime);
								editor.commit();

								mPushVideoText.setText(mPushViewTimes[which]);
								dialog.dismiss();
							}
						}).show();
	}
	
	/**
	 * Request code 0; onResume reads the "isOpen" flag again when this fragment comes back to the
	 * front.
	 */
	private void openPassword() {
		Intent intent = new Intent();
		intent.setClass(mActivity, PassWordSettingActivity.class);
		startActivityForResult(intent, 0);
		mActivity.overridePendingTransition(R.anim.activity_right,
				R.anim.activity_left);
	}
	
	/**
	 * onResume reads the "ptz" value again when this fragment comes back to the front.
	 */
	private void goPTZActivity() {
		Intent intent = new Intent();
		intent.setClass(mActivity, PTZSettingActivity.class);
		startActivityForResult(intent, 0);
		mActivity.overridePendingTransition(R.anim.activity_right,
				R.anim.activity_left);
	}
	
	//Toast
	private void showToast(final int resId) {
		if (!mActivity.isFinishing()) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mToast == null) {
						mToast = Toast.makeText(mActivity, resId,
								Toast.LENGTH_LONG);
					}
					mToast.setText(resId);
					mToast.setDuration(Toast.LENGTH_SHORT);
					mToast.show();
				}
			});

		}
	}

	//更新白名单
	private void updateWhiteList() {
		// The dialog cannot be cancelled by the user, so it stays until dismissDialog runs from
		// the worker thread below.
		mProgressDialog = ProgressDialog.show(mActivity,
				getString(R.string.common_msg_title),
				getString(R.string.common_msg_wait));
		mProgressDialog.setCancelable(false);
		new Thread() {
			public void run() {
				// The stream is opened off the UI thread. A non-null stream is closed at once and
				// the dialog is dismissed; a null stream shows the timeout toast before
				// dismissing.
				InputStream in = UIUtility.getinputStream(URL);
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					dismissDialog();
				} else {
					showToast(R.string.common_msg_connect_timeout);
					dismissDialog();
				}
			};
		}.start();
	}

	//关闭进度条对话框
	private void dismissDialog() {
		// Also called from onDestroy; setting the field to null makes a second call do nothing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
