/*
 * A background task that reads one channel's video input colour config into a
 * NET_VIDEOIN_COLOR_INFO and hands the listener 0 on success or the SDK's last error code. The
 * caller's struct is filled in place, so the caller can read the values once the listener is
 * called.
 */
package com.mm.buss.color;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_VIDEOIN_COLOR_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

public class QueryVideoColorNewTask extends BaseTask{
	private int mChannelNum = -1;
	private NET_VIDEOIN_COLOR_INFO mVideoColorInfo = null;
	private QueryVideoColorNewListener mListener = null;
	
	public QueryVideoColorNewTask(Device device, int channelnum, NET_VIDEOIN_COLOR_INFO videocolorinfo, QueryVideoColorNewListener listener){
		mLoginDevice = device;
		mChannelNum = channelnum;
		mVideoColorInfo = videocolorinfo;
		mListener = listener;
	}
	
	@Override
	protected Integer doTask(LoginHandle loginHandle, String... params) {
		// A null struct is replaced by a new one that only this task holds, so the read still runs
		// but the caller cannot see the values.
		if (null == mVideoColorInfo) {
			mVideoColorInfo = new NET_VIDEOIN_COLOR_INFO();
		}
		
		// 1301: video input color config
		if(!INetSDK.GetConfig(loginHandle.handle, 1301, mChannelNum, mVideoColorInfo, 5000, null)){
			return INetSDK.GetLastError();
		}
		
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if(mListener != null){
			mListener.onQueryVideoColorNewListener(result);
		}
		
	}

	public interface QueryVideoColorNewListener{
		public void onQueryVideoColorNewListener(int result);
	}
}
