package com.mm.buss.talk;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.ILoginStateChangeListener;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.IN_StartTalkParam;
import com.mm.params.IN_StopTalkParam;

/**
 * Two-way talk with one device at a time: with the device of a preview window (mIndex) or with
 * a device picked from the talk list (mIndex -1). A new talk ends the running one first. Start
 * and stop log in and run off the UI thread, in the order asked, and report to the one
 * TalkCallBack on the UI thread. A talk lives on its device's login: when the login is logged
 * out the talk stops (onAutoTalkStop), when its connection is lost the talk fails
 * (onAutoTalkFalid); these two are called on the thread that reports the login's change.
 */
public class TalkModule implements ILoginStateChangeListener {
	/** onStartTalkResult: the login failed (out.errorCode is the login's error). */
	public static final int ERROR_LOGIN = -3;
	/** onStartTalkResult: the device refused the talk (out.errorCode is the SDK's error). */
	public static final int ERROR_TALK = -1;

	private static TalkModule mInstance;
	private TalkCallBack mCallBack;
	/** The open talk, 0 when none, and the id of its device. */
	private long mTalkHandle;
	private String mTalkDeviceId;

	private TalkModule() {
		LoginModule.instance().attachLoginStateChangeListener(this);
	}

	public static synchronized TalkModule instance() {
		if (mInstance == null) {
			mInstance = new TalkModule();
		}
		return mInstance;
	}

	/**
	 * One callback is held; a new one replaces it, null drops the results.
	 */
	public void setCallback(TalkCallBack callback) {
		mCallBack = callback;
	}

	/**
	 * Talks with param.mLoginDevice; with mTalkWithChannel, with its channel mTargetID.
	 */
	public void startTalk(IN_StartTalkParam param) {
		new StartTalkTask(param.mLoginDevice, param.mIndex, param.mTalkWithChannel ? param.mTargetID : null)
				.execute();
	}

	/**
	 * Ends the running talk, if any.
	 */
	public void stopTalk(IN_StopTalkParam param) {
		new StopTalkTask().execute();
	}

	/**
	 * Moves the running talk to the device (index: its window, -1 for none).
	 */
	public void stopAndStartTalk(Device device, int index) {
		new StartTalkTask(device, index, null).execute();
	}

	private synchronized void closeTalk() {
		if (mTalkHandle != 0) {
			INetSDK.StopTalkEx(mTalkHandle);
			mTalkHandle = 0;
			mTalkDeviceId = null;
		}
	}

	/**
	 * Ends the talk if it is with the device loginId; returns its handle, else 0.
	 */
	private synchronized long closeTalkOf(String loginId) {
		if (mTalkHandle == 0 || !loginId.equals(mTalkDeviceId)) {
			return 0;
		}
		long handle = mTalkHandle;
		closeTalk();
		return handle;
	}

	@Override
	public void onBeforeLogout(String loginId) {
		long handle = closeTalkOf(loginId);
		if (handle != 0 && mCallBack != null) {
			mCallBack.onAutoTalkStop(handle);
		}
	}

	@Override
	public void onDisconnect(String loginId, int requestID, String errorCode) {
		long handle = closeTalkOf(loginId);
		if (handle != 0 && mCallBack != null) {
			mCallBack.onAutoTalkFalid(handle);
		}
	}

	public interface TalkCallBack {
		/**
		 * errorCode 0 on success, ERROR_LOGIN or ERROR_TALK; curTalkWindow is the window asked
		 * for (-1 for a device talk).
		 */
		void onStartTalkResult(int errorCode, int curTalkWindow, int deviceID, TalkOutParam outParam);

		void onStopTalkResult(int errorCode);

		/** The talk (its handle) stopped because its device was logged out. */
		void onAutoTalkStop(long talkHandle);

		/** The talk (its handle) failed because the connection to its device was lost. */
		void onAutoTalkFalid(long talkHandle);
	}

	private class StartTalkTask extends AsyncTask<Void, Void, Integer> {
		private Device mDevice;
		private int mIndex;
		private String mTarget;
		private TalkOutParam mOut = new TalkOutParam();

		StartTalkTask(Device device, int index, String target) {
			mDevice = device;
			mIndex = index;
			mTarget = target;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			closeTalk();
			LoginHandle login = LoginModule.instance().getLoginHandle(mDevice);
			if (login.handle == 0) {
				mOut.errorCode = login.errorCode;
				return ERROR_LOGIN;
			}
			long talk = INetSDK.StartTalkEx(login.handle, mTarget);
			if (talk == 0) {
				mOut.errorCode = INetSDK.GetLastError();
				return ERROR_TALK;
			}
			synchronized (TalkModule.this) {
				mTalkHandle = talk;
				mTalkDeviceId = String.valueOf(mDevice.getId());
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mCallBack != null) {
				mCallBack.onStartTalkResult(result, mIndex, mDevice.getId(), mOut);
			}
		}
	}

	private class StopTalkTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			closeTalk();
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mCallBack != null) {
				mCallBack.onStopTalkResult(result);
			}
		}
	}
}
