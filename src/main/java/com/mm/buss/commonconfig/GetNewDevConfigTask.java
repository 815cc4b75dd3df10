package com.mm.buss.commonconfig;

import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;

/**
 * Reads one channel's config, named by its command, into the caller's struct off the UI thread;
 * the result is 0 or the SDK error. Callers report it in onPostExecute.
 */
public class GetNewDevConfigTask extends BaseTask {
	private final String mCommand;
	private final int mChannelNum;
	private final Object mOutData;

	public GetNewDevConfigTask(Device device, String command, int channelnum, Object outData) {
		mLoginDevice = device;
		mCommand = command;
		mChannelNum = channelnum;
		mOutData = outData;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		IN_GetNewDevConfig in = new IN_GetNewDevConfig();
		in.nStrCommand = mCommand;
		in.nChannelID = mChannelNum;
		OUT_GetNewDevConfig out = new OUT_GetNewDevConfig();
		out.outData = mOutData;
		return CommonConfigServer.instance().getNewDevConfig(loginHandle.handle, in, out) ? 0 : out.nErrorCode;
	}
}
