package com.mm.android.direct.push;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.logic.R;

/**
 * The screen an alarm push opens. With the alarm's message ("msg", and "isGoToPushTab" not false)
 * it shows the push preview: a LivePreviewFragment given this fragment's own arguments
 * ("isPushEvent", "isFromNotification", "msg", "pushType"), which plays the alarm's channel.
 * Without a message (disk alarms), or when the push tab cannot be used, it shows the alarm event
 * list (PushMessageFragment).
 *
 * The support library in use has no child fragments, so the shown fragment is added through the
 * activity's fragment manager into this fragment's own container and removed with its view.
 */
public class PushFragment extends BaseFragment {
	private Fragment mContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.push_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentManager fm = getFragmentManager();
		// only a restored screen has its content already: a push screen that replaces another one
		// would find the old screen's content, which is still being removed
		mContent = savedInstanceState == null ? null : fm.findFragmentById(R.id.push_content);
		if (mContent == null) {
			mContent = createContent();
			fm.beginTransaction().add(R.id.push_content, mContent).commitAllowingStateLoss();
		}
	}

	/**
	 * The main screen adds this fragment hidden and shows it again when it resumes, but only while
	 * it is the main screen's current fragment, which the push preview takes over once it starts.
	 * So the fragment shows itself when it resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (isHidden()) {
			getFragmentManager().beginTransaction().show(this).commitAllowingStateLoss();
		}
	}

	/**
	 * When another screen replaces this one, the shown fragment goes with it. (When the activity
	 * itself ends, its fragment manager ends them all.)
	 */
	@Override
	public void onDestroyView() {
		if (mContent != null && isRemoving()) {
			getFragmentManager().beginTransaction().remove(mContent).commitAllowingStateLoss();
		}
		mContent = null;
		super.onDestroyView();
	}

	/**
	 * Events for this screen go to the screen it shows.
	 */
	@Override
	public void handleMessage(Message msg) {
		if (mContent instanceof BaseFragment) {
			((BaseFragment) mContent).handleMessage(msg);
		}
	}

	private Fragment createContent() {
		Bundle args = getArguments();
		if (args != null && args.getString("msg") != null && args.getBoolean("isGoToPushTab", true)) {
			Fragment preview = new LivePreviewFragment();
			preview.setArguments(new Bundle(args));
			return preview;
		}
		Fragment list = new PushMessageFragment();
		list.setArguments(args);
		return list;
	}
}
