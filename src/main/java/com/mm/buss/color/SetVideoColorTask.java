/*
 * The work runs off the UI thread through SetNewDevConfigTask, and the listener gets the result (0
 * or the SDK error) on the UI thread.
 */
package com.mm.buss.color;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.mm.buss.commonconfig.SetNewDevConfigTask;
import com.mm.db.Device;

/**
 * Writes the caller's struct as the given channel's "VideoColor" config.
 */
public class SetVideoColorTask extends SetNewDevConfigTask{
	private SetVideoColorListener mListener = null;
	
	public SetVideoColorTask(Device device, int channelnum, AV_CFG_ChannelVideoColor videocolorinfo, SetVideoColorListener listener){
		// A null struct is passed on as it is, with no empty struct put in its place.
		super(device, "VideoColor", channelnum, videocolorinfo);
		mListener = listener;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Without a listener the result is dropped.
		if(mListener != null){
			mListener.onSetVideoColorListener(result);
		}
	}

	public interface SetVideoColorListener{
		public void onSetVideoColorListener(int result);
	}
}
