/*
 * A singleton that starts background tasks to read or write one channel's video colour settings on
 * a device, in either of two struct formats, and passes each task's integer result to a single
 * registered callback. Query results from both formats go to onGetColorConfig and set results to
 * onSetColorConfig, so the callback cannot tell which format finished. A channel of -1 makes the
 * query methods report -1 at once without starting a task.
 */
package com.mm.buss.color;

import com.company.NetSDK.AV_CFG_ChannelVideoColor;
import com.company.NetSDK.NET_VIDEOIN_COLOR_INFO;
import com.mm.db.Device;

public class ColorModule implements QueryVideoColorTask.QueryVideoColorListener,
		SetVideoColorTask.SetVideoColorListener,QueryVideoColorNewTask.QueryVideoColorNewListener,SetVideoColorNewTask.SetVideoColorNewListener{
	/**
	 * Only one callback is held; setCallback replaces it, and results arriving while it is null
	 * are dropped.
	 */
	private ColorCallBack mCallBack = null;
	
	private static ColorModule mManager = null;

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public synchronized static ColorModule instance(){
		if(null == mManager){
			mManager = new ColorModule();
		}
		return mManager;
	}
	
	public void setCallback(ColorCallBack callback){
		mCallBack = callback;
	}
	
	public void getColorConfig(Device logindevice, int channelnum, AV_CFG_ChannelVideoColor videocolorinfo) {
		// -1 marks no selected channel; the callback gets -1 as the result and the caller's struct
		// is left unchanged.
		if (channelnum == -1) {
			if (null != mCallBack) {
				mCallBack.onGetColorConfig(-1);
			}
			return;
		}
			
		new QueryVideoColorTask(logindevice,channelnum, videocolorinfo,this).execute();
	}
	
	/**
	 * No channel check here, so -1 is passed on to the set task as is.
	 */
	public void setColorConfig(Device logindevice, int channelnum, AV_CFG_ChannelVideoColor videocolorinfo) {
		new SetVideoColorTask(logindevice,channelnum, videocolorinfo,this).execute();
	}
	
	public void getColorConfigNew(Device logindevice, int channelnum, NET_VIDEOIN_COLOR_INFO videocolorinfo) {
		if (channelnum == -1) {
			if (null != mCallBack) {
				mCallBack.onGetColorConfig(-1);
			}
			return;
		}
			
		new QueryVideoColorNewTask(logindevice,channelnum, videocolorinfo,this).execute();
	}
	
	public void setColorConfigNew(Device logindevice, int channelnum, NET_VIDEOIN_COLOR_INFO videocolorinfo) {
		new SetVideoColorNewTask(logindevice,channelnum, videocolorinfo,this).execute();
	}
	
	public interface ColorCallBack{
		public void onGetColorConfig(int result);
	
		public void onSetColorConfig(int result);
	}
	
	/**
	 * The task reports back through this module, which forwards to whatever callback is registered
	 * when the result arrives.
	 */
	@Override
	public void onQueryVideoColorListener(int result) {
		if(mCallBack != null){
			mCallBack.onGetColorConfig(result);
		}
	}

	@Override
	public void onSetVideoColorListener(int result) {
		if(mCallBack != null){
			mCallBack.onSetColorConfig(result);
		}
	}

	@Override
	public void onQueryVideoColorNewListener(int result) {
		if(mCallBack != null){
			mCallBack.onGetColorConfig(result);
		}
	}

	@Override
	public void onSetVideoColorNewListener(int result) {
		if(mCallBack != null){
			mCallBack.onSetColorConfig(result);
		}
	}
}
