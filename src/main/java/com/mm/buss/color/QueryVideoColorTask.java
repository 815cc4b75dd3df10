package com.mm.buss.color;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.mm.buss.commonconfig.GetNewDevConfigTask;
import com.mm.db.Device;

/**
 * Reads one channel's "VideoColor" config (all time sections) into the caller's struct off the UI
 * thread and reports the int code in onPostExecute.
 */
public class QueryVideoColorTask extends GetNewDevConfigTask{
	private QueryVideoColorListener mListener = null;
	
	public QueryVideoColorTask(Device device, int channelnum, AV_CFG_ChannelVideoColor videocolorinfo, QueryVideoColorListener listener){
		super(device, "VideoColor", channelnum, videocolorinfo != null ? videocolorinfo : new AV_CFG_ChannelVideoColor());
		mListener = listener;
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
