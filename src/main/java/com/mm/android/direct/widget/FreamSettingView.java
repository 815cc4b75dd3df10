package com.mm.android.direct.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEO_FORMAT;
import com.mm.buss.commonconfig.GetNewDevConfigTask;
import com.mm.buss.commonconfig.SetNewDevConfigTask;
import com.mm.db.Device;
import com.mm.logic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The encode settings of one stream of a channel (subType 2 the main stream, HD; 3 the extra
 * stream, SD), shown in the given "fream_setting" view: resolution, frame rate and bit rate,
 * each picked from a list. getEncodeInfo reads the channel's "Encode" config from the device;
 * the save button writes the picked values back. A failed read and every write are reported
 * through the FrameSettingCallback.
 */
public class FreamSettingView {
	private static final String ENCODE = "Encode";
	private static final int MAIN_STREAM = 2;
	private static final String[] RESOLUTIONS = { "1920x1080", "1280x720", "704x576", "352x288" };
	private static final String[] FRAME_RATES = { "1", "5", "10", "15", "20", "25", "30" };
	private static final String[] BIT_RATES = { "256", "512", "1024", "2048", "4096", "8192" };

	private Activity mActivity;
	private Device mDevice;
	private int mChannel;
	private int mSubType;
	private Spinner mResolution;
	private Spinner mFrameRate;
	private Spinner mBitRate;
	private View mSave;
	/** The channel's config as read; null until a read succeeded. */
	private CFG_ENCODE_INFO mEncode;
	private FrameSettingCallback mCallback;

	public FreamSettingView(Activity activity, Device device, int channel, int subType, View contentView) {
		mActivity = activity;
		mDevice = device;
		mChannel = channel;
		mSubType = subType;
		((TextView) contentView.findViewById(R.id.fream_setting_title))
				.setText(subType == MAIN_STREAM ? R.string.preview_stream_hd : R.string.preview_stream_sd);
		mResolution = (Spinner) contentView.findViewById(R.id.fream_setting_resolution);
		mFrameRate = (Spinner) contentView.findViewById(R.id.fream_setting_framerate);
		mBitRate = (Spinner) contentView.findViewById(R.id.fream_setting_bitrate);
		mSave = contentView.findViewById(R.id.fream_setting_save);
		mSave.setEnabled(false);
		mSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveEncodeInfo();
			}
		});
	}

	public void setCallback(FrameSettingCallback callback) {
		mCallback = callback;
	}

	/**
	 * Reads the channel's encode config and shows the values of this stream.
	 */
	public void getEncodeInfo() {
		mSave.setEnabled(false);
		final CFG_ENCODE_INFO encode = new CFG_ENCODE_INFO();
		new GetNewDevConfigTask(mDevice, ENCODE, mChannel, encode) {
			@Override
			protected void onPostExecute(Integer result) {
				if (result != 0) {
					if (mCallback != null) {
						mCallback.onGetConfigResult(result);
					}
					return;
				}
				mEncode = encode;
				CFG_VIDEO_FORMAT format = stream();
				show(mResolution, RESOLUTIONS, format.nWidth + "x" + format.nHeight);
				show(mFrameRate, FRAME_RATES, String.valueOf(format.nFrameRate));
				show(mBitRate, BIT_RATES, String.valueOf(format.nBitRate));
				mSave.setEnabled(true);
			}
		}.execute();
	}

	/**
	 * Writes the picked values as this stream's settings; the other stream keeps its own.
	 */
	private void saveEncodeInfo() {
		if (mEncode == null) {
			return;
		}
		CFG_VIDEO_FORMAT format = stream();
		String[] size = ((String) mResolution.getSelectedItem()).split("x");
		format.nWidth = Integer.parseInt(size[0]);
		format.nHeight = Integer.parseInt(size[1]);
		format.nFrameRate = Integer.parseInt((String) mFrameRate.getSelectedItem());
		format.nBitRate = Integer.parseInt((String) mBitRate.getSelectedItem());
		new SetNewDevConfigTask(mDevice, ENCODE, mChannel, mEncode) {
			@Override
			protected void onPostExecute(Integer result) {
				if (mCallback != null) {
					mCallback.onSetConfigResult(result);
				}
			}
		}.execute();
	}

	private CFG_VIDEO_FORMAT stream() {
		return mSubType == MAIN_STREAM ? mEncode.stuMainStream : mEncode.stuExtraStream;
	}

	/**
	 * Fills the spinner with the choices and selects value; a value that is no choice is added.
	 */
	private void show(Spinner spinner, String[] choices, String value) {
		List<String> items = new ArrayList<String>();
		for (String choice : choices) {
			items.add(choice);
		}
		if (!items.contains(value)) {
			items.add(0, value);
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(items.indexOf(value));
	}

	public interface FrameSettingCallback {
		/** The read failed with this code. */
		void onGetConfigResult(int errCode);

		/** The write ended: 0 saved, else the error code. */
		void onSetConfigResult(int errCode);
	}
}
