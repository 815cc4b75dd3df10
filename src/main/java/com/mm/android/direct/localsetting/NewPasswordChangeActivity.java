/*
 * Collects a four-character password and acts on it as soon as the fourth character is entered,
 * depending on the "password_type" extra. First-entry types return the typed password to the
 * caller. Second-entry types compare it with the "password_first" extra and, on a match, save it
 * under "password" in "dss_password". Any other type checks it against the "password" extra. Each
 * success finishes with RESULT_OK and passes "pushMsg"/"pushType" on when present, while a
 * mismatch only shows a toast. The hardware back key is ignored; only the title back button, shown
 * for the change types, cancels.
 */
package com.mm.android.direct.localsetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.gdmssphone.SplashActivity;
import com.mm.logic.R;

public class NewPasswordChangeActivity extends Activity {
	/*title*/
	private ImageView passwordTitleLeftImageView;
	private ImageView passwordTitleRightImageView;
	private TextView passwordTitleCenterTextView;
	/*input password*/
	private EditText passwordEditText;
	private ImageView passwordOneImageView;
	private ImageView passwordTwoImageView;
	private ImageView passwordThreeImageView;
	private ImageView passwordFourImageView;
	private LinearLayout passwordLinearLayout;
	
	private String passwordApp;
	/**
	 * The mode that decides which branch runs when four characters are typed; it defaults to
	 * PASSWORD_INPUT_TYPE when the extra is absent.
	 */
	private int type;
	private Toast toast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_password_change_layout);
		// passwordApp may be null when the extra is missing; the input branch checks for that
		// before comparing.
		type = getIntent().getIntExtra("password_type", SplashActivity.PASSWORD_INPUT_TYPE);
		passwordApp = getIntent().getStringExtra("password");
		initTitle();
		init();
	}
	
	private void initTitle(){
		passwordTitleLeftImageView = (ImageView) findViewById(R.id.title_left_image);
		passwordTitleRightImageView = (ImageView) findViewById(R.id.title_right_image);
		passwordTitleCenterTextView = (TextView) findViewById(R.id.title_center);
		passwordTitleCenterTextView.setText(R.string.new_password_change);
		passwordTitleRightImageView.setVisibility(View.INVISIBLE);
		// The back button is only shown for the two change types; the other types leave it
		// invisible.
		if (type == SplashActivity.PASSWORD_FIRST_CHANGE_TYPE || type == SplashActivity.PASSWORD_SECOND_CHANGE_TYPE){
			passwordTitleLeftImageView.setVisibility(View.VISIBLE);
			passwordTitleLeftImageView.setBackgroundResource(R.drawable.title_btn_back);
		} else {
			passwordTitleLeftImageView.setVisibility(View.INVISIBLE);
		}
		passwordTitleLeftImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideInputMethod(passwordEditText);
				Intent intent = new Intent();
				// Cancels with an empty result intent after hiding the keyboard.
				NewPasswordChangeActivity.this.setResult(RESULT_CANCELED, intent);
				NewPasswordChangeActivity.this.finish();
			}
		});
	}
	
	private void init(){
		passwordEditText = (EditText) findViewById(R.id.password_change_edittext);
		passwordOneImageView = (ImageView) findViewById(R.id.password_one_imageview);
		passwordTwoImageView = (ImageView) findViewById(R.id.password_two_imageview);
		passwordThreeImageView = (ImageView) findViewById(R.id.password_three_imageview);
		passwordFourImageView = (ImageView) findViewById(R.id.password_four_imageview);
		passwordLinearLayout = (LinearLayout) findViewById(R.id.password_linearlayout);
		
		// Focuses the field at start so typed characters go into it straight away.
		passwordEditText.setFocusable(true);
		passwordEditText.setFocusableInTouchMode(true);
		passwordEditText.requestFocus();
		
		passwordEditText.addTextChangedListener(new TextWatcher() {
			private String password;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fills as many indicator images as characters typed: a length of 2 sets the first
				// two to the _h image and the last two to _n. A length of 0 or more than 4 resets
				// all four to _n.
				switch (s.length()) {
				case 1:
					passwordOneImageView
							.setImageResource(R.drawable.password_body_password_h);
					passwordTwoImageView
							.setImageResource(R.drawable.password_body_password_n);
					passwordThreeImageView
							.setImageResource(R.drawable.password_body_password_n);
					passwordFourImageView
							.setImageResource(R.drawable.password_body_password_n);
					break;
				case 2:
					passwordOneImageView
							.setImageResource(R.drawable.password_body_password_h);
					passwordTwoImageView
							.setImageResource(R.drawable.password_body_password_h);
					passwordThreeImageView
							.setImageResource(R.drawable.password_body_password_n);
					passwordFourImageView
							.setImageResource(R.drawable.password_body_password_n);
					break;
				case 3:
					passwordOneImageView
							.setImageResource(R.drawable.password_body_password_h);
					passwordTwoImageView
							.setImageResource(R.drawable.password_body_password_h);
					passwordThreeImageView
							.setImageResource(R.drawable.password_body_password_h);
					passwordFourImageView
							.setImageResource(R.drawable.password_body_password_n);
					break;
				case 4:
					passwordOneImageView
							.setImageResource(R.drawable.password_body_password_h);
					passwordTwoImageView
							.setImageResource(R.drawable.password_body_password_h);
					passwordThreeImageView
							.setImageResource(R.drawable.password_body_password_h);
					passwordFourImageView
							.setImageResource(R.drawable.password_body_password_h);
					break;
				default:
					passwordOneImageView
							.setImageResource(R.drawable.password_body_password_n);
					passwordTwoImageView
							.setImageResource(R.drawable.password_body_password_n);
					passwordThreeImageView
							.setImageResource(R.drawable.password_body_password_n);
					passwordFourImageView
							.setImageResource(R.drawable.password_body_password_n);
					break;
				}
				// Uses the trimmed text, so the four-character check can differ from the raw
				// length that drives the indicators above.
				password = passwordEditText.getText().toString().trim();
				if (password.length() == 4) {
					// First entry: the typed value is only handed back in the result intent, with
					// nothing stored here.
					if (type == SplashActivity.PASSWORD_FIRST_TYPE || type == SplashActivity.PASSWORD_FIRST_CHANGE_TYPE) {
						String pushMsg = getIntent().getStringExtra("pushMsg");
						int pushType = getIntent().getIntExtra("pushType", 0);
						hideInputMethod(passwordEditText);
						
						Intent intent = new Intent();
						intent.putExtra("password", password);
						if (pushMsg != null) {
							intent.putExtra("pushMsg", pushMsg);
							intent.putExtra("pushType", pushType);
						}
						NewPasswordChangeActivity.this.setResult(RESULT_OK,
								intent);
						NewPasswordChangeActivity.this.finish();
					} else if (type == SplashActivity.PASSWORD_SECOND_TYPE || type == SplashActivity.PASSWORD_SECOND_CHANGE_TYPE) {
						// Second entry: the typed value must equal the first entry passed in as
						// "password_first" before it is saved.
						if (getIntent().getStringExtra("password_first").equals(
								password)) {
							String pushMsg = getIntent().getStringExtra(
									"pushMsg");
							int pushType = getIntent().getIntExtra("pushType",
									0);
							hideInputMethod(passwordEditText);
							// commit() writes the new password synchronously before the result is
							// set and the activity finishes.
							SharedPreferences sp = getSharedPreferences(
									"dss_password", MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("password", password);
							editor.commit();
							showToast(R.string.change_password_success);
							Intent intent = new Intent();
							if (pushMsg != null) {
								intent.putExtra("pushMsg", pushMsg);
								intent.putExtra("pushType", pushType);
							}
							NewPasswordChangeActivity.this.setResult(RESULT_OK,
									intent);
							NewPasswordChangeActivity.this.finish();
						} else {
							showToast(R.string.common_msg_pwd_modify_dif_pwd);
						}
					} else {
						// Remaining types, such as the default input type: the typed value is
						// checked against the password passed in the intent.
						if (passwordApp != null && passwordApp.equals(password)) {
							String pushMsg = getIntent()
									.getStringExtra("pushMsg");
							int pushType = getIntent().getIntExtra("pushType",
									0);
							hideInputMethod(passwordEditText);
							Intent intent = new Intent();
							if (pushMsg != null) {
								intent.putExtra("pushMsg", pushMsg);
								intent.putExtra("pushType", pushType);
							}
							NewPasswordChangeActivity.this.setResult(RESULT_OK,
									intent);
							NewPasswordChangeActivity.this.finish();
						} else {
							showToast(R.string.login_psw_error);
						}
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Tapping the dots area refocuses the field and forces the soft keyboard open, since the
		// field itself may not have been tapped.
		passwordLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordEditText.setFocusable(true);
				passwordEditText.setFocusableInTouchMode(true);
				passwordEditText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(passwordEditText, InputMethodManager.SHOW_FORCED);
			}
		});
	}

	// Whether the touch lies outside the window, allowing for the touch slop
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop) || (x > ( decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
	}

	//隐藏软键盘
	private void hideInputMethod(View view) {
		// Hides the keyboard only while the input method is active.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a press that starts outside the window hides the keyboard; the event still goes on
		// to the default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isOutOfBounds(NewPasswordChangeActivity.this, event) && passwordEditText != null) {
				hideInputMethod(passwordEditText);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows the back key so the screen cannot be left without a result, except through the
		// title back button.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//Toast
	private void showToast(final int resId) {
		if (!isFinishing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (toast == null) {
						toast = Toast.makeText(NewPasswordChangeActivity.this, resId,
								Toast.LENGTH_SHORT);
					}
					toast.setText(resId);
					toast.show();
				}
			});
		}
	}
	
}
