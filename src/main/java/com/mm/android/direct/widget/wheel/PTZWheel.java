package com.mm.android.direct.widget.wheel;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

import com.mm.logic.R;

/**
 * The preset wheel of the PTZ panel: the number wheel "ptz_wheel" of the given view, turning
 * through the presets 1 to 255.
 */
public class PTZWheel {
	private static final int MIN_PRESET = 1;
	private static final int MAX_PRESET = 255;

	private NumberPicker mWheel;

	public PTZWheel(Activity activity, View ptzView) {
		mWheel = (NumberPicker) ptzView.findViewById(R.id.ptz_wheel);
		mWheel.setMinValue(MIN_PRESET);
		mWheel.setMaxValue(MAX_PRESET);
		mWheel.setWrapSelectorWheel(true);
		mWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	}

	/**
	 * The preset the wheel stands at.
	 */
	public int getCurrentNum() {
		return mWheel.getValue();
	}
}
