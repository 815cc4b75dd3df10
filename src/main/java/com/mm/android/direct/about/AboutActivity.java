/*
 * Shows the app's version name on an About screen and hides a switch for diagnostic logging behind
 * rapid taps on the enterLog image. The switch flips the boolean "openLog" in the private
 * "dss_config" preferences and sets Logger and LogHelper to match. The version label marks the on
 * state with a "V" before the version name. onCreate reads the stored flag so the label matches it
 * on opening, and logEntrance keeps a tap count and a latch in fields between clicks.
 */
package com.mm.android.direct.about;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.Component.Log.Logger;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.utility.UIUtility;
import com.mm.logic.R;

public class AboutActivity extends Activity implements View.OnClickListener{
	private TextView versionCode;
	private PackageInfo mPackageInfo;
	private int mClickCount;
	/**
	 * Latch set after a toggle so that further fast taps do nothing until a tap that is not fast
	 * resets it. Without it, a long burst would flip logging back and forth.
	 */
	private boolean mIsEnabelLog;
	
	private void initTitle() {
		findViewById(R.id.title_left_image).setVisibility(View.INVISIBLE);
		ImageView leftView = (ImageView) findViewById(R.id.title_left_image);
		leftView.setBackgroundResource(R.drawable.title_btn_back);
		leftView.setVisibility(View.VISIBLE);
		leftView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView titleView = (TextView) this.findViewById(R.id.title_center);
		titleView.setText(R.string.help_title_about);	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initTitle();
		versionCode = (TextView) findViewById(R.id.version);
		
		ImageView imageView = (ImageView)findViewById(R.id.enterLog);
		imageView.setOnClickListener(this);
		
		try {
			mPackageInfo = this.getPackageManager().getPackageInfo(
					AboutActivity.this.getPackageName(), 0);
			// mPackageInfo must be loaded before setVersionText runs, because that method reads
			// versionName from it. If the package lookup throws, the label keeps its layout text.
			setVersionText(getSharedPreferences("dss_config", MODE_PRIVATE).getBoolean("openLog", false));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	
	private void logEntrance() {
		
		SharedPreferences sharedPreferences = getSharedPreferences("dss_config", MODE_PRIVATE);
		SharedPreferences.Editor editor = null;
		boolean isLoged = sharedPreferences.getBoolean("openLog", false);
		
		if (UIUtility.isFastDoubleClick()) {
			if (!mIsEnabelLog) {
				mClickCount++;
				// The fourth fast tap in a row toggles: counts 1, 2 and 3 only increment, and on
				// reaching 4 the stored flag is flipped and the count returns to 0.
				if (mClickCount >= 4) {
					editor = sharedPreferences.edit();
					if (isLoged) {
						editor.putBoolean("openLog", false);
						setVersionText(false);
						Logger.setLogLevel(0, "");//no log
						LogHelper.setLogMode(false, false, false);
					} else {
						editor.putBoolean("openLog", true);
						setVersionText(true);
						Logger.setLogLevel(5, "");//high log level
						LogHelper.setLogMode(true, true, true);
					}
					editor.commit();
					mIsEnabelLog = true;
					mClickCount = 0;
				}
			}
		} else {
			// Any tap that UIUtility.isFastDoubleClick does not report as fast clears both the
			// count and the latch, so a new burst must start from zero.
			mClickCount = 0;
			mIsEnabelLog = false;
		}
	}
	
	private void setVersionText(boolean log_opend) {
		if (log_opend) {
			// With logging on, a version name "x" is shown as the label text followed by "Vx";
			// otherwise it is followed by "x" alone.
			versionCode.setText(getString(R.string.help_version_code) + "V" + mPackageInfo.versionName);
		} else {
			versionCode.setText(getString(R.string.help_version_code) + mPackageInfo.versionName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enterLog:
			logEntrance();
			break;

		default:
			break;
		}
		
		
	}

}
