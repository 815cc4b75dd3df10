package com.mm.buss.account;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.USER_INFO_NEW;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.logic.utility.StringUtility;

/**
 * Changes the password of the device's login user on the device. The one callback gets the
 * result on the UI thread: 0, or the SDK error (0x80000019 when the user may not do it).
 */
public class AccountModule {
	/** OperateUserInfoNew operation: change a user's password. */
	private static final int MODIFY_PASSWORD = 6;

	private static AccountModule mInstance;
	private AccountCallBack mCallBack;

	public static synchronized AccountModule instance() {
		if (mInstance == null) {
			mInstance = new AccountModule();
		}
		return mInstance;
	}

	/**
	 * One callback is held; a new one replaces it.
	 */
	public void setCallback(AccountCallBack callback) {
		mCallBack = callback;
	}

	public void modifyPW(Device device, String oldPassword, String newPassword) {
		new ModifyPasswordTask(device, oldPassword, newPassword).execute();
	}

	public interface AccountCallBack {
		void onModifyPW(int errorId);
	}

	private class ModifyPasswordTask extends BaseTask {
		private String mOldPassword;
		private String mNewPassword;

		ModifyPasswordTask(Device device, String oldPassword, String newPassword) {
			mLoginDevice = device;
			mOldPassword = oldPassword;
			mNewPassword = newPassword;
		}

		@Override
		protected Integer doTask(LoginHandle loginHandle, String... params) {
			USER_INFO_NEW oldInfo = new USER_INFO_NEW();
			USER_INFO_NEW newInfo = new USER_INFO_NEW();
			oldInfo.name = StringUtility.StringToCharArray(mLoginDevice.getUserName(), "UTF-8");
			oldInfo.passWord = StringUtility.StringToCharArray(mOldPassword, "UTF-8");
			newInfo.passWord = StringUtility.StringToCharArray(mNewPassword, "UTF-8");
			return INetSDK.OperateUserInfoNew(loginHandle.handle, MODIFY_PASSWORD, newInfo, oldInfo, 5000) ? 0
					: INetSDK.GetLastError();
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mCallBack != null) {
				mCallBack.onModifyPW(result);
			}
		}
	}
}
