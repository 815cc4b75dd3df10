package com.mm.android.direct.remoteconfig.flashlight;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.CFG_LIGHTING_INFO;
import com.mm.Api.DirectBaseCamera;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.commonconfig.GetNewDevConfigTask;
import com.mm.buss.commonconfig.SetNewDevConfigTask;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.R;
import com.mm.uc.PlayWindow;

/**
 * The flashlight panel of the preview for the camera of the selected window: showing it reads
 * the channel's "Lighting" config from the device; its switch turns the light on or off, and its
 * brightness button puts the plus/minus control (the preview's shared control view, tag true
 * while it is on the play window) over the play window, each tap changing the brightness by 10.
 * Every change is written at once. onResult follows the read, OnDismiss the closing.
 */
public class FlashPopWindow {
	private static final String LIGHTING = "Lighting";
	private static final int STEP = 10;
	private static final int ERROR_GET_CONFIG = 20003;
	private static final int ERROR_SET_CONFIG = 20004;

	private Activity mActivity;
	private View mPanel;
	private PlayWindow mPlayWindow;
	private View mControlView;
	private TextView mSwitch;
	private TextView mBrightness;
	private CallBack mCallBack;
	private Device mDevice;
	private int mChannel;
	/** The channel's config as read and changed; null while none was read. */
	private CFG_LIGHTING_INFO mLighting;

	public FlashPopWindow(Activity activity, View panel, PlayWindow playWindow, View controlView) {
		mActivity = activity;
		mPanel = panel;
		mPlayWindow = playWindow;
		mControlView = controlView;
		mSwitch = (TextView) panel.findViewById(R.id.flashlight_switch);
		mSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLighting != null) {
					mLighting.nMode = mLighting.nMode == 1 ? 0 : 1;
					save();
				}
			}
		});
		mBrightness = (TextView) panel.findViewById(R.id.flashlight_brightness);
		mBrightness.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLighting != null) {
					showControlView();
				}
			}
		});
		panel.findViewById(R.id.flashlight_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setOnDismissLinstener(CallBack callBack) {
		mCallBack = callBack;
	}

	public void setDeviceId(int deviceId) {
		mDevice = DeviceManager.instance().getDeviceByID(deviceId);
	}

	/**
	 * Reads the light of the selected window's channel and shows it on the panel.
	 */
	public void showPopWindow() {
		DirectBaseCamera camera = (DirectBaseCamera) mPlayWindow.getCamera(mPlayWindow.getSelectedWindowIndex());
		mChannel = camera.getChannel();
		mLighting = null;
		refresh();
		final CFG_LIGHTING_INFO lighting = new CFG_LIGHTING_INFO();
		new GetNewDevConfigTask(mDevice, LIGHTING, mChannel, lighting) {
			@Override
			protected void onPostExecute(Integer result) {
				if (mCallBack != null) {
					mCallBack.onResult();
				}
				if (result != 0) {
					toast(ERROR_GET_CONFIG);
					dismiss();
					return;
				}
				mLighting = lighting;
				refresh();
			}
		}.execute();
	}

	private void save() {
		refresh();
		final CFG_LIGHTING_INFO lighting = mLighting;
		new SetNewDevConfigTask(mDevice, LIGHTING, mChannel, lighting) {
			@Override
			protected void onPostExecute(Integer result) {
				if (result != 0) {
					toast(ERROR_SET_CONFIG);
				}
			}
		}.execute();
	}

	private void refresh() {
		mSwitch.setSelected(mLighting != null && mLighting.nMode == 1);
		mSwitch.setText(mLighting != null && mLighting.nMode == 1 ? R.string.flashlight_on : R.string.flashlight_off);
		mBrightness.setText(mActivity.getString(R.string.flashlight_brightness,
				mLighting == null ? 0 : mLighting.nBrightness));
	}

	private void showControlView() {
		if (!(Boolean) mControlView.getTag()) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			((RelativeLayout) mPlayWindow.getParent()).addView(mControlView, params);
			mControlView.setTag(true);
		}
		View plus = mControlView.findViewById(R.id.child_plus);
		plus.setBackgroundResource(R.drawable.flashlight_brightness_big);
		plus.setOnTouchListener(new BrightnessListener(STEP));
		View minus = mControlView.findViewById(R.id.child_minus);
		minus.setBackgroundResource(R.drawable.flashlight_brightness_reduce);
		minus.setOnTouchListener(new BrightnessListener(-STEP));
	}

	private void dismiss() {
		if ((Boolean) mControlView.getTag()) {
			((ViewGroup) mControlView.getParent()).removeView(mControlView);
			mControlView.setTag(false);
		}
		mPanel.setVisibility(View.GONE);
		if (mCallBack != null) {
			mCallBack.OnDismiss();
		}
	}

	private void toast(int error) {
		Toast.makeText(mActivity, ErrorHelper.getError(error, mActivity), Toast.LENGTH_SHORT).show();
	}

	/**
	 * A touch listener, as the PTZ buttons of the shared control view use, so that whoever shows
	 * the control view next replaces it.
	 */
	private class BrightnessListener implements View.OnTouchListener {
		private int mStep;

		BrightnessListener(int step) {
			mStep = step;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP && mLighting != null) {
				mLighting.nBrightness = Math.max(0, Math.min(100, mLighting.nBrightness + mStep));
				save();
			}
			return false;
		}
	}

	public interface CallBack {
		void OnDismiss();

		void onResult();
	}
}
