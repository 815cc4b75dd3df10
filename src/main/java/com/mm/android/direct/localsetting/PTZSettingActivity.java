/*
 * A seek bar edits the saved PTZ speed: the stored value, or 5 when none is stored, sets both the
 * number shown and the bar's position, and each change of the bar is written back at once and
 * shown.
 */
package com.mm.android.direct.localsetting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.logic.R;

/**
 * PTZ speed, 1 to 8, stored at once as "dss_config"/"ptz". LocalSettingFragment shows it on
 * resume and LivePreviewFragment sends it with every PTZ command.
 */
public class PTZSettingActivity extends BaseActivity {
	/**
	 * Bar progress 0 stands for speed 1, so a stored 5 puts the bar at 4 and progress 7 means
	 * speed 8.
	 */
	private static final int MIN_STEP = 1;
	private TextView mValueText;
	private SeekBar mSeekBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ptz_setting_layout);

		initSlideBackButton();
		// Set before anything else, so the screen returns RESULT_OK however it is left.
		setResult(RESULT_OK);
		((TextView) findViewById(R.id.title_center)).setText(R.string.local_cfg_ptz);

		int step = getSharedPreferences("dss_config", MODE_PRIVATE).getInt("ptz", 5);
		mValueText = (TextView) findViewById(R.id.ptz_value);
		mValueText.setText(String.valueOf(step));
		mSeekBar = (SeekBar) findViewById(R.id.ptz_seekbar);
		mSeekBar.setProgress(step - MIN_STEP);
		// The listener is attached only after setProgress above, so showing the stored value does
		// not write it back.
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int value = progress + MIN_STEP;
				SharedPreferences.Editor editor = getSharedPreferences("dss_config", MODE_PRIVATE).edit();
				editor.putInt("ptz", value);
				// commit writes synchronously, so a screen that reads "ptz" after this one closes
				// sees the new value.
				editor.commit();
				mValueText.setText(String.valueOf(value));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}
}
