/*
 * A background task that writes the caller's NET_VIDEOIN_COLOR_INFO to one channel's video input
 * colour config and hands the listener 0 on success or the SDK's last error code. The struct is
 * sent as given, with no default created when it is null.
 */
package com.mm.buss.color;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_VIDEOIN_COLOR_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class SetVideoColorNewTask extends BaseTask{
	private int mChannelNum = -1;
	private NET_VIDEOIN_COLOR_INFO mVideoColorInfo = null;
	private SetVideoColorNewListener mListener = null;
	
	public SetVideoColorNewTask(Device device, int channelnum, NET_VIDEOIN_COLOR_INFO videocolorinfo, SetVideoColorNewListener listener){
		mLoginDevice = device;
		mChannelNum = channelnum;
		mVideoColorInfo = videocolorinfo;
		mListener = listener;
	}

	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		// 1301: video input color config
		if (!INetSDK.SetConfig(loginHandle.handle, 1301, mChannelNum, mVideoColorInfo, 5000, null, null)) {
			return INetSDK.GetLastError();
		}
		
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if(mListener != null){
			mListener.onSetVideoColorNewListener(result);
		}
		
	}

	public interface SetVideoColorNewListener{
		public void onSetVideoColorNewListener(int result);
	}
}
