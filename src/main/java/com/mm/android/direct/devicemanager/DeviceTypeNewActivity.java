/*
 * Implements the add-device menu. Each option either opens a device-detail form with a numeric
 * "deviceType" extra, opens the account-manager screen, or starts a scan. A device-list QR result
 * is parsed into mDevices. The first entry carries the password checked in DialogOkClick; entries
 * after it are added to the database when confirmed. A Wi-Fi serial scan result is passed on to
 * WifiConfigActivity, and result code 101 from any child is passed straight up to this screen's
 * caller.
 */
package com.mm.android.direct.devicemanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.deviceinit.SelectDevTypeActivity;
import com.mm.android.direct.deviceinit.WifiConfigActivity;
import com.mm.android.direct.gdmssphone.AppDefine;
import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.buss.device.DeviceModule;
import com.mm.buss.oem.OEMMoudle;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.R;

import java.util.List;

public class DeviceTypeNewActivity extends BaseActivity implements View.OnClickListener,PasswordDialog.PasswordDialogOnBtnClick{

	private final static int ADDDEVICELOCAL = 100;
	private final static int REQUEST_LOGIN_DDNS = 102;
	private boolean mIsLogin;
	private boolean mAutoLogin;

	/**
	 * Result code of the QR scan, reused as this screen's result when the import is confirmed.
	 */
	private int qrResultCode;
	private PasswordDialog qrDialog;

	/**
	 * Parsed QR list. Index 0 holds the password-carrying entry, and indexes 1 and up are the
	 * devices to import.
	 */
	private List<Device> mDevices;

