/*
 * Finds a device on the network by the serial typed in or passed as the result extra, then hands
 * it to DeviceInitActivity or WifiConfigActivity. For a local search, run is posted to mHandler
 * and repeats each second, restarting the SDK search on every fifth tick, while invoke receives
 * each device found and posts the outcome back. Any message handled by mHandler ends the search
 * through clearSrc. A device whose init-status array ends in 1 opens the init screen. Another
 * status or the 60-tick timeout returns NOT_INIT with the serial. A CLOSE_DEVICE_INIT result from
 * a child is passed up with its serial and code.
 */
package com.mm.android.direct.deviceinit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.logic.R;
import com.mm.logic.utility.NetWorkUtility;
import com.mm.logic.utility.StringUtility;

public class EditActivity extends BaseActivity implements Runnable ,CB_fSearchDevicesCB
{
	/**
	 * Zero means no search is running; clearSrc and run reset it after stopping a search.
	 */
	private long mSearchHandle = 0;

	/**
	 * Counts run ticks, one per second, from 0 up to TIME_OUT.
	 */
	private int searchSeconds; // 已搜索的秒数

	private EditText enterCode;

	private DEVICE_NET_INFO_EX devicNetInfo;

	/**
	 * Set on the first match so later callbacks are ignored; cleared when confirm starts a new
	 * search.
	 */
	private boolean isFinish;

	public final static int TIME_OUT = 60;

	public final static int SEARCH_SUCCESS = 1;

	public final static int SEARCH_FAILD = 2;

	public final static int NOT_INIT = 3;

	/**
	 * Handled on the main thread. clearSrc runs before any case, so every outcome stops both the
	 * polling and the search.
	 */
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			clearSrc();

			switch (msg.what)
			{
			case SEARCH_FAILD:
			case NOT_INIT:
				Intent data = new Intent();
				data.putExtra("sn", enterCode.getText().toString().trim());
				// Timeout and a non-1 status both return NOT_INIT with the serial as typed,
				// trimmed but not uppercased.
				setResult(NOT_INIT, data);

				EditActivity.this.finish();
				break;

			case SEARCH_SUCCESS:
				Intent intent = new Intent(EditActivity.this, DeviceInitActivity.class);
				intent.putExtra("devicNetInfo", devicNetInfo);
				intent.putExtra("fromAlarmBox", getIntent().getBooleanExtra("fromAlarmBox", false));
				intent.putExtra("sn", enterCode.getText().toString().trim());
				// Request code 100 is the code onActivityResult checks for both children.
				EditActivity.this.startActivityForResult(intent, 100);
				break;

			default:
				break;
			}
		}

	};

	private void clearSrc()
	{
		hindProgressDialog();
		// Removing the pending run tick stops polling, so no search restart follows the stop
		// below.
		mHandler.removeCallbacks(this);
		if (mSearchHandle != 0)
		{
			INetSDK.StopSearchDevices(mSearchHandle);
			mSearchHandle = 0;
		}
	}

	private String getDeviceSN()
	{
		// Trimmed like the serial in the results, and uppercased so the serial match in invoke
		// ignores case.
		return enterCode.getText().toString().trim().toUpperCase();
	}

	@Override
	public void invoke(DEVICE_NET_INFO_EX devicNetInfoEX)
	{
		if (!isFinish)
		{
			// Both the serial and the device ID are compared, each uppercased.
			String strSerialNo = StringUtility.byteArray2String(devicNetInfoEX.szSerialNo);
			String strDevcieID = StringUtility.byteArray2String(devicNetInfoEX.szDeviceID);

			if (getDeviceSN().equals(strSerialNo.toUpperCase()) || getDeviceSN().equals(strDevcieID.toUpperCase()))
			{
				isFinish = true;
				byte[] initStatus = com.mm.android.direct.utility.StringUtility.getByteArray(devicNetInfoEX.byInitStatus);
				Log.e("devicNetInfoEX.byInitStatus", "" + devicNetInfoEX.byInitStatus);
				// Only a last element of 1 opens the init screen; any other value goes back as
				// NOT_INIT.
				if (initStatus[initStatus.length - 1] != 1)
				{
					Message message = mHandler.obtainMessage(NOT_INIT, initStatus[initStatus.length - 1]);
					mHandler.sendMessage(message);
				}
				else
				{
					devicNetInfo = devicNetInfoEX;
					mHandler.obtainMessage(SEARCH_SUCCESS).sendToTarget();
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_init_sn_edit);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		TextView title_center = (TextView) findViewById(R.id.title_center);
		ImageView title_left_image = (ImageView) findViewById(R.id.title_left_image);

		title_center.setText(getResources().getString(R.string.device_sn));
		title_left_image.setBackgroundResource(R.drawable.title_manage_back_btn);
		title_left_image.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				EditActivity.this.finish();
			}
		});

		TextView sure = (TextView) findViewById(R.id.enter_code_next);
		sure.setText(getResources().getString(R.string.common_confirm));

		sure.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				String sn = getDeviceSN();
				if (sn.length() == 0)
				{
					showToast(getResources().getString(R.string.dev_msg_sn_null));
				}

				else if (!NetWorkUtility.checkWIFI(EditActivity.this))
				{
					showToast(getResources().getString(R.string.smartconfig_msg_no_wifi));
				}
				else if (getIntent().getExtras().getBoolean("isWifi", false))
				{
					Intent intent = new Intent(EditActivity.this, WifiConfigActivity.class);
					intent.putExtra("devSN", sn);
					EditActivity.this.startActivityForResult(intent, 100);
				}
				else
				{
					showProgressDialog(getResources().getString(R.string.device_init_searching), false);
					searchSeconds = 0;
					isFinish = false;
					// Posting run starts the one-second polling at tick 0.
					mHandler.post(EditActivity.this);
				}

			}
		});

		enterCode = (EditText) findViewById(R.id.enter_code);
		String code = getIntent().getExtras().getString("result");
		// A passed-in serial fills the field, puts the cursor at its end and locks editing.
		if (code.length() != 0)
		{
			enterCode.setText(code);
			enterCode.setSelection(code.length());
			enterCode.setEnabled(false);
		}

	}

	@Override
	public void run()
	{
		// Ticks 0, 5, and so on up to 60 restart the search, so each search lasts at most five
		// seconds. At tick 60 the failure is posted instead of another tick, about 60 seconds
		// after the start.
		if (searchSeconds % 5 == 0)
		{
			if (mSearchHandle != 0)
			{
				INetSDK.StopSearchDevices(mSearchHandle);
				mSearchHandle = 0;
			}

			mSearchHandle = INetSDK.StartSearchDevices(this);
		}

		if (searchSeconds == TIME_OUT)
		{
			mHandler.obtainMessage(SEARCH_FAILD).sendToTarget();
		}
		else
		{
			searchSeconds++;
			mHandler.postDelayed(this, 1000);

		}

	}

	@Override
	protected void onDestroy()
	{
		// A search still running when the screen goes is stopped with its polling.
		clearSrc();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result code leaves this screen open.
		if (requestCode == 100 && resultCode == DeviceInitActivity.CLOSE_DEVICE_INIT)
		{
			Intent intent = new Intent();
			intent.putExtra("sn", data.getStringExtra("sn"));
			intent.putExtra("code", data.getStringExtra("code"));
			setResult(DeviceInitActivity.CLOSE_DEVICE_INIT, intent);
			finish();
		}
	}
}
