package com.mm.buss.color;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.db.Device;
import com.mm.params.IN_SetNewDevConfig;
import com.mm.params.OUT_SetNewDevConfig;

/**
 * Writes the caller's struct as the given channel's "VideoColor" config.
 */
public class SetVideoColorTask extends BaseTask{
	private int mChannelNum = -1;
	private AV_CFG_ChannelVideoColor mVideoColorInfo = null;
	private SetVideoColorListener mListener = null;
	
	public SetVideoColorTask(Device device, int channelnum, AV_CFG_ChannelVideoColor videocolorinfo, SetVideoColorListener listener){
		mLoginDevice = device;
		mChannelNum = channelnum;
		mVideoColorInfo = videocolorinfo;
		mListener = listener;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		IN_SetNewDevConfig in = new IN_SetNewDevConfig();
		in.nCommand = "VideoColor";
		in.nCommandObject = mVideoColorInfo;
		in.nChannelID = mChannelNum;
		OUT_SetNewDevConfig out = new OUT_SetNewDevConfig();
		if (!CommonConfigServer.instance().setNewDevConfig(loginHandle.handle, in, out)) {
			return out.nErrorCode;
		}
		
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if(mListener != null){
			mListener.onSetVideoColorListener(result);
		}
		
	}

	public interface SetVideoColorListener{
		public void onSetVideoColorListener(int result);
	}
}
