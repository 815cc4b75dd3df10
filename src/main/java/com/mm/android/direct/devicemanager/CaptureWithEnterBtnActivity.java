/*
 * Implements a QR scan screen that also lets the user type a serial by hand, then searches the
 * local network for that device. A decoded serial starts run(), which mHandler re-posts once a
 * second. run() restarts the device search every five ticks and gives up after 60. Each device the
 * search reports arrives through invoke(), which compares its serial or device ID with
 * resultString and posts a message. handleMessage first tears down the search and progress dialog,
 * then either opens DeviceInitActivity or returns the code to the caller. Results from the
 * manual-entry and init screens both come back under request 100 and are forwarded.
 */
package com.mm.android.direct.devicemanager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.google.zxing.Result;
import com.google.zxing.client.android.IHandleDecodeListener;
import com.google.zxing.client.android.ZxingView;
import com.mm.android.direct.deviceinit.DeviceInitActivity;
import com.mm.android.direct.deviceinit.EditActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.buss.device.DeviceModule;
import com.mm.logic.R;
import com.mm.logic.utility.StringUtility;

import java.util.HashMap;
import java.util.List;

public class CaptureWithEnterBtnActivity extends BaseActivity implements IHandleDecodeListener,Runnable,CB_fSearchDevicesCB {
	private ZxingView zxingView;
	private ImageView cancelScanButton ;
	private String scanType;   //scan qrCode type: scan type deviceScan
	private TextView inputBtn;
	
	/**
	 * Decoded or trimmed serial; read by invoke() while searching and returned to the caller as
	 * "result".
	 */
	private String resultString;
	/**
	 * Handle of the running search; 0 means none is active, and clearSrc and run() rely on that to
	 * avoid stopping twice.
	 */
	private long mSearchHandle = 0;
	/**
	 * Ticks of run(), one per second, reset to 0 for each new scan.
	 */
	private int searchSeconds;
	/**
	 * Set on the first matching device so later callbacks for the same search are ignored.
	 */
	private boolean isFinish;
	private DEVICE_NET_INFO_EX devicNetInfo;
	@Override
	public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
		resultString = rawResult.getText();
		if (resultString.equals("")) {
			Toast.makeText(CaptureWithEnterBtnActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
		}else {
			// Same SN: trimming as the plain capture screen: "SN:AB12C,x" becomes "AB12C".
			if(resultString.indexOf("SN:") != -1){
				int start=0;
				int end =0;
				end = resultString.length();
				start= resultString.indexOf("SN:")+3;
				for(int i=start;i<resultString.length();i++){
					if(!Character.isDigit(resultString.charAt(i)) && !Character.isLetter(resultString.charAt(i))){
						end= i;
						break;
					}
				}
				resultString = resultString.substring(resultString.indexOf("SN:")+3, end);
				
			}
			if(scanType != null && scanType.contains("deviceScan")){
				// Entries under key -1 are unsupported devices and under key 0 supported ones. The
				// scan counts as valid if either list has entries.
				HashMap<Integer, List<Integer>> qrDevices = DeviceModule.instance().parseQRResultWithExists(resultString);
				List<Integer> unsupportList = qrDevices.get(-1);		//不支持的设备 -1
				List<Integer> supportList = qrDevices.get(0);		//支持的设备 0
				
				if(unsupportList.isEmpty() && supportList.isEmpty()){
					Log.i("info","empty");
					showToast(R.string.dev_qrcode_wrong_list);
					Message msg = new Message();
					msg.what = 101;
					mHandler.sendMessageDelayed(msg, 2000);
					return ;
		        }else {
		        	if(zxingView.getCaptureHandler() != null ){
			        	zxingView.setCaptureHandler(null);
					}
				}
			}
			// Resetting the counter and flag before posting makes each scan start a fresh
			// 60-second search.
			showProgressDialog(this.getResources().getString(R.string.device_init_searching), false);
			searchSeconds = 0;
    		isFinish = false;
			mHandler.post(this);
		}
	}
	
