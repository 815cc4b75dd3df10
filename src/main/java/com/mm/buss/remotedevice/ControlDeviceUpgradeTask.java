package com.mm.buss.remotedevice;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * Tells a device that offers a firmware upgrade to install it, off the UI thread. The listener
 * gets 0 or the error on the UI thread.
 */
public class ControlDeviceUpgradeTask extends BaseTask {
	private OnUpgradeListener mListener;

	public ControlDeviceUpgradeTask(Device device, OnUpgradeListener listener) {
		mLoginDevice = device;
		mListener = listener;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		return INetSDK.UpgradeDevice(loginHandle.handle, 60000) ? 0 : INetSDK.GetLastError();
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.onUpgradeResult(result);
		}
	}

	public interface OnUpgradeListener {
		void onUpgradeResult(int result);
	}
}
