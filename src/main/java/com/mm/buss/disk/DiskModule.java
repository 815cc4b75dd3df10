package com.mm.buss.disk;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * Reads a device's disks off the UI thread; the one callback gets the result (0 or the SDK
 * error) and the disk state on the UI thread.
 */
public class DiskModule {
	/** QueryDevState kind: disks. */
	private static final int DEVSTATE_DISK = 2;

	private static DiskModule mInstance;
	private DiskCallBack mCallBack;

	public static synchronized DiskModule instance() {
		if (mInstance == null) {
			mInstance = new DiskModule();
		}
		return mInstance;
	}

	/**
	 * One callback is held; a new one replaces it.
	 */
	public void setCallback(DiskCallBack callback) {
		mCallBack = callback;
	}

	public void queryDiskInfo(Device device) {
		new DiskTask(device).execute();
	}

	public interface DiskCallBack {
		void onQueryDiskInfo(int errorid, SDK_HARDDISK_STATE diskInfo);
	}

	private class DiskTask extends BaseTask {
		private SDK_HARDDISK_STATE mState = new SDK_HARDDISK_STATE();

		DiskTask(Device device) {
			mLoginDevice = device;
		}

		@Override
		protected Integer doTask(LoginHandle loginHandle, String... params) {
			return INetSDK.QueryDevState(loginHandle.handle, DEVSTATE_DISK, mState, 5000) ? 0 : INetSDK.GetLastError();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mCallBack != null) {
				mCallBack.onQueryDiskInfo(result, mState);
			}
		}
	}
}
