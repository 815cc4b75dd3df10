package com.mm.android.direct.gdmssphone.baseclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.mm.logic.R;

/**
 * Base of the app's screens: toasts that may be asked for from any thread, one progress dialog, a
 * one-button message dialog, and hiding the soft keyboard.
 */
public class BaseActivity extends Activity {
	private ProgressDialog mProgressDialog;
	private boolean mSlideBack;

	@Override
	protected void onDestroy() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		super.onDestroy();
	}

	public void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	protected void showProgressDialog(int resId, boolean cancelable) {
		showProgressDialog(getString(resId), cancelable);
	}

	/**
	 * Shows the screen's progress dialog with the message; a dialog already showing takes the new
	 * message.
	 */
	protected void showProgressDialog(final String msg, final boolean cancelable) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(BaseActivity.this);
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

	protected void hindProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * A message dialog with one button that closes it.
	 */
	protected void showAlertDialog(int messageId, int buttonTextId) {
		new AlertDialog.Builder(this).setMessage(messageId)
				.setPositiveButton(buttonTextId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	protected void hindSoftKeyboard() {
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * The title bar's left button of a sub-screen: a back button that closes the screen.
	 */
	protected void initBackButton() {
		View back = findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The title bar's left button and the back key of a sub-screen that slides in: both close it
	 * with the slide-back animation.
	 */
	protected void initSlideBackButton() {
		mSlideBack = true;
		findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slideBack();
			}
		});
	}

	private void slideBack() {
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mSlideBack && keyCode == KeyEvent.KEYCODE_BACK) {
			slideBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
