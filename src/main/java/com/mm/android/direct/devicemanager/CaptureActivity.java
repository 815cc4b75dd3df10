/*
 * Implements a camera QR-code scan screen that reports the decoded text back to the activity that
 * started it. ZxingView drives the camera and calls handleDecode with each result. The text is cut
 * down to the serial after an "SN:" marker when one is present. In "deviceScan" mode the text must
 * also parse as a device list; otherwise the screen stays open and restarts decoding through
 * mHandler.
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

import com.google.zxing.Result;
import com.google.zxing.client.android.IHandleDecodeListener;
import com.google.zxing.client.android.ZxingView;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.buss.device.DeviceModule;
import com.mm.db.Device;
import com.mm.logic.R;

import java.util.List;

public class CaptureActivity extends BaseActivity implements IHandleDecodeListener {
	private ZxingView zxingView;
	private ImageView cancelScanButton ;
	private String scanType;   //scan qrCode type: scan type deviceScan
	/**
	 * An empty decode shows a toast and finishes without calling setResult, so the caller gets
	 * Android's default RESULT_CANCELED.
	 */
	@Override
	public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
		String info = rawResult.getText();
		if (info.equals("")) {
			Toast.makeText(CaptureActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
		}else {
			// Keeps only the run of letters and digits after the first "SN:". For "ID:7
			// SN:AB12C,x" the loop stops at the comma and info becomes "AB12C". With no separator,
			// everything to the end is kept.
			if(info.indexOf("SN:") != -1){
				int start=0;
				int end =0;
				end = info.length();
				start= info.indexOf("SN:")+3;
				for(int i=start;i<info.length();i++){
					if(!Character.isDigit(info.charAt(i)) && !Character.isLetter(info.charAt(i))){
						end= i;
						break;
					}
				}
				info = info.substring(info.indexOf("SN:")+3, end);
			}
			
			if(scanType != null && scanType.contains("deviceScan")){
				// The list is only checked for emptiness here; the raw text, not the parsed list,
				// is what goes back to the caller.
				List<Device> mDevices = DeviceModule.instance().parseQRListResult(info,0);
				if (mDevices.isEmpty()) {
					Log.i("info","empty");
					showToast(R.string.dev_qrcode_wrong_list);
					Message msg = new Message();
					msg.what = 101;
					// Returning before finish() keeps the screen open; message 101 restarts
					// decoding two seconds later, after the toast has been seen.
					mHandler.sendMessageDelayed(msg, 2000);
					return ;
		        }else {
		        	// Detaching the capture handler stops further decode callbacks while the
		        	// activity finishes.
		        	if(zxingView.getCaptureHandler() != null ){
			        	zxingView.setCaptureHandler(null);
					}
				}
			}
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", info);
			bundle.putParcelable("bitmap", barcode);
			resultIntent.putExtras(bundle);
        	setResult(RESULT_OK, resultIntent);
		}
		finish();
		
	}
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            //wrong qr list
            case 101 :
            	// Only reached from the delayed 101 message; onPause removes that message so no
            	// restart fires while the camera is paused.
            	zxingView.getCaptureHandler().restartPreviewAndDecode();
            }
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		
    	zxingView = (ZxingView) findViewById(R.id.zxing_view);
    	zxingView.init(this,this);
		
    	TextView titleCenter = (TextView) findViewById(R.id.title_center);
    	TextView qrCodeTips = (TextView) findViewById(R.id.dev_qrcode_tips);
    	scanType = getIntent().getStringExtra("type");
    	if(scanType != null && scanType.contains("deviceScan")){
    		titleCenter.setText(R.string.dev_import_device_list);
    		qrCodeTips.setVisibility(View.VISIBLE);
    	}else {
			titleCenter.setText(R.string.dev_scan);
			qrCodeTips.setText(getResources().getString(R.string.add_devices_capture_tips));
			qrCodeTips.setVisibility(View.VISIBLE);
		}
		cancelScanButton = (ImageView) this.findViewById(R.id.title_left_image);
		cancelScanButton.setBackgroundResource(R.drawable.title_btn_back);
	}

	@Override
	protected void onDestroy() {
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
		// Setting the listener again on each resume replaces the earlier one, so one click means
		// one finish().
		cancelScanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();					
			}
		});
	}
}
