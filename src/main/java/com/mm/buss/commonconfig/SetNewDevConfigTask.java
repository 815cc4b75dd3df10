package com.mm.buss.commonconfig;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

/**
 * Writes the caller's struct as one channel's config, named by its command, off the UI thread;
 * the result is 0 or the SDK error. Callers report it in onPostExecute.
 */
public class SetNewDevConfigTask extends BaseTask {
	private final String mCommand;
	private final int mChannelNum;
	private final Object mInData;

	public SetNewDevConfigTask(Device device, String command, int channelnum, Object inData) {
		mLoginDevice = device;
		mCommand = command;
		mChannelNum = channelnum;
		mInData = inData;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		IN_SetNewDevConfig in = new IN_SetNewDevConfig();
		in.nCommand = mCommand;
		in.nCommandObject = mInData;
		in.nChannelID = mChannelNum;
		OUT_SetNewDevConfig out = new OUT_SetNewDevConfig();
		return CommonConfigServer.instance().setNewDevConfig(loginHandle.handle, in, out) ? 0 : out.nErrorCode;
	}
}
