package com.mm.android.direct.localsetting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.logic.R;

/**
 * PTZ speed, 1 to 8, stored at once as "dss_config"/"ptz". LocalSettingFragment shows it on
 * resume and LivePreviewFragment sends it with every PTZ command.
 */
public class PTZSettingActivity extends Activity {
	private static final int MIN_STEP = 1;
	private TextView mValueText;
	private SeekBar mSeekBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ptz_setting_layout);

		findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		((TextView) findViewById(R.id.title_center)).setText(R.string.local_cfg_ptz);

		int step = getSharedPreferences("dss_config", 0).getInt("ptz", 5);
		mValueText = (TextView) findViewById(R.id.ptz_value);
		mValueText.setText(String.valueOf(step));
		mSeekBar = (SeekBar) findViewById(R.id.ptz_seekbar);
		mSeekBar.setProgress(step - MIN_STEP);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int value = progress + MIN_STEP;
				SharedPreferences.Editor editor = getSharedPreferences("dss_config", 0).edit();
				editor.putInt("ptz", value);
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

	private void exit() {
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
