package com.mm.android.direct.alarm.box;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.logic.R;

/**
 * The screen of one part of an alarm box. It opens on the live preview of the part's camera in
 * alarm-box mode, with this activity's extras as the preview's arguments: "channel_id" (with
 * "isPushAlarmBox", which is set when the extras name no mode), or "isAlarmBoxPushEvent" with
 * "ChannelID" for an alarm-box push. The preview's back button switches to PartEditFragment.
 */
public class PartDetailActivity extends FragmentActivity {
	private static final String IS_ALARM_BOX = "isPushAlarmBox";
	private static final String IS_ALARM_BOX_PUSH = "isAlarmBoxPushEvent";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.part_detail_layout);
		if (savedInstanceState == null) {
			openPreview(0);
		}
	}

	/**
	 * Shows the live preview of the part (direction as in switchContent).
	 */
	void openPreview(int direction) {
		Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
		if (!args.getBoolean(IS_ALARM_BOX_PUSH, false)) {
			args.putBoolean(IS_ALARM_BOX, true);
		}
		Fragment preview = new LivePreviewFragment();
		preview.setArguments(args);
		switchContent(preview, direction);
	}

	/**
	 * Replaces the shown screen; direction 1 slides it in as a next screen, -1 as going back,
	 * 0 without animation.
	 */
	public void switchContent(Fragment fragment, int direction) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (direction > 0) {
			ft.setCustomAnimations(R.anim.activity_right, R.anim.activity_left);
		} else if (direction < 0) {
			ft.setCustomAnimations(R.anim.activity_right_back, R.anim.activity_left_back);
		}
		ft.replace(R.id.part_detail_content, fragment);
		ft.commitAllowingStateLoss();
	}
}
