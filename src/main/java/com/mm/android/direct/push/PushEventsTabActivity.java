package com.mm.android.direct.push;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.mm.android.direct.preview.LivePreviewFragment;

/**
 * Opens one alarm event: the live preview in push mode on the alarm's channel, from the extras
 * "msg" (the stored "::" message) and "pushType" (3 for an unanswered call).
 */
public class PushEventsTabActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putBoolean("isPushEvent", true);
			args.putString("msg", getIntent().getStringExtra("msg"));
			args.putInt("pushType", getIntent().getIntExtra("pushType", 2));
			Fragment fragment = new LivePreviewFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