	/**
	 * Upper-casing both sides in invoke() makes the serial comparison case-insensitive.
	 */
	private String getDeviceSN(String input){
		return input.toUpperCase();
	}
	/**
	 * Created on the activity's thread, so messages posted from invoke() are handled there.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Every message, even 101, first stops polling and any active search and hides the
        	// dialog, so no search outlives its outcome.
        	clearSrc();
            switch (msg.what) {
                //wrong qr list
                case 101 :
                	zxingView.getCaptureHandler().restartPreviewAndDecode();
                    break;
                // The device matched and its init status byte is 1; the stored net info and serial
                // go to DeviceInitActivity, whose reply arrives as request 100.
                case 1:
                	Intent intent = new Intent(CaptureWithEnterBtnActivity.this,DeviceInitActivity.class);
            		intent.putExtra("devicNetInfo", devicNetInfo);
            		intent.putExtra("fromAlarmBox",getIntent().getBooleanExtra("fromAlarmBox", false));
            		intent.putExtra("sn",resultString);
            		startActivityForResult(intent, 100);
                	break;
               	// A match whose status byte is not 1 and a search that timed out are handled
               	// alike: the serial is returned to the caller and the screen closes.
               	case 3:		//设备存在
               	case 2:		//设备不存在
               		Intent codeIntent = new Intent();
    				Bundle deviceCodeBundle = new Bundle();
    				deviceCodeBundle.putString("result", resultString);
    				codeIntent.putExtras(deviceCodeBundle);
    	        	setResult(RESULT_OK, codeIntent);
    	        	finish();
    	        	break;
                default:
                    break;
            }
        }
    };
    
    private void clearSrc(){
        hindProgressDialog();
    	mHandler.removeCallbacks(this);
		if (0 != mSearchHandle) {
			INetSDK.StopSearchDevices(mSearchHandle);
			mSearchHandle = 0;
		}
    }
    
	/**
	 * Request 100 serves both the manual-entry screen and the init screen; any other result code
	 * leaves this screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 100){
			if(resultCode == EditActivity.NOT_INIT){
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("result", data.getStringExtra("sn"));
				resultIntent.putExtras(bundle);
				setResult(RESULT_OK, resultIntent);
				finish();
			}else if(resultCode == DeviceInitActivity.CLOSE_DEVICE_INIT){
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("result", data.getStringExtra("sn"));
				bundle.putString("code", data.getStringExtra("code"));
				resultIntent.putExtras(bundle);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_sn_input_init_capture);
		
    	zxingView = (ZxingView) findViewById(R.id.zxing_view);
    	zxingView.init(this,this);
		
    	TextView titleCenter = (TextView) findViewById(R.id.title_center);
    	inputBtn = (TextView) findViewById(R.id.input_sn_btn);
    	inputBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Manual entry starts with an empty "result"; the typed serial comes back under
				// "sn".
				Intent intent = new Intent(CaptureWithEnterBtnActivity.this,EditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("result", "");
				bundle.putBoolean("fromAlarmBox",false);
				intent.putExtras(bundle);
				startActivityForResult(intent, 100);
			}
		});
    	scanType = getIntent().getStringExtra("type");
    	if(scanType != null && scanType.contains("deviceScan")){
    		titleCenter.setText(R.string.dev_import_device_list);
    	}else {
			titleCenter.setText(R.string.dev_scan);
		}
		cancelScanButton = (ImageView) this.findViewById(R.id.title_left_image);
		cancelScanButton.setBackgroundResource(R.drawable.title_btn_back);
	}

	@Override
	protected void onDestroy() {
		// A search still running when the screen goes is stopped with its polling.
		clearSrc();
		zxingView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeMessages(101);
		zxingView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		zxingView.onResume();
		cancelScanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();					
			}
		});
	}

	/**
	 * Device-search callback, called once per discovered device.
	 */
	public void invoke(DEVICE_NET_INFO_EX devicNetInfoEX) {
		if (!isFinish) {
    		String serialNo = StringUtility.byteArray2String(devicNetInfoEX.szSerialNo);
    		String szDeviceId = StringUtility.byteArray2String(devicNetInfoEX.szDeviceID);
    		if(getDeviceSN(resultString).equals(serialNo.toUpperCase())
    				|| getDeviceSN(resultString).equals(szDeviceId.toUpperCase())){
	    		isFinish = true;
		    	// Only the last byte of the init status decides the branch: 1 leads to the init
		    	// screen, any other value returns the serial directly.
		    	byte[] initStatus = com.mm.android.direct.utility.StringUtility.getByteArray(devicNetInfoEX.byInitStatus);
		    	Log.e("devicNetInfoEX.byInitStatus", devicNetInfoEX.byInitStatus+"");
		    	if (initStatus[initStatus.length-1] != 1) {
		    		Message message =  mHandler.obtainMessage(3, initStatus[initStatus.length-1]);
		    		mHandler.sendMessage(message);
		    	}else {
		    		devicNetInfo = devicNetInfoEX;
		    		mHandler.obtainMessage(1).sendToTarget();
				}
    		}
		}
	}
	
	/**
	 * One tick per second. Restarts happen at ticks 0, 5, …, 60, so a single search runs for at
	 * most five seconds. At tick 60 message 2 is sent instead of re-posting, which ends polling
	 * after about a minute.
	 */
	@Override
	public void run() {
		if (searchSeconds % 5 == 0) {
			if (0 != mSearchHandle) {
				INetSDK.StopSearchDevices(mSearchHandle);
				mSearchHandle = 0;
			}
			mSearchHandle = INetSDK.StartSearchDevices(this);
		}
		
		if (searchSeconds == 60) {
			mHandler.obtainMessage(2).sendToTarget();   //搜索不到该设备
		} else {
			searchSeconds++;
			mHandler.postDelayed(this, 1000);
		}
	}
}
