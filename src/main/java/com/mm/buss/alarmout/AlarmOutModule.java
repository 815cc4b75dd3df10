package com.mm.buss.alarmout;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

/**
 * A device's alarm outputs: their trigger modes, their on/off states, and switching them. Each
 * call logs in and runs off the UI thread; the one callback gets the result (0 or the SDK error)
 * on the UI thread.
 */
public class AlarmOutModule {
	/** QueryIOControlState/IOControl kinds: output states and output trigger modes. */
	private static final int IO_ALARM_OUT = 2;
	private static final int IO_TRIGGER_MODE = 3;

	private static AlarmOutModule mInstance;
	private AlarmOutCallBack mCallBack;

	public static synchronized AlarmOutModule instance() {
		if (mInstance == null) {
			mInstance = new AlarmOutModule();
		}
		return mInstance;
	}

	/**
	 * One callback is held; a new one replaces it.
	 */
	public void setCallback(AlarmOutCallBack callback) {
		mCallBack = callback;
	}

	public void queryAlarmOutMode(Device device) {
		new AlarmOutTask(device, IO_TRIGGER_MODE, null).execute();
	}

	public void queryStates(Device device) {
		new AlarmOutTask(device, IO_ALARM_OUT, null).execute();
	}

	/**
	 * Switches the given outputs (index, state 1 on / 0 off); the others keep their state.
	 */
	public void controlStates(Device device, ALARM_CONTROL[] states) {
		new AlarmOutTask(device, IO_ALARM_OUT, states).execute();
	}

	public interface AlarmOutCallBack {
		void onQueryStates(int result, ALARM_CONTROL[] states);

		void onIOContril(int result, ALARM_CONTROL[] states);

		void onQueryAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] controls);

		void onSetAlarmTriggerMode(int result, TRIGGER_MODE_CONTROL[] controls);
	}

	/**
	 * Queries the entries of one IO kind (count first, then the entries), or, given states,
	 * sets them.
	 */
	private class AlarmOutTask extends BaseTask {
		private int mType;
		private ALARM_CONTROL[] mSetStates;
		private Object[] mEntries;

		AlarmOutTask(Device device, int type, ALARM_CONTROL[] setStates) {
			mLoginDevice = device;
			mType = type;
			mSetStates = setStates;
		}

		@Override
		protected Integer doTask(LoginHandle loginHandle, String... params) {
			if (mSetStates != null) {
				mEntries = mSetStates;
				return INetSDK.IOControl(loginHandle.handle, mType, mSetStates, 5000) ? 0 : INetSDK.GetLastError();
			}
			Integer count = new Integer(0);
			if (!INetSDK.QueryIOControlState(loginHandle.handle, mType, null, count, 5000)) {
				return INetSDK.GetLastError();
			}
			mEntries = mType == IO_TRIGGER_MODE ? new TRIGGER_MODE_CONTROL[count] : new ALARM_CONTROL[count];
			if (!INetSDK.QueryIOControlState(loginHandle.handle, mType, mEntries, count, 5000)) {
				return INetSDK.GetLastError();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (mCallBack == null) {
				return;
			}
			if (mSetStates != null) {
				mCallBack.onIOContril(result, mSetStates);
			} else if (mType == IO_TRIGGER_MODE) {
				mCallBack.onQueryAlarmTriggerMode(result, (TRIGGER_MODE_CONTROL[]) mEntries);
			} else {
				mCallBack.onQueryStates(result, (ALARM_CONTROL[]) mEntries);
			}
		}
	}
}
