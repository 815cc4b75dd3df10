package com.mm.android.direct.gdmssphone.baseclass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of the fragments of the main screen: the events the main screen passes on
 * (CCTVMainActivity.handlerFragmentEvent), toasts that may be asked for from any thread, one
 * progress dialog, and the screen rotation.
 */
public abstract class BaseFragment extends Fragment {
	private ProgressDialog mProgressDialog;
	private int mOldOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	/**
	 * An event passed on by the main screen.
	 */
	public abstract void handleMessage(Message msg);

	/**
	 * The activity that holds the fragment (the support library's Fragment has no getContext).
	 */
	public Context getContext() {
		return getActivity();
	}

	@Override
	public void onDestroy() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		super.onDestroy();
	}

	public void showToast(final String msg) {
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showToast(int resId) {
		Activity activity = getActivity();
		if (activity != null) {
			showToast(activity.getString(resId));
		}
	}

	public void showProgressDialog(int resId, boolean cancelable) {
		Activity activity = getActivity();
		if (activity != null) {
			showProgressDialog(activity.getString(resId), cancelable);
		}
	}

	/**
	 * Shows the fragment's progress dialog with the message; a dialog already showing takes the
	 * new message.
	 */
	public void showProgressDialog(final String msg, final boolean cancelable) {
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					return;
				}
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(activity);
				}
				mProgressDialog.setMessage(msg);
				mProgressDialog.setCancelable(cancelable);
				mProgressDialog.setCanceledOnTouchOutside(false);
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
			}
		});
	}

	public void hindProgressDialog() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * true lets the screen turn with the device; false puts back the orientation it had before.
	 */
	public void setRequestedOrientation(boolean rotate) {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		if (rotate) {
			mOldOrientation = activity.getRequestedOrientation();
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			activity.setRequestedOrientation(mOldOrientation);
		}
	}

	/**
	 * Width and height in pixels of a drawable.
	 */
	public int[] getImageSize(int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		return new int[] { drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() };
	}
}
