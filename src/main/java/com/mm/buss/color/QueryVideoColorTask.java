package com.mm.buss.color;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.buss.commonconfig.CommonConfigServer;
import com.mm.db.Device;
import com.mm.params.IN_GetNewDevConfig;
import com.mm.params.OUT_GetNewDevConfig;

/**
 * Reads one channel's "VideoColor" config (all time sections) into the caller's struct off the UI
 * thread and reports the int code in onPostExecute.
 */
public class QueryVideoColorTask extends BaseTask{
	private int mChannelNum = -1;
	private AV_CFG_ChannelVideoColor mVideoColorInfo = null;
	private QueryVideoColorListener mListener = null;
	
	public QueryVideoColorTask(Device device, int channelnum, AV_CFG_ChannelVideoColor videocolorinfo, QueryVideoColorListener listener){
		mLoginDevice = device;
		mChannelNum = channelnum;
		mVideoColorInfo = videocolorinfo;
		mListener = listener;
	}
	
	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		if (null == mVideoColorInfo) {
			mVideoColorInfo = new AV_CFG_ChannelVideoColor();
		}
		
		IN_GetNewDevConfig in = new IN_GetNewDevConfig();
		in.nStrCommand = "VideoColor";
		in.nChannelID = mChannelNum;
		OUT_GetNewDevConfig out = new OUT_GetNewDevConfig();
		out.outData = mVideoColorInfo;
		if (!CommonConfigServer.instance().getNewDevConfig(loginHandle.handle, in, out)) {
			return out.nErrorCode;
		}
		
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if(mListener != null){
			mListener.onQueryVideoColorListener(result);
		}
		
	}

	public interface QueryVideoColorListener{
		public void onQueryVideoColorListener(int result);
	}
}
