/*
 * Runs the screen for adding a device record or editing a stored one: name, address or serial
 * number, port, user name, password, register mode and the stream types for preview and playback.
 * onCreate reads the intent's "type" extra. In add mode the save button inserts or updates the
 * record through DeviceManager. In edit mode it runs one SQL UPDATE. The preview and VTO-check
 * buttons call validate and then testDevice. On a worker thread, testDevice stores the record,
 * logs in, refreshes channel names and VTO flags, and then reports errors, shows the VTO result,
 * or checks the upgrade state before returning channel ids. mDeviceId, mRegisterModeIndex and the
 * mPre* fields are the state these steps share.
 */
package com.mm.android.direct.devicemanager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_UPGRADE_STATE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmssphone.AppDefine;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.chennelname.ChannelNameModule;
import com.mm.buss.login.LoginModule;
import com.mm.buss.remotedevice.ControlDeviceUpgradeTask;
import com.mm.buss.remotedevice.RemoteDeviceModule;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.R;
import com.mm.params.RemoteDeviceInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Also receives the result of ControlDeviceUpgradeTask, which showUpdateDialog starts, through
 * onUpgradeResult.
 */
public class FlirDeviceDetailActivity extends BaseActivity implements ControlDeviceUpgradeTask.OnUpgradeListener {
	private TableRow registerModeRow;
	private TextView registerModeText;
	private ImageView title_left;
	private ImageView title_right;
	private Spinner mPreviewSpinner;
	private Spinner mPlayBackSpinner;
	private TableRow livePreviewRow;
	private TextView livePreviewText;

	/**
	 * Pairs a register-mode label with its index in the device_type array. Because initData skips
	 * entries, id can differ from the item's position in deviceTypeItems. toString returns the
	 * label so the item shows as text.
	 */
	public class DeviceTypeItem {
		public DeviceTypeItem(String deviceType, int id) {
			this.deviceType = deviceType;
			this.id = id;
		}

		public int id;
		public String deviceType;

		@Override
		public String toString() {
			return deviceType;
		}
	}

	/**
	 * Holds only the register modes offered in the type dialog, in array order.
	 */
	private ArrayList<DeviceTypeItem> deviceTypeItems;

	/**
	 * Labels indexed by register-mode number. The switches in this class use mode numbers 0 to 4
	 * as indexes here.
	 */
	private String[] RegisterMode;
	public static final String TYPE_ADD = "add";
	public static final String TYPE_EDIT = "edit";
	private EditText mAddressView;
	private EditText mNameView;
	private EditText mPortView;
	private EditText mUserNameView;

	private EditText mPassWordView;
	private EditText mSNView;
	private TableRow mSNRow;
	private TableRow mAddressRow;
	private TableRow mPortRow;
	private TableRow mCheckVTOFun;
	private TextView mVTOResult;
	/**
	 * The mPre* fields hold the values last stored for this device. validate compares against them
	 * so that an unchanged name, or an unchanged address and port, is not reported as a duplicate.
	 */
	private String mPreAddress;
	/**
	 * Index into mSubTypes for the preview stream. mPbSubType is likewise an index, but the record
	 * stores playback one higher: getEdit subtracts 1 and every save adds 1.
	 */
	private int mPreSubTye = 1;
	private int mPbSubType = 1;
	private String mPrePort;

	private String mPreUserName;

	private String mPrePassWord;

	private String mPreName;

	private RelativeLayout mPreviewBtn;

	private String[] mSubTypes;

	private String mType;

	private Toast mToast;

	/**
	 * -1 means no record exists yet. insertDevice sets it, and testDevice puts it back to -1 when
	 * it deletes a record after a failed login.
	 */
	private int mDeviceId = -1;

	/**
	 * In add mode, set by the first back press with the fields filled. After that, the next back
	 * press closes the screen instead of warning again.
	 */
	private boolean notifyed = false;
	private ProgressDialog mProgressDialog;
	/**
	 * Blocks a second testDevice while its progress dialog is up. dismissDialog clears it again.
	 */
	private boolean mIsShowing = false;
	/**
	 * Request code for PasswordChangeActivity. onActivityResult checks it.
	 */
	private static final int PASSWORD = 1;
	private ImageView deviceIDScan;

	private static final int PORT_MAX = 65535;
	private static final int NAME_LENGHT = 80;

	private int mRegisterModeIndex = 0;
	private int mChannelCount = 0;
	private int mHasVTO = 0;  // 有VTO 为1，没有为0
	private static final String DAHUA_DDNS_HINT = ".dahuaddns.com";
	private static final String QUOCK_DDNS_HINT = ".quickddns.com";
	private TableRow mScanRow;
	/**
	 * Static. testDevice sets it to the device it is about to log in with, on every test.
	 */
	public static Device deviceForChangePassword;
	private ImageView mTestVTOBtn;
	/**
	 * Holds one entry per channel: 1 when vtoTest found a VTO-type camera on that channel, else 0.
	 * In add mode its size becomes the saved channel count, with 1 used when it is empty.
	 */
	private ArrayList<Integer> mVTOList = new ArrayList<Integer>();
	private TextView playBackText;

