/*
 * Scans a QR code with a ZxingView and returns the decoded text to the caller as an activity
 * result. handleDecode takes each decode and cuts text containing "SN:" down to the serial that
 * follows it. When the launching intent's "type" contains "deviceScan", it first checks the text
 * against DeviceModule's parsed lists. An unusable scan in that mode shows a toast and restarts
 * decoding two seconds later through mHandler message 101, which onPause cancels; every other
 * outcome finishes the activity.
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
import com.mm.android.direct.deviceinit.EditActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.buss.device.DeviceModule;
import com.mm.logic.R;

import java.util.HashMap;
import java.util.List;

/**
 * Wifi捷速配置时扫描二维码
 */
public class WifiCaptureActivity extends BaseActivity implements IHandleDecodeListener {
	private ZxingView zxingView;
	private ImageView cancelScanButton;
	/**
	 * Read from the launching intent's "type" extra in onCreate; a null value skips the device
	 * check.
	 */
	private String scanType;

	@Override
	public void handleDecode(Result result, Bitmap barcode,
			float scaleFactor) {
		String rawResult = result.getText();

		// An empty decode finishes without setResult, so the caller receives RESULT_CANCELED.
		if (rawResult.equals("")) {
			Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT)
					.show();
		} else {// 提取"SN:"之后由字母和数字组成的序列号
			if (rawResult.indexOf("SN:") != -1) {
				// Scans forward from just past the marker while characters are letters or digits;
				// e.g. "ID SN:AB12-9" yields "AB12", and "SN:" at the very end yields an empty
				// string.
				int last = (rawResult.indexOf("SN:") + 3);
				while (last < rawResult.length()
						&& (Character.isDigit(rawResult.charAt(last))
						|| Character.isLetter(rawResult.charAt(last)))) {
					last++;
				}
				rawResult = rawResult.substring((rawResult.indexOf("SN:") + 3),
						last);
			}
			if (scanType!=null && scanType.contains("deviceScan")) {
				HashMap<Integer,List<Integer>> qrDevices = DeviceModule.instance().parseQRResultWithExists(rawResult);
				List<Integer> supportList = qrDevices.get(0);
				List<Integer> unsupportList = qrDevices.get(-1);
				// Neither list has an entry, so the activity stays open and the delayed message
				// resumes decoding instead of finishing.
				if (supportList.isEmpty() && unsupportList.isEmpty()) {
					Log.i("info", "empty");
					showToast(R.string.dev_qrcode_wrong_list);
					Message msg = new Message();
					msg.what = 101;
					mHandler.sendMessageDelayed(msg, 2000);
					return ;
				}
				
				if(zxingView.getCaptureHandler() != null){
					zxingView.setCaptureHandler(null);
				}
			}
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", rawResult);
			// The caller gets the extracted text under "result" and the decoded image under
			// "bitmap".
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
			case 101:
				// Resumes scanning after the wrong-list toast; handleDecode posts this message
				// 2000 ms after the failed decode.
				zxingView.getCaptureHandler().restartPreviewAndDecode();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_sn_input_init_capture);
		zxingView = (ZxingView)findViewById(R.id.zxing_view);
		zxingView.init(this, this);
		scanType = getIntent().getStringExtra("type");
		cancelScanButton = (ImageView) this
				.findViewById(R.id.title_left_image);
		cancelScanButton.setBackgroundResource(R.drawable.title_btn_back);
		TextView scanHintTv = (TextView) findViewById(R.id.hint_2);
		scanHintTv.setVisibility(View.GONE);
		TextView inputSN = (TextView)findViewById(R.id.input_sn_btn);
		inputSN.setVisibility(View.GONE);
		// The button is hidden, but its listener still opens EditActivity for Wi-Fi configuration
		// ("isWifi") with an empty result and request code 100.
		inputSN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent next = new Intent(WifiCaptureActivity.this,
						EditActivity.class);
				Bundle b = new Bundle();
				b.putString("result","");
				b.putBoolean("fromAlarmBox", false);
				b.putBoolean("isWifi", true);
				next.putExtras(b);
				startActivityForResult(next, 100);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Releases the scanner view before the base class tears the activity down.
		zxingView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();		
		// Dropping a pending restart stops the delayed message from driving the scanner while it
		// is paused.
		mHandler.removeMessages(101);
		zxingView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		zxingView.onResume();
		
		// Registered again on each resume; the back image finishes with no result set.
		cancelScanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WifiCaptureActivity.this.finish();
			}
		});
		
	}
}
