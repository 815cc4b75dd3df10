package com.mm.android.direct.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.logic.R;

/**
 * A short introduction. Extra "isCanCanle" (default true) says whether it may simply be closed:
 * started at the app's start (false) its button goes on to the main screen and Back is ignored.
 */
public class GuideActivity extends Activity {
	private boolean mCanCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);
		mCanCancel = getIntent().getBooleanExtra("isCanCanle", true);
		findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mCanCancel) {
					Intent intent = new Intent();
					intent.setClass(GuideActivity.this, CCTVMainActivity.class);
					startActivity(intent);
				}
				finish();
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && !mCanCancel) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