	public AlertDialog alertDialogForUpdate = null;
	/**
	 * Clears all field errors and refills the fields from the mPre* values. setIP chooses the
	 * address or serial field by mode. The VTO label is then rebuilt from mHasVTO.
	 */
	private void cancelEdit() {

		mNameView.setError(null);
		mAddressView.setError(null);
		mPortView.setError(null);
		mUserNameView.setError(null);
		mPassWordView.setError(null);

		setIP(mRegisterModeIndex);
		mNameView.setText(mPreName);
		mPortView.setText(mPrePort);
		mUserNameView.setText(mPreUserName);
		mPassWordView.setText(mPrePassWord);
		if (mHasVTO == 1) {
			mVTOResult.setText(getResources().getString(
					R.string.contain_VTO));
		} else {
			mVTOResult.setText(getResources().getString(
					R.string.not_contain_VTO));

		}

	}

	// 密码不能大于32个字节
	private boolean checkPasswordLen() {
		// Counts UTF-8 bytes of the trimmed password, not characters. For example, 11 three-byte
		// characters make 33 bytes and fail even though there are only 11 characters. An encoding
		// exception also gives false.
		boolean flag = false;
		try {
			if (mPassWordView.getText().toString().trim().getBytes("utf-8").length <= 32) {
				flag = true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Resets mIsShowing only when a dialog is actually showing. This is what lets testDevice run
	 * again.
	 */
	private void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
			mIsShowing = false;
		}

	}

	/**
	 * In add mode, the first exit with name, address, port and user name all non-empty only shows
	 * the unsaved toast and stays. An exit with any of these empty, any later exit, and every exit
	 * in edit mode close with RESULT_CANCELED.
	 */
	private void exit() {
		if (mType.equals(TYPE_ADD)) {
			boolean changed = true;
			changed &= mNameView.getText().toString().length() > 0;
			changed &= mAddressView.getText().toString().length() > 0;
			changed &= mPortView.getText().toString().length() > 0;
			changed &= mUserNameView.getText().toString().length() > 0;
			if (changed && !notifyed) {
				notifyed = true;
				showToast(R.string.dev_msg_no_save);
				return;
			}
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Loads the stored device into the mPre* fields and the mode, VTO and channel-count fields,
	 * then fills the views through cancelEdit. For example, a stored playback type of 2 gives
	 * mPbSubType 1, the second stream label.
	 */
	private void getEdit(int index) {
		Device device = DeviceManager.instance().getDeviceByID(index);
		mPreAddress = device.getIp();
		mPrePort = device.getPort();
		mPreUserName = device.getUserName();
		mPrePassWord = device.getPassWord();
		mPreName = device.getDeviceName();

		mPreSubTye = device.getPreviewType();
		mPbSubType = device.getPlaybackType() - 1;
		mRegisterModeIndex = device.getDeviceType();
		if (device.isHasVTO()) {
			mHasVTO = 1;
		} else {
			mHasVTO = 0;

		}
		mChannelCount = device.getChannelCount();

		cancelEdit();
	}

	// 0、4 use the serial number field; 1、2、3 use the address field
	private String getIP(int type) {
		// Modes 1 and 2 upper-case the address. Mode 3 keeps its case. Modes 0 and 4 lower-case
		// the serial number. Any other mode gives null.
		String IP = null;
		switch (type) {
		case 1:
			IP = mAddressView.getText().toString().trim()
					.toUpperCase(Locale.US);
			break;
		case 2:
			IP = mAddressView.getText().toString().trim()
					.toUpperCase(Locale.US);
			break;
		case 4:
			IP = mSNView.getText().toString().trim().toLowerCase(Locale.US);
			break;
		case 3:
			IP = mAddressView.getText().toString().trim();
			break;
		case 0:
			IP = mSNView.getText().toString().trim().toLowerCase(Locale.US);
			break;
		default:
			break;
		}
		return IP;

	}

	/**
	 * Binds the form views and their click handlers. It must run after initData, because
	 * registerMode reads the lists that initData builds.
	 */
	private void getViewElement() {
		initTitle();

		mScanRow = (TableRow) findViewById(R.id.scan_row);
		mPortRow = (TableRow) findViewById(R.id.port_row);
		mSNRow = (TableRow) findViewById(R.id.sn_row);
		mAddressRow = (TableRow) findViewById(R.id.address_row);
		mNameView = (EditText) findViewById(R.id.device_edit_name);

		mAddressView = (EditText) findViewById(R.id.device_edit_address);
		mSNView = (EditText) findViewById(R.id.device_edit_sn);
		mPortView = (EditText) findViewById(R.id.device_edit_port);
		mUserNameView = (EditText) findViewById(R.id.device_edit_user_name);
		mPassWordView = (EditText) findViewById(R.id.device_edit_password);
		mPreviewSpinner = (Spinner) findViewById(R.id.spinner_preview);
		mPlayBackSpinner = (Spinner) findViewById(R.id.spinner_play_back);
		mCheckVTOFun = (TableRow) findViewById(R.id.check_vto_fun);
		mVTOResult = (TextView) findViewById(R.id.show_checkvto_result);

		deviceIDScan = (ImageView) findViewById(R.id.pic_scan_deviceid);
		// Both the scan image and its whole row open the barcode scanner.
		deviceIDScan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openBarCode();
			}
		});
		mScanRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openBarCode();
			}
		});
		View playbackRow = findViewById(R.id.playback_row);
		// When the configuration flag is not "true", the VTO row is hidden and the playback row
		// takes the last-item background so the table still ends with the right style.
		if (!OEMConfig.instance().getEnableVTO().equals("true")) {
			mCheckVTOFun.setVisibility(View.GONE);
			playbackRow.setBackgroundResource(R.drawable.preference_last_item);
		}
		playbackRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				playBackType();
			}

		});
		registerModeText = (TextView) findViewById(R.id.register_mode_text);
		registerModeRow = (TableRow) findViewById(R.id.register_mode_row);
		registerModeRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAddressView.clearFocus();
				registerMode();
			}
		});
		livePreviewRow = (TableRow) findViewById(R.id.live_preview_row);
		livePreviewRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				livePreviewType();
			}
		});
		mTestVTOBtn = (ImageView)findViewById(R.id.check_vto_btn);
		// Runs a test without preview, so testDevice ends by showing whether a VTO was found.
		mTestVTOBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (validate()) {
					testDevice(false);
				} 
			}
		});


	}

	/**
	 * Builds the register-mode list while skipping array entries 1 and 2. For example, with five
	 * labels the items get ids 0, 3 and 4 at positions 0, 1 and 2. showDeviceTypeArray then holds
	 * the same labels in the same order for the dialog.
	 */
	private void initData() {
		deviceTypeItems = new ArrayList<DeviceTypeItem>();
		RegisterMode = getResources().getStringArray(R.array.device_type);
		for (int i = 0; i < RegisterMode.length; i++) {
			// 两种DDNS方式不显示
			if (i == 1 || i == 2) {
				continue;
			}

			DeviceTypeItem item = new DeviceTypeItem(RegisterMode[i], i);
			deviceTypeItems.add(item);
		}

		showDeviceTypeArray = new String[deviceTypeItems.size()];
		for (int i = 0; i < deviceTypeItems.size(); i++) {
			showDeviceTypeArray[i] = deviceTypeItems.get(i).deviceType;
		}
	}

	/**
	 * The title text comes from the "name" extra. The save image is set INVISIBLE here, and the
	 * click listener that onCreate adds to it depends on the mode.
	 */
	private void initTitle() {
		title_left = (ImageView) findViewById(R.id.title_left_image);
		title_left.setBackgroundResource(R.drawable.title_manage_back_btn);
		title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				exit();

			}
		});

		TextView title_text = (TextView) findViewById(R.id.title_center);
		Intent intent = this.getIntent();
		title_text.setText(intent.getStringExtra("name"));

		title_right = (ImageView) findViewById(R.id.title_right_image);
		title_right.setBackgroundResource(R.drawable.common_nav_save_n);
		title_right.setVisibility(View.INVISIBLE);
		mPreviewBtn = (RelativeLayout) findViewById(R.id.preview_btn);
		// Preview runs a full test. On success, testDevice either opens the channels or offers an
		// upgrade first.
		mPreviewBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (validate()) {
					testDevice(true);
				}
			}
		});
	}

	/**
	 * Builds a Device from the trimmed fields with a random UUID, adds it, and reads the table's
	 * latest sequence value as its id. Only when that id is not -1 does it set mDeviceId and
	 * create chCount channel rows and 20 alarm-output rows. Otherwise mDeviceId stays -1.
	 */
	private void insertDevice(int chCount) {
		try {
			UUID uuid = UUID.randomUUID();
			Device device = new Device();
			device.setDeviceName(mNameView.getText().toString().trim());
			device.setIp(getIP(mRegisterModeIndex));
			device.setPort(mPortView.getText().toString().trim());
			device.setUserName(mUserNameView.getText().toString().trim());
			device.setPassWord(mPassWordView.getText().toString().trim());
			device.setChannelCount(chCount);
			device.setUid(uuid.toString().trim());
			device.setPreviewType(mPreSubTye);
			device.setPlaybackType(mPbSubType + 1);
			device.setDeviceType(mRegisterModeIndex);
			DeviceManager.instance().addDevice(device);
			int deviceId = DBHelper.instance().getSequence("devices");
			if (deviceId != -1) {
				mDeviceId = deviceId;
				ChannelManager.instance().insertChannelsByDid(deviceId,
						chCount, getString(R.string.remote_chn_num));
				AlarmChannelManager.instance().insertAlarmChannelByDev(
						deviceId, 20, getString(R.string.fun_alarm_out));

			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure shows an error and closes with RESULT_CANCELED once confirmed. testDevice
			// calls this on its worker thread, so the dialog is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(FlirDeviceDetailActivity.this)
							.setMessage(R.string.dev_insert_database_error)
							.setTitle(R.string.common_msg_title)
							.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									setResult(RESULT_CANCELED);
									finish();
								}
							}).show();
				}
			});

		}
	}

	private String[] showDeviceTypeArray;
	/**
	 * Opens a single-choice dialog preselected at mPreSubTye. A choice updates the index and the
	 * visible label at once and closes the dialog.
	 */
	private void livePreviewType() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.fun_preview)
				.setSingleChoiceItems(mSubTypes, mPreSubTye,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mPreSubTye = which;
								livePreviewText.setText(mSubTypes[which]);
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * The scan result comes back through onActivityResult with RESULT_OK.
	 */
	private void openBarCode() {
		Intent intent = new Intent(FlirDeviceDetailActivity.this,CaptureActivity.class);
		startActivityForResult(intent, AppDefine.IntentCode.CAPTUER_REQUEST_CODE);
	}

	/**
	 * Works the same way as livePreviewType but for mPbSubType. The chosen index is stored one
	 * higher on save.
	 */
	private void playBackType() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.fun_playback)
				.setSingleChoiceItems(mSubTypes, mPbSubType,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								mPbSubType = which;
								playBackText.setText(mSubTypes[which]);
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * The dialog lists only the offered modes, so the current mode id must be turned into a list
	 * position. For example, mode 3 sits at position 1 once entries 1 and 2 are skipped. If the
	 * mode is not in the list, position 0 is preselected.
	 */
	private void registerMode() {
		
		int tag = 0;
		for(DeviceTypeItem item : deviceTypeItems){
			if(item.id == mRegisterModeIndex){
				tag = deviceTypeItems.indexOf(item);
				break;
			}
		}

		new AlertDialog.Builder(this).setTitle(R.string.dev_type)
				.setSingleChoiceItems(showDeviceTypeArray, tag,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Turns the chosen position back into the mode id before updating
								// the label, the visible rows and the address hint.
								mRegisterModeIndex = deviceTypeItems.get(which).id;
								registerModeText
										.setText(RegisterMode[mRegisterModeIndex]);
								setUIByDevType(mRegisterModeIndex);
								setAddressHint();
								dialog.dismiss();
							}
						}).show();

	}

	/**
	 * Sets each field's current error on itself again. onConfigurationChanged calls it before the
	 * superclass handles the change.
	 */
	private void resertError() {
		mNameView.setError(mNameView.getError());
		mAddressView.setError(mAddressView.getError());
		mPortView.setError(mPortView.getError());
		mUserNameView.setError(mUserNameView.getError());
		mPassWordView.setError(mPassWordView.getError());
	}

	/**
	 * Modes 1 and 2 get a suffix hint; all other modes get an empty one. A field holding nothing
	 * but one of the two suffixes is cleared, so switching modes does not leave a bare suffix as
	 * the address.
	 */
	private void setAddressHint() {
		String hint = "";
		switch (mRegisterModeIndex) {
		case 1:
			hint = QUOCK_DDNS_HINT;
			break;
		case 2:
			hint = DAHUA_DDNS_HINT;
			break;
		default:
			break;
		}

		mAddressView.setHint(hint);

		String temp = mAddressView.getText().toString().trim();
		if (DAHUA_DDNS_HINT.equals(temp) || QUOCK_DDNS_HINT.equals(temp)) {
			mAddressView.setText("");
		}
		
		final String finalHint = hint;
		// Each call replaces the previous listener. When the empty field gains focus it is filled
		// with this mode's suffix and the cursor goes to the start, so the host part is typed in
		// front of it. With an empty hint the field stays empty.
		mAddressView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (mAddressView.getText().toString()
						.length() == 0 && hasFocus) {
					mAddressView.setText(finalHint);
					mAddressView
							.setSelection(0);
				}
			}
		});

	
	}

	/**
	 * Mirrors getIP: mPreAddress goes to the serial field for modes 0 and 4 and to the address
	 * field for modes 1 to 3.
	 */
	private void setIP(int type) {
		switch (type) {
		case 1:
			mAddressView.setText(mPreAddress);
			break;
		case 2:
			mAddressView.setText(mPreAddress);
			break;
		case 4:
			mSNView.setText(mPreAddress);
			break;
		case 3:
			mAddressView.setText(mPreAddress);
			break;
		case 0:
			mSNView.setText(mPreAddress);
			break;
		default:
			break;
		}

	}

	/**
	 * Modes 1 and 2 show the address only, with no port. Mode 3 shows address and port. Modes 0
	 * and 4 show serial and port. The mode is stored even when no row case matches.
	 */
	private void setUIByDevType(int mOption) {
		switch (mOption) {
		case 1:
			mPortRow.setVisibility(View.GONE);
			mAddressRow.setVisibility(View.VISIBLE);
			mSNRow.setVisibility(View.GONE);
			break;
		case 2:
			mPortRow.setVisibility(View.GONE);
			mAddressRow.setVisibility(View.VISIBLE);
			mSNRow.setVisibility(View.GONE);
			break;

		case 4:
			mPortRow.setVisibility(View.VISIBLE);
			mAddressRow.setVisibility(View.GONE);
			mSNRow.setVisibility(View.VISIBLE);
			break;
		case 3:
			mPortRow.setVisibility(View.VISIBLE);
			mAddressRow.setVisibility(View.VISIBLE);
			mSNRow.setVisibility(View.GONE);
			break;
		case 0:
			mPortRow.setVisibility(View.VISIBLE);
			mAddressRow.setVisibility(View.GONE);
			mSNRow.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		mRegisterModeIndex = mOption;
		String deviceType = null;
		// Both serial modes, 0 and 4, show label 0, so mode 4 looks the same as mode 0 in the
		// form.
		switch (mRegisterModeIndex) {
		case 4:
		case 0:
			deviceType = RegisterMode[0];
			break;
		default:
			deviceType = RegisterMode[mRegisterModeIndex];
			break;
		}
		registerModeText.setText(deviceType);
	}

	/**
	 * testDevice calls this from its worker thread, so the dialog is posted to the UI thread.
	 * Confirm shows a wait dialog and starts the upgrade task on the stored device, which answers
	 * in onUpgradeResult. Cancel goes straight to preview.
	 */
	private void showUpdateDialog(final int infoId) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				new AlertDialog.Builder(FlirDeviceDetailActivity.this)
						.setMessage(infoId)
						.setTitle(R.string.common_msg_title)
						.setCancelable(false)
						.setPositiveButton(
								R.string.common_confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										showProgressDialog(
												R.string.common_msg_wait,
												false);
										Device device = DeviceManager
												.instance().getDeviceByID(
														mDeviceId);
										new ControlDeviceUpgradeTask(
												device, FlirDeviceDetailActivity.this).execute();
										dialog.dismiss();

									}
								})
						.setNegativeButton(R.string.common_cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										startPreview();
												
										dialog.dismiss();
									}
								}).show();

			}
		});

	}

	/**
	 * Collects the ids of the device's normal channels under "gIds" and finishes with result code
	 * 101. The caller receives the channels to open, not a plain RESULT_OK.
	 */
	private void startPreview() {
		
		List<Channel> chns = ChannelManager.instance().getNormalChannelsByDid(mDeviceId);
		ArrayList<Integer> gIds = new ArrayList<Integer>();
		for (Channel ch : chns) {
			gIds.add(ch.getId());
		}
		Intent data = new Intent();// 创建一个Intent
		Bundle bundleData = new Bundle();
		bundleData.putIntegerArrayList("gIds", gIds);
		data.putExtras(bundleData);
		setResult(101, data);
		finish();
		
	}
	
	/**
	 * mIsShowing stops a second tap from starting another worker while the first test runs. All
	 * database and network work below runs on the new thread.
	 */
	private void testDevice(final boolean goPreview) {
		if (mIsShowing) {
			return;
		}
		
		mProgressDialog = ProgressDialog.show(FlirDeviceDetailActivity.this,
				getString(R.string.common_msg_wait),
				getString(R.string.common_msg_connecting));

		mProgressDialog.setCancelable(false);
		mIsShowing = true;
		new Thread() {

			@Override
			public void run() {
				// Any session for the current id is logged out before a login handle is requested
				// with the values now in the form.
				LoginModule.instance().logOut(mDeviceId);
				boolean insert = false;
				Device device = null;
				// A new record is stored with one channel. An existing one only has the form
				// values set on the Device object that getDeviceByID returns. The address is
				// upper-cased on this path for every mode.
				if (mDeviceId == -1) {

					insertDevice(1);
					insert = true;
					device = DeviceManager.instance().getDeviceByID(mDeviceId);
				} else {
					device = DeviceManager.instance().getDeviceByID(mDeviceId);
					device.setDeviceName(mNameView.getText().toString().trim());
					device.setIp(getIP(mRegisterModeIndex).toUpperCase(
							Locale.US));
					device.setPort(mPortView.getText().toString().trim());
					device.setUserName(mUserNameView.getText().toString()
							.trim());
					device.setPassWord(mPassWordView.getText().toString()
							.trim());
					device.setPreviewType(mPreSubTye);
					device.setPlaybackType(mPbSubType + 1);
					device.setDeviceType(mRegisterModeIndex);
				}
				deviceForChangePassword = device;
				// Drops the cached P2P upload entry keyed by this device's address.
				MyApplication.getInstance().getUploadedP2PInfo()
						.remove(device.getIp());
				final LoginHandle lh = LoginModule.instance().getLoginHandle(device);
				// A handle of 0 means the login failed. A record inserted by this test is deleted
				// and mDeviceId goes back to -1, so a failed test leaves no row and the next test
				// inserts again.
				if (lh.handle == 0) {
					if (insert) {
						DeviceManager.instance().delDeviceById(mDeviceId);
						mDeviceId = -1;
					}
					dismissDialog();
					FlirDeviceDetailActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							switch (lh.errorCode) {
							// wrong user name or password
							case -2147483548:
							case -2147483547:
							case -2147483531:
								// When 1 to 5 attempts remain, the count is shown, passed twice to
								// the format string. Any other count shows the ErrorHelper text
								// for the error code.
								if ((lh.leftLogTimes > 0)
										&& (lh.leftLogTimes <= 5)) {
									String showtext = String.format(
											getResources()
													.getString(
															R.string.device_add_login_error_count),
											lh.leftLogTimes, lh.leftLogTimes);
									new AlertDialog.Builder(
											FlirDeviceDetailActivity.this)
											.setMessage(showtext)
											.setNegativeButton(
													R.string.device_add_kown_tag,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													}).setCancelable(false)
											.show();

								} else {
									new AlertDialog.Builder(
											FlirDeviceDetailActivity.this)
											.setMessage(
													ErrorHelper
															.getError(
																	lh.errorCode,
																	FlirDeviceDetailActivity.this))
											.setNegativeButton(
													R.string.device_add_kown_tag,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													}).setCancelable(false)
											.show();

								}

								break;
							// user locked
							case -2147483544:

								new AlertDialog.Builder(
										FlirDeviceDetailActivity.this)
										.setMessage(
												R.string.device_add_lock_tag)
										.setNegativeButton(
												R.string.common_cancel,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												}).setCancelable(false).show();
								break;
							default:
								// Error codes not listed above appear only as a toast with the
								// ErrorHelper text.
								showToast(ErrorHelper.getError(lh.errorCode,
										FlirDeviceDetailActivity.this));
								break;
							}

						}
					});

				} else {

					// For that exact password, the password change screen is opened. Its result
					// fills the password field through onActivityResult. The steps below still
					// run.
					if (mPassWordView.getText().toString().trim().equals("000000")){
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dismissDialog();
								Intent intent = new Intent();
								intent.setClass(FlirDeviceDetailActivity.this,
										PasswordChangeActivity.class);
								startActivityForResult(intent, PASSWORD);
							}
						});
					}
					List<String> chns = new ArrayList<String>();
					int ret = ChannelNameModule.instance().getChannelNames(lh,
							-1, chns);
					// Names are written to the channel rows only when the call returns 0.
					// Otherwise the stored names stay.
					if (0 == ret) {
						ChannelManager.instance().updateChannelNames(mDeviceId,
								chns.toArray(new String[chns.size()]));
					}
					// The record now exists, so exit gives no unsaved warning, a later test
					// takes the update path and validate counts its name, address and port as
					// this screen's own.
					mType = TYPE_EDIT;

					// The channel count and the stored name, address and port are refreshed from
					// the login and the record.
					mChannelCount = lh.channelNumber;
					Device mDevice = DeviceManager.instance().getDeviceByID(
							mDeviceId);
					mPreName = mDevice.getDeviceName();
					mPreAddress = mDevice.getIp();
					mPrePort = mDevice.getPort();
					// A record already flagged as VTO with one channel keeps mHasVTO 1 without a
					// camera query. Every other case runs vtoTest, which may also save flags.
					if (mDevice.isHasVTO() && (mChannelCount == 1)) {
						mHasVTO = 1;
					} else {
						vtoTest(mChannelCount, mDevice);
					}

					if (goPreview) {
						// query the device upgrade state
						SDKDEV_UPGRADE_STATE_INFO stInfo = new SDKDEV_UPGRADE_STATE_INFO();
						// Waits up to 60000 ms for the state. nState then picks the path: 0 or an
						// unlisted value opens preview, 1 and 2 offer the upgrade, and 3 only
						// shows the updating toast and stays.
						int result = INetSDK.QueryDevState(lh.handle,
								89,
								stInfo, 60000);
						Log.d("mira", "queryDevState result = " + result);
						int state = stInfo.nState;
						Log.e("state=", state + "");

						switch (state) {
						case 0:
							startPreview();
							break;
						case 1:
						case 2:
							showUpdateDialog(R.string.update_http);
							break;
						case 3:
							showToast(getResources().getString(
									R.string.updating));
							break;

						default:
							startPreview();
						}

					} else {

						// The VTO-check path ends by showing the result of the test on the UI
						// thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (mHasVTO == 1) {
									mVTOResult
											.setText(getResources()
													.getString(
															R.string.contain_VTO));
								} else {
									mVTOResult
											.setText(getResources()
													.getString(
															R.string.not_contain_VTO));

								}
							}
						});
					}

					dismissDialog();
				}

			}

		}.start();
	}

	/**
	 * Checks run in order and stop at the first failure, which sets that field's error and focus.
	 * The name must be non-empty, pass stringFilter, be at most 80 characters, and be unused
	 * unless unchanged. The port must parse to 1..65535, so "0", "70000" and "8O" all fail. Then
	 * the address or serial field comes, by mode.
	 */
	private boolean validate() {
		boolean flag = true;

		if (mNameView.getText().toString().trim().length() == 0) {
			flag = false;
			mNameView.setError(getString(R.string.dev_msg_name_null));
			mNameView.requestFocus();
		} else if (!UIUtility.stringFilter(mNameView.getText().toString()
				.trim())) {
			flag = false;
			mNameView.setError(getString(R.string.common_name_invalid));
			mNameView.requestFocus();
		}else if(mNameView.getText().toString().trim().length() > NAME_LENGHT){
			flag = false;
			mNameView.setError(getString(R.string.remote_chn_chn_name_too_long));
			mNameView.requestFocus();
		} else if (!mNameView.getText().toString().trim().equals(mPreName)
				&& DeviceManager.instance().isNameExist(
						mNameView.getText().toString().trim())) {
			mNameView.setError(getString(R.string.dev_msg_dev_exsit));
			mNameView.requestFocus();
			flag = false;
		} else if (mPortView.getText().toString().length() == 0) {
			flag = false;
			mPortView.setError(getString(R.string.dev_msg_port_null));
			mPortView.requestFocus();
		} else {
			try {
				int port = Integer.parseInt(mPortView.getText().toString());
				if (port > PORT_MAX || port <= 0) {
					flag = false;
					mPortView.setError(getString(R.string.dev_msg_port_invalid));
					mPortView.requestFocus();
					return flag;
				}
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
				mPortView.setError(getString(R.string.dev_msg_port_invalid));
				mPortView.requestFocus();
				return flag;
			}

			if (getIP(mRegisterModeIndex).length() == 0) {
				flag = false;
				switch (mRegisterModeIndex) {
				case 1:
					mAddressView.setError(getString(R.string.dev_msg_ip_null));
					mAddressView.requestFocus();
					break;

				case 4:
					mSNView.setError(getString(R.string.dev_msg_sn_null));
					mSNView.requestFocus();
					break;
				case 3:
					mAddressView.setError(getString(R.string.dev_msg_ip_null));
					mAddressView.requestFocus();
					break;
				case 0:
					mSNView.setError(getString(R.string.dev_msg_sn_null));
					mSNView.requestFocus();
					break;
				default:
					mAddressView.setError(getString(R.string.dev_msg_ip_null));
					mAddressView.requestFocus();
					break;
				}

			} else if (getIP(mRegisterModeIndex).equals(mPreAddress)
					&& mPortView.getText().toString().trim().equals(mPrePort)
					|| !DeviceManager.instance().isDevExist(
							getIP(mRegisterModeIndex),
							mPortView.getText().toString().trim())) {
				// Only when the address is accepted are the user name and the 32-byte password
				// limit checked.
				if (mUserNameView.getText().toString().trim().length() == 0) {
					flag = false;
					mUserNameView.setError(getString(R.string.dev_msg_username_null));
					mUserNameView.requestFocus();
				} else if (!UIUtility.stringFilter(mUserNameView.getText()
						.toString().trim())) {
					flag = false;
					mUserNameView.setError(getString(R.string.common_name_invalid));
					mUserNameView.requestFocus();
				}  else if (!checkPasswordLen()) {
					flag = false;
					mPassWordView
							.setError(getString(R.string.dev_msg_password_invalid));
					mPassWordView.requestFocus();
				}
			} else {
				// The pair belongs to another record, so the duplicate error goes on whichever
				// field the mode uses.
				flag = false;
				switch (mRegisterModeIndex) {
				case 1:
					mAddressView.setError(getString(R.string.dev_msg_dev_exsit));
					mAddressView.requestFocus();
					break;
				case 4:
					mSNView.setError(getString(R.string.dev_msg_dev_exsit));
					mSNView.requestFocus();
					break;
				case 3:
					mAddressView.setError(getString(R.string.dev_msg_dev_exsit));
					mAddressView.requestFocus();
					break;
				case 0:
					mSNView.setError(getString(R.string.dev_msg_dev_exsit));
					mSNView.requestFocus();
					break;
				default:
					mAddressView.setError(getString(R.string.dev_msg_dev_exsit));
					mAddressView.requestFocus();
					break;
				}

			}
		}
		return flag;
	}


	/**
	 * Works only when the configuration flag is "true", and always returns chnNum unchanged. The
	 * list index comes from getUniqueChannel, so each camera's unique channel must be below
	 * chnNum. For example, with 4 channels and a "VTO…" camera on channel 2, the list is [0,0,1,0]
	 * and mHasVTO becomes 1.
	 */
	private int vtoTest(int chnNum, Device mDevice) {
		if (OEMConfig.instance().getEnableVTO().equals("true")) {
			// mVTOList is refilled with one 0 per channel. Entries are then set by each camera's
			// unique channel number.
			mVTOList.clear();
			for (int i = 0; i < chnNum; i++) {
				mVTOList.add(0);
			}
			List<RemoteDeviceInfo> cameras = new ArrayList<RemoteDeviceInfo>();
			int ret = RemoteDeviceModule.instance().getCameras(mDevice,
					cameras);
			int readCount = Math.min(chnNum, cameras.size());
			if (ret == 0) {
				for (int i = 0; i < readCount; i++) {
					RemoteDeviceInfo device = cameras.get(i);
					String deviceType = device.getDeviceType();
					if (deviceType.contains("VTO")
							|| deviceType.equals("IH-C6220")
							|| deviceType.equals("outdoor station")) {
						mVTOList.set(device.getUniqueChannel(), 1);
					} else {
						mVTOList.set(device.getUniqueChannel(), 0);
					}

				}

				// On success mHasVTO is only ever raised here, never lowered, so an earlier 1
				// stays.
				for (Integer state : mVTOList) {
					if (state == 1) {
						mHasVTO = 1;
						break;
					}
				}

				// Flags are saved only when a record exists. The device flag is saved first, then
				// one per channel by index.
				if (mDeviceId != -1) {
					DeviceManager.instance().updateDeviceAboutVTO(mHasVTO,
							mDeviceId);
					for (int i = 0; i < chnNum; i++) {
						Integer isVTO = mVTOList.get(i);
						ChannelManager.instance().updateChannelVTO(isVTO,
								mDeviceId, i);
					}
				}
			} else {
				// If the camera query fails, the device is marked as having no VTO and every
				// channel is saved as 0.
				mHasVTO = 0;
				DeviceManager.instance().updateDeviceAboutVTO(mHasVTO,
						mDeviceId);
				for (int i = 0; i < chnNum; i++) {
					Integer isVTO = mVTOList.get(i);
					ChannelManager.instance().updateChannelVTO(isVTO, mDeviceId,
							i);
				}
			}
		}

		return chnNum;
	}

	/**
	 * Dismisses this screen's own wait dialog as well as the base class one. mIsShowing is left as
	 * it is.
	 */
	@Override
	protected void hindProgressDialog() {
		super.hindProgressDialog();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK is handled as a scan: the form switches to mode 0, "result" goes into the
		// serial field, and a non-empty "code" replaces the password.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			String password = bundle.getString("code");
			setUIByDevType(0);
			mSNView.setText(scanResult);
			if (password != null && !password.equals("")) {
				mPassWordView.setText(password);
			}
		}
		// The password screen's reply, when it has data, puts its "dev" extra into the password
		// field.
		if (requestCode == PASSWORD) {
			if (data != null) {
				mPassWordView.setText(data.getStringExtra("dev"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		resertError();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * initData must run before getViewElement, and getViewElement before the mode branch, because
	 * the branch writes to the bound views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flir_device_edit);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mType = getIntent().getStringExtra("type");

		initData();

		getViewElement();
		if (mType.equals(TYPE_ADD)) {
			// A new device starts with "admin" as the user name.
			mUserNameView.setText("admin");
			final int index = getIntent().getIntExtra("index", -1);

			mPreName = getIntent().getStringExtra("deviceName");
			mPrePort = getIntent().getStringExtra("port");
			mPreAddress = getIntent().getStringExtra("name");
			if (mPreName != null) {
				mNameView.setText(mPreName);
				mAddressView.setText(mPreAddress);
				mPortView.setText(mPrePort);
				// Prefilled values go into the fields, but the mPre* fields are cleared. This
				// makes validate check them for duplicates like typed values.
				mPreName = null;
				mPrePort = null;
				mPreAddress = null;
			}
			// The add menu's entry names the register mode; a value that names none keeps mode 0.
			int devType = getIntent().getIntExtra("deviceType", mRegisterModeIndex);
			if (devType < RegisterMode.length) {
				mRegisterModeIndex = devType;
				setAddressHint();
			}

			// mVTOList is filled only by vtoTest during a test, so an untested device is saved
			// with one channel.
			title_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (validate()) {
						if (mVTOList.isEmpty()) {
							mChannelCount = 1;
						} else {
							mChannelCount = mVTOList.size();
							
						}
						// A good test has already stored the device; its row then takes the
						// screen's values instead of a second row being added.
						if (mDeviceId == -1) {
							insertDevice(mChannelCount);
						} else {
							Device device = DeviceManager.instance().getDeviceByID(mDeviceId);
							device.setDeviceName(mNameView.getText().toString().trim());
							device.setIp(getIP(mRegisterModeIndex));
							device.setPort(mPortView.getText().toString().trim());
							device.setUserName(mUserNameView.getText().toString().trim());
							device.setPassWord(mPassWordView.getText().toString().trim());
							device.setPreviewType(mPreSubTye);
							device.setPlaybackType(mPbSubType + 1);
							device.setDeviceType(mRegisterModeIndex);
							DeviceManager.instance().updateDevice(device);
						}
						// The channel count is written for mDeviceId after either branch. The VTO
						// flags follow only when a record exists and the configuration flag is
						// "true".
						DeviceManager.instance().updateChnCountById(
								mDeviceId, mChannelCount);
						if ((mDeviceId != -1)
								&& OEMConfig.instance().getEnableVTO()
										.equals("true")) {
							DeviceManager.instance().updateDeviceAboutVTO(
									mHasVTO, mDeviceId);
							for (int i = 0; i < mVTOList.size(); i++) {
								Integer isVTO = mVTOList.get(i);
								ChannelManager.instance().updateChannelVTO(isVTO,
										mDeviceId, i);
							}
						}
						// The caller's "index" extra, when given, is sent back with RESULT_OK.
						if (index != -1) {
							Intent intent = new Intent();
							intent.putExtra("index", index);
							setResult(RESULT_OK, intent);
						} else {
							setResult(RESULT_OK);
						}
						finish();
					}
				}
			});

		} else if (mType.equals(TYPE_EDIT)) {

			final int id = getIntent().getIntExtra("id", -1);
			mDeviceId = id;
			getEdit(id);
			title_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (validate()) {
						// Edit mode saves with one UPDATE. The channel count is the one from
						// getEdit or from the last test, and playback is stored one higher. VTO
						// flags are not written here.
						String sql = "UPDATE devices SET ip=?,port=?,username=?,password=?,devicename=?,channelcount=? ,previewType = ?,playbackType = ?,deviceType = ? WHERE id=?";
						DBHelper.instance()
								.getDatabase()
								.execSQL(
										sql,
										new Object[] {
												getIP(mRegisterModeIndex),
												mPortView.getText().toString()
														.trim(),
												mUserNameView.getText()
														.toString().trim(),
												mPassWordView.getText()
														.toString().trim(),
												mNameView.getText().toString()
														.trim(), mChannelCount,
												mPreSubTye, mPbSubType + 1,
												mRegisterModeIndex, id });
						setResult(RESULT_OK);
						finish();
					}
				}
			});
		}
		// Runs after the branch so the rows match the mode taken from the intent or from the
		// stored record.
		setUIByDevType(mRegisterModeIndex);

		livePreviewText = (TextView) findViewById(R.id.live_preview_text);
		playBackText = (TextView) findViewById(R.id.play_back_text);

		TextView textPreview = (TextView) findViewById(R.id.text_preview);
		textPreview.setText(textPreview.getText() + ":");

		TextView textPlayback = (TextView) findViewById(R.id.text_playback);
		textPlayback.setText(textPlayback.getText() + ":");

		// Two stream labels, indexed 0 and 1. The stored preview type must therefore be 0 or 1,
		// and playback 1 or 2, or the label lookups below go out of range.
		mSubTypes = new String[] { getString(R.string.dev_stream_main),
				getString(R.string.dev_stream_extra) };
		ArrayAdapter<String> preAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mSubTypes);

		preAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		mPreviewSpinner.setAdapter(preAdapter);
		mPreviewSpinner.setSelection(mPreSubTye);

		livePreviewText.setText(mSubTypes[mPreSubTye]);

		// Both spinners share one adapter, so they list the same two labels.
		mPlayBackSpinner.setAdapter(preAdapter);
		mPlayBackSpinner.setSelection(mPbSubType);

		playBackText.setText(mSubTypes[mPbSubType]);
		mNameView.setFocusable(true);
		mNameView.setFocusableInTouchMode(true);
		mNameView.setSelection(mNameView.getText().toString().trim().length());
		mNameView.requestFocus();

	}

	/**
	 * Closes a wait dialog a test may still show so it does not outlive the screen.
	 */
	@Override
	protected void onDestroy() {
		dismissDialog();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always goes through exit, which may only warn about unsaved input. false is
		// returned without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A non-zero result shows the ErrorHelper text and stays on the screen. 0 returns the channels
	 * through startPreview.
	 */
	@Override
	public void onUpgradeResult(int result) {
		hindProgressDialog();
		if (result != 0){
			Log.d("mira", "update control failed");
			showToast(ErrorHelper.getError(result, this));
		} else {
			startPreview();
		}
	}
	
	/**
	 * Turns the string id into text and passes it to the base class overload that takes a string.
	 */
	@Override
	protected void showProgressDialog(int progressId, boolean isCancelable) {
		showProgressDialog(getString(progressId), isCancelable);
	}
}
