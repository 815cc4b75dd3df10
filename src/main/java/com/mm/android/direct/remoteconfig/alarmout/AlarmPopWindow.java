/*
 * A pop-up list over mChannels, built with AlarmOutList's adapter. setDeviceId must come before
 * showPopWindow, which refills mChannels from the stored outputs, shows the window, makes this the
 * module's callback and asks the device for the states. onQueryStates stores the answer and
 * refreshes the rows, or shows a toast and closes the window when the read fails. A tap sends the
 * switch, and a successful switch is followed by another query, so each switch ends in
 * onQueryStates.
 */
package com.mm.android.direct.remoteconfig.alarmout;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.alarmout.AlarmOutModule;
import com.mm.db.AlarmChannel;
import com.mm.db.AlarmChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The preview's pop-up of a device's alarm outputs: showing it reads their states from the
 * device (stored with their names, as AlarmOutActivity does); a tap switches one output and
 * reads the states back. onResult follows every answer of the device, onDismiss the closing.
 */
public class AlarmPopWindow implements AlarmOutModule.AlarmOutCallBack {
	private Activity mActivity;
	private PopupWindow mPopupWindow;
	private AlarmOutCallBack mCallBack;
	/**
	 * Stays -1 until setDeviceId, which also looks up mDevice.
	 */
	private int mDeviceId = -1;
	private Device mDevice;
	private List<AlarmChannel> mChannels = new ArrayList<AlarmChannel>();
	private ArrayAdapter<AlarmChannel> mAdapter;

	public AlarmPopWindow(Activity activity) {
		mActivity = activity;
		View content = View.inflate(activity, R.layout.alarm_pop_window, null);
		mAdapter = AlarmOutList.adapter(activity, mChannels);
		ListView list = (ListView) content.findViewById(R.id.alarm_pop_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The callback is set again on each tap, since another user of the module may have
				// taken it while the window was open.
				AlarmOutModule.instance().setCallback(AlarmPopWindow.this);
				AlarmOutModule.instance().controlStates(mDevice, AlarmOutList.switched(mChannels.get(position)));
			}
		});
		mPopupWindow = new PopupWindow(content);
		// A transparent background; together with outside-touchable and focusable, a touch outside
		// the window or the back key closes it.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mCallBack != null) {
					mCallBack.onDismiss();
				}
			}
		});
	}

	public void setDismissListener(AlarmOutCallBack callBack) {
		mCallBack = callBack;
	}

	public void setDeviceId(int deviceId) {
		mDeviceId = deviceId;
		mDevice = DeviceManager.instance().getDeviceByID(deviceId);
	}

	/**
	 * Shows the stored outputs of the device at (x, y) below the top left of parent's bottom
	 * edge, width x height, and reads their states from the device.
	 */
	public void showPopWindow(View parent, int width, int height, int x, int y) {
		// The stored outputs are shown first, so the window has rows while the device answers.
		mChannels.clear();
		mChannels.addAll(AlarmChannelManager.instance().getAlarmChannelsByDev(mDeviceId));
		mAdapter.notifyDataSetChanged();
		mPopupWindow.setWidth(width);
		mPopupWindow.setHeight(height);
		mPopupWindow.showAsDropDown(parent, x, y);
		// The callback is set before the query, so the answer reaches this window.
		AlarmOutModule.instance().setCallback(this);
		AlarmOutModule.instance().queryStates(mDevice);
	}

	public void dismiss() {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	@Override
	public void onQueryStates(int result, ALARM_CONTROL[] states) {
		// onResult is called before the result is checked, so the listener hears of a success and
		// of a failure alike.
		if (mCallBack != null) {
			mCallBack.onResult();
		}
		if (result != 0) {
			Toast.makeText(mActivity, ErrorHelper.getError(result, mActivity), Toast.LENGTH_SHORT).show();
			// Closing the window here also calls onDismiss on the listener, through the dismiss
			// listener set up in the constructor.
			dismiss();
			return;
		}
		AlarmOutList.store(mActivity, mDeviceId, states, mChannels);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onIOContril(int result, ALARM_CONTROL[] states) {
		if (result == 0) {
			// After a successful switch, onResult waits for the answer to this query.
			AlarmOutModule.instance().queryStates(mDevice);
		} else {
			if (mCallBack != null) {
				mCallBack.onResult();
			}
			Toast.makeText(mActivity, ErrorHelper.getError(result, mActivity), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onQueryAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] controls) {
	}

	@Override
	public void onSetAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] controls) {
	}

	public interface AlarmOutCallBack {
		void onDismiss();

		void onResult();
	}
}