	private String deviceScanResult;	//设备

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_type_list_new_layout);
		getViewElement();

	}
	
	
	
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		boolean bRet = false;
		if (KeyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		} else {
			bRet = super.onKeyDown(KeyCode, event);
		}
		return bRet;
	}

	private void exit() {
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.activity_right_back,R.anim.activity_left_back);
	}

	private void getViewElement() {
		this.initTitle();

		TextView ddnsNameTextView = (TextView) findViewById(R.id.device_import_DDNSName);
		SharedPreferences sp = getSharedPreferences("dss_config", MODE_PRIVATE);
		mAutoLogin = sp.getBoolean("ddnsAutoLogin", false);
		// Login defaults to true when never stored, so the name shows whenever a non-blank name is
		// saved, unless either flag is stored as false.
		mIsLogin = sp.getBoolean(("ddnsLogined"), true);
		String name = sp.getString("ddnsName", "");
		if(name.trim().length() != 0 && (mIsLogin || mAutoLogin)){
			ddnsNameTextView.setVisibility(View.VISIBLE);
			ddnsNameTextView.setText(name);
		}else{
			ddnsNameTextView.setVisibility(View.GONE);
		}
		
		
		this.findViewById(R.id.device_type_init).setOnClickListener(this);
		this.findViewById(R.id.device_type_p2p).setOnClickListener(this);
		this.findViewById(R.id.device_type_quick_ddns).setOnClickListener(this);
		View dahua_ddns = this.findViewById(R.id.device_type_dahua_ddns);
		dahua_ddns.setOnClickListener(this);
		this.findViewById(R.id.device_type_ip).setOnClickListener(this);
		this.findViewById(R.id.device_type_smart_config).setOnClickListener(this);
		this.findViewById(R.id.device_type_import_cloud).setOnClickListener(this);
		if(OEMConfig.instance().getIsOSVersion().equals("true")){
		    dahua_ddns.setVisibility(View.GONE);
		}
		View wifiDevice = this.findViewById(R.id.wifi_device);
		View wiredDevice = this.findViewById(R.id.wired_device);
		View ddnsDevice = this.findViewById(R.id.ddns_device);
		View initDevice = this.findViewById(R.id.init_device);
		
		wifiDevice.setOnClickListener(this);
		wiredDevice.setOnClickListener(this);
		ddnsDevice.setOnClickListener(this);
		initDevice.setOnClickListener(this);
	}
	
	
	

	private void initTitle() {
		// title
		ImageView titleLeft = (ImageView) findViewById(R.id.title_left_image);
		titleLeft.setBackgroundResource(R.drawable.title_manage_back_btn);
		titleLeft.setOnClickListener(this);

		ImageView titleRight = (ImageView) findViewById(R.id.title_right_image);
		titleRight.setVisibility(View.GONE);
		
		// The scan button is hidden above, but it still gets its icon and listener.
		titleRight.setBackgroundResource(R.drawable.devicemanager_scanning_selector);
		titleRight.setOnClickListener(this);

		TextView centerView = (TextView) findViewById(R.id.title_center);
		centerView.setText(R.string.dev_add_device);
	}

	/**
	 * The caller sets any "deviceType" extra; "type"="add" opens the detail screen in add mode.
	 */
	private void goToDeviceDetail(Intent intent) {
		intent.putExtra("type", "add");
		intent.setClass(this, FlirDeviceDetailActivity.class);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.activity_right,R.anim.activity_left);
	}

	/**
	 * 扫描设备二维码
	 * 
	 * @param intent
	 */
	private void goToScanDevices(Intent intent) {
		intent.setClass(this, CaptureActivity.class);
        intent.putExtra("type", "deviceScan");
        intent.putExtra("scanModuleType", 0);
		startActivityForResult(intent, AppDefine.IntentCode.CAPTUER_DEVICE_CAED_REQUEST_CODE);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = new Intent();
		switch (id) {
		case R.id.title_left_image:
			exit();
			break;
		case R.id.title_right_image:
			goToScanDevices(intent);
			break;
		// These deviceType codes go to the detail screen as given: 0, 1, 2, 3 and 5.
		case R.id.device_type_p2p:
			intent.putExtra("deviceType", 0);
			goToDeviceDetail(intent);
			break;
		case R.id.device_type_quick_ddns:
			intent.putExtra("deviceType", 1);
			goToDeviceDetail(intent);
			break;
		case R.id.device_type_dahua_ddns:
			intent.putExtra("deviceType", 2);
			goToDeviceDetail(intent);
			break;
		case R.id.device_type_ip:
			intent.putExtra("deviceType", 3);
			goToDeviceDetail(intent);
			break;
		case R.id.device_type_smart_config:
			intent.putExtra("deviceType", 5);
			goToDeviceDetail(intent);
			break;
		case R.id.device_type_import_cloud:
			if(mAutoLogin || mIsLogin){
				intent.putExtra("accountManger", true);
			}
			intent.setClass(this, DDNSManagerActivity.class);
			startActivityForResult(intent, REQUEST_LOGIN_DDNS);
			break;
		case R.id.wifi_device:
			// Wi-Fi quick config: scan the device's serial, then WifiConfigActivity (request 126).
			intent.setClass(this, WifiCaptureActivity.class);
			startActivityForResult(intent, AppDefine.IntentCode.SMARTCONFIG_REQUEST_CODE);
			break;
		case R.id.wired_device:
            // A fresh Intent without deviceType, and request ADDDEVICELOCAL instead of the request
            // 0 used by goToDeviceDetail.
            intent = new Intent();
            intent.putExtra("type", "add");
            intent.setClass(this, FlirDeviceDetailActivity.class);
            startActivityForResult(intent, ADDDEVICELOCAL);
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			break;
		case R.id.ddns_device:
			if(mAutoLogin || mIsLogin){
				intent.putExtra("accountManger", true);
			}
			intent.setClass(this, DDNSManagerActivity.class);
			startActivityForResult(intent, REQUEST_LOGIN_DDNS);
			break;
		case R.id.init_device:
			startActivity(new Intent(this,SelectDevTypeActivity.class));
			break;
		case R.id.device_type_init:
			startActivity(new Intent(this,SelectDevTypeActivity.class));
		default:
			break;
		}
	}
	private void showTipDialog(){
		new AlertDialog.Builder(this)
		.setMessage(R.string.add_devices_tips)
		.setNegativeButton(R.string.common_confirm, new DialogInterface.OnClickListener()  
        {  
            @Override
			public void onClick(DialogInterface dialog, int which)  
            {  
                dialog.dismiss();                 
            }  
        } ).setCancelable(false).show();
	}
	/**
	 * Only RESULT_OK and 101 are handled; a cancelled child leaves this screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			if(requestCode == AppDefine.IntentCode.CAPTUER_DEVICE_CAED_REQUEST_CODE) {
				String scanResult = data.getExtras().getString("result");
				mDevices = DeviceModule.instance().parseQRListResult(scanResult,0);
				// A list with at most one entry has no device to import. A single entry is only
				// the password carrier, and it is deleted if it already exists in the database.
				if (mDevices.isEmpty() || (!mDevices.isEmpty() && mDevices.size()<=1)) {
		        	showToast(R.string.empty_qrcode);//不支持二维码
		        	if(mDevices.size()==1){
		        		if(DeviceManager.instance().isDevExist(mDevices.get(0).getDeviceName(),
		        									   mDevices.get(0).getIp(), 
		        									   String.valueOf(mDevices.get(0).getPort()),
		        									   mDevices.get(0).getType())
		        			){
		        			DeviceManager.instance().delDeviceById(mDevices.get(0).getId());
		        		}
		        	}
		        	 return ;
		        }else {
		        	// At least two entries: the password dialog is created once and reused for
		        	// later scans.
		        	qrResultCode = resultCode;
		        	if (qrDialog == null ) {
		        		qrDialog = new PasswordDialog(this);
		        		qrDialog.setDialogBtnClick(this);
		        		qrDialog.setDialogTitle(R.string.dialog_title_input);
		        		qrDialog.setCanceledOnTouchOutside(false);
		        		qrDialog.setConfirmVisible(false);
		        		
		        	}
		        	qrDialog.show();
				}
			} else if (requestCode == AppDefine.IntentCode.SMARTCONFIG_REQUEST_CODE) {
				Intent wifiIntent = new Intent(this, WifiConfigActivity.class);
				wifiIntent.putExtra("devSN", data.getStringExtra("result"));
				startActivity(wifiIntent);
			}
		}else if(resultCode == 101){
			Intent resultIntent = new Intent();
			resultIntent.putExtras(data);
			setResult(101,resultIntent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}



	@Override
	public void DialogOkClick(String pwd, String pwdConfirm) {
		
		// A null or empty password keeps the dialog flow going without touching the database.
		if(pwd == null || pwd.equals("")){
			showToast(R.string.common_msg_pwd_modify_pwd_not_null);
			return;
		}
		Device demo = mDevices.get(0);// 查看是否输入正确
		if (demo != null) {
			if (demo.getPassWord().equals(pwd)) {// 添加设备
				// Starts at 1 to skip the password carrier. Duplicates by name, IP, port and type
				// are skipped.
				for (int i = 1; i < mDevices.size(); i++) {
					if (!DeviceManager.instance().isDevExist(mDevices.get(i).getDeviceName(),
															   mDevices.get(i).getIp(), 
															   String.valueOf(mDevices.get(i).getPort()),
															   mDevices.get(i).getType())
						) {
						DeviceManager.instance().addDevice(mDevices.get(i));
						// The value getSequence returns right after the insert is used as the new
						// device's id. -1 skips channel creation, and otherwise one channel with
						// the default name is inserted.
						int deviceId = DBHelper.instance().getSequence("devices");
						if (deviceId != -1) {
							ChannelManager.instance().insertChannelsByDid(deviceId, 1,OEMMoudle.instance().getDefaultChnName());
						}
					}
				}
				if(DeviceManager.instance().isDevExist(mDevices.get(0).getDeviceName(),
						   								 mDevices.get(0).getIp(), 
						   								 String.valueOf(mDevices.get(0).getPort()),
						   								 mDevices.get(0).getType())
					){//判断第一个初始化的设备是否存在，存在删除即可
					DeviceManager.instance().delDeviceById(mDevices.get(0).getId());
				}
				Intent resultIntent = new Intent();
				resultIntent.putExtra("DeviceScan", true);
				// Counts every entry after the first, skipped duplicates included: 4 entries give
				// 3.
				resultIntent.putExtra("DeviceScanNum", (mDevices.size()-1));
            	setResult(qrResultCode, resultIntent);
	            finish();
			}else{
				showToast(R.string.wrong_password);
			}
		}
	}
	/**
	 * Cancelling drops the parsed list, so the next import needs a new scan.
	 */
	@Override
	public void DialogCancelClick() {
		mDevices.clear();
	}
	
}
