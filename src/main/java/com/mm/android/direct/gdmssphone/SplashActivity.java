/*
 * Shows the splash for at least MIN_WAIT_TIME, then checks the network, optionally asks for the
 * stored PIN, and either opens the policy screen or marks the user logged in and opens the main
 * screen. onCreate starts two threads: one sleeps out the splash time, and the other fetches the
 * policy content when registration is pending. Both post messages to mHandler, so all navigation
 * runs on the main thread. The steps then run in this order: checkNetworkInfo, checkPassword,
 * insert. The GDPR message only acts once insert has set isSplashOk, so the policy screen waits
 * for whichever of the fetch or the splash checks finishes last.
 */
package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.company.NetSDK.INetSDK;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.devicemanager.HintDialog;
import com.mm.android.direct.guide.GuideActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.flir.cloud.GdprPolicyActivity;
import com.mm.android.flir.cloud.WelcomFlirCloudActivity;
import com.mm.buss.login.LoginModule;
import com.mm.logic.utility.NetWorkUtility;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Splash screen that enforces a minimum display time and checks the stored password, then either
 * opens the privacy-policy screen (when registration is still pending) or moves on to the main
 * screen.
 */
public class SplashActivity extends Activity implements HintDialog.PasswordDialogOnBtnClick {
	/**
	 * Posted by the timer thread, goSkip and onResume to start the network and PIN checks.
	 */
	private static final int GOTO_MAINACTIVITY = 1;
    private static final long MIN_WAIT_TIME = 2000;
    public static final int PASSWORD_FIRST_TYPE = 0;
    public static final int PASSWORD_SECOND_TYPE = 1;
    public static final int PASSWORD_INPUT_TYPE = 2;
    public static final int PASSWORD_FIRST_CHANGE_TYPE = 3;
    public static final int PASSWORD_SECOND_CHANGE_TYPE = 4;
    /**
     * Posted by the fetch thread with its outcome, and by insert when the fetch has not finished
     * yet.
     */
    private static final int GDPR = 5;
    private Handler mHandler;
    private long startTime = 0;
	private Thread sqlThread;
	/**
	 * Set by goDownload, which interrupts the timer, so onResume can restart the flow when the
	 * user returns from the store.
	 */
	private boolean isDownloadBack;
	private Button go_download;
	private HintDialog netErrorDialog;
	/**
	 * Loaded from "needRegister" and cleared when the fetch fails, which sends the flow to the
	 * main screen instead.
	 */
	private boolean isGdpr = false;
	private String GDPR_URL;
	private String GDPR_CONTENT;
	private boolean isGdprURLok = false;
	private boolean isSplashOk = false;
	private boolean isGdprOpen = false;

	public SplashActivity() {
		isDownloadBack = false;
		// A Handler built with no arguments uses the looper of the thread that builds it, so
		// messages from the worker threads are handled on the main thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == GOTO_MAINACTIVITY) {
					// Once the flow starts, the download button can no longer leave the splash.
					go_download.setEnabled(false);
					if (checkNetworkInfo()) {
						checkPassword();
					}
				}
				if(msg.what == GDPR && isSplashOk) {
					// isGdprOpen stops a queued GDPR message from opening the policy screen a
					// second time. A failed fetch (isGdpr cleared) goes on to the main screen.
					if(isGdprURLok && !isGdprOpen){
						startGdprPolicy();
					} else if (!isGdpr) {
						insert();
					}
				}
			}
		};
	}

	/**
	 * Returns true when mobile or Wi-Fi is connected or connecting. Otherwise it shows a dialog
	 * and returns false, and the dialog's buttons carry the flow on to checkPassword, either
	 * directly or after the settings screen returns.
	 */
	private boolean checkNetworkInfo() {
		boolean isConnected = true;
		ConnectivityManager mgrConn = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

		State mobile = null;
		if ((mgrConn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)) != null) {
			mobile = mgrConn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		}

		State wifi = null;
		if ((mgrConn.getNetworkInfo(ConnectivityManager.TYPE_WIFI)) != null) {
			wifi = mgrConn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		}

		if ((mobile != null && (mobile == State.CONNECTED || mobile == State.CONNECTING)) ||
				(wifi == State.CONNECTED || wifi == State.CONNECTING)) {
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.common_msg_title)
					.setMessage(R.string.common_msg_no_network)
					.setCancelable(false)
					.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Request code 2 makes onActivityResult rerun checkPassword when the
							// user comes back from settings, without checking the network again.
							startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 2);
						}
					}).setNegativeButton(R.string.common_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									checkPassword();
								}
							}).show();
			isConnected = false;

		}
		return isConnected;
	}

	private void checkPassword() {
		// When "isOpen" is 1, a PIN entry screen checks the stored password under request code 1.
		// Any other value skips straight to insert.
		SharedPreferences sp = getSharedPreferences("dss_password", Activity.MODE_PRIVATE);
		String password = sp.getString("password", null);
		boolean isFirstOpen = sp.getInt("isOpen",0)==1;
		if(isFirstOpen) {
			Intent intent = new Intent();
			intent.putExtra("type", DialogActivity.TYPE_CHECK_PIN);
			intent.putExtra("password", password);
			intent.setClass(getApplicationContext(),DialogActivity.class);
			startActivityForResult(intent, 1);
		}
		else {
			insert();
		}

	}

	/**
	 * If registration is pending, insert either opens the policy screen (content already fetched)
	 * or posts GDPR. With the fetch still running, that GDPR message does nothing, and the fetch's
	 * own later message opens the screen because isSplashOk is now true.
	 */
	private void insert() {
		if(isGdpr) {
			isSplashOk = true;
			if (isGdprURLok){
				startGdprPolicy();
			}else {
				mHandler.sendEmptyMessage(GDPR);
			}
		}else {
			SharedPreferences share = getSharedPreferences("dss_password", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putBoolean("IsLogin", true);
			editor.commit();

			goCCTV();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	        Intent data) {
	    // A successful PIN check continues the flow. Any other result closes the splash.
	    if (requestCode == 1) {
	        if (resultCode == RESULT_OK) {
	            insert();
	        } else {
	            finish();
	        }
	    } else if(requestCode == 2) {
	    	checkPassword();
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the app is relaunched while its task already exists, the splash closes at once
		// instead of running again.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
		setContentView(R.layout.splash);
			SharedPreferences share = getSharedPreferences("flir_register", Activity.MODE_PRIVATE);
			// Defaults to true, so a device with no saved value is treated as still needing
			// registration.
			isGdpr  = share.getBoolean("needRegister", true);
			// The fetch runs alongside the timer thread started below.
			if(isGdpr){requestUrl();}
		go_download = (Button) findViewById(R.id.go_download);
			findViewById(R.id.cn_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.eh_layout).setVisibility(View.GONE);
		// Recorded before the timer thread starts, because that thread measures the elapsed time
		// from this value.
		startTime = System.currentTimeMillis();
		UIUtility.checkInit(this);

		sqlThread = new sqlThread();
		sqlThread.start();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps the user from leaving the splash early.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isDownloadBack)
			mHandler.sendEmptyMessage(GOTO_MAINACTIVITY);
	}

	// Keeps the splash screen up for at least MIN_WAIT_TIME before moving on
	class sqlThread extends Thread {
		@Override
		public void run() {
			// The thread sleeps for whatever is left of the minimum time. For example, if 150 ms
			// have passed, it sleeps 1850 ms. If it is interrupted, the catch skips the message,
			// so goSkip and goDownload keep control of the flow.
			long elapsed = System.currentTimeMillis() - startTime;
			if (elapsed < MIN_WAIT_TIME) {
				try {
					Thread.sleep(MIN_WAIT_TIME - elapsed);
					mHandler.sendEmptyMessage(GOTO_MAINACTIVITY);
				} catch (InterruptedException e) {
				}
			}
		}
	};

	private void goCCTV() {
		Intent intent = new Intent();
		intent.setClass(SplashActivity.this, CCTVMainActivity.class);
		// Carries the launch extras over to the main screen. The keys are then stripped from this
		// intent by clearBundle.
		if(getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		clearBundle();
	}

	private void clearBundle()
	{
		getIntent().removeExtra("type");
		getIntent().removeExtra("msg");
		getIntent().removeExtra("pushType");
		getIntent().removeExtra("source");
		getIntent().removeExtra("NoAnswerCall");
	}

	private void goGuide() {
		Intent intent = new Intent();
		intent.putExtra("isCanCanle", false);
		intent.setClass(SplashActivity.this, GuideActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	public void goSkip(View v) {
		// Interrupting the timer stops it from posting a second GOTO_MAINACTIVITY.
		sqlThread.interrupt();
		mHandler.sendEmptyMessage(GOTO_MAINACTIVITY);
		SharedPreferences sp = getSharedPreferences("in_memory_position", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isShowAd", false);
		editor.commit();
	}

	public void goDownload(View v) {
		isDownloadBack = true;
		sqlThread.interrupt();
		try {
			String packageName = "com.mm.android.easy4ip";
			// If the store app is missing, this returns null, setComponent throws, and the catch
			// opens the web store page instead.
			Intent intent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
			intent.setComponent(new ComponentName("com.android.vending","com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
			Uri uri = Uri.parse("market://details?id=" + packageName);
			intent.setData(uri);

			startActivity(intent);
		} catch (Exception exception) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.mm.android.easy4ip"));
			startActivity(intent);
		}
	}

	@Override
	public void DialogOkClick() {
		exit();
	}

	@Override
	public void DialogCancelClick() {

	}

	/**
	 * Logs out all sessions, stops the pre-login service and cleans up the SDK before System.exit
	 * ends the process.
	 */
	private void exit() {
		LoginModule.instance().logOutAll();

		INameSolution.instance().stopPreLoginService();
		INetSDK.Cleanup();

		finish();
		System.exit(0);
	}

	private boolean isZh() {
	    Locale locale = getResources().getConfiguration().locale;
	    String language = locale.getLanguage();
	    // Compares the language code only, so any Chinese locale matches whatever its region.
	    if (language.endsWith("zh"))
	        return true;
	    else
	        return false;
	}


	/**
	 * Fetches the privacy policy link and consent text for the policy screen.
	 */
	private void requestUrl() {
		// Without a network, the fetch is skipped and only the dialog shows. isGdpr stays true and
		// isGdprURLok stays false.
		if (!NetWorkUtility.checkNetworkInfo(this)) {
			if (netErrorDialog == null) {
				netErrorDialog = new HintDialog(this);
				netErrorDialog.setContent(getResources().getString(R.string.no_network));
				netErrorDialog.setCallback(this);
				netErrorDialog.setCanceledOnTouchOutside(false);
			}
			netErrorDialog.show();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpClient client = new DefaultHttpClient();
					// Connect timeout is 3000 ms and read timeout is 2000 ms, so a slow server
					// fails fast.
					client.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);// 请求超时
					client.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 2000);// 读取超时
					String getUrl = "https://static.vendor-services.example/marketing/cloud.json";
					HttpGet get = new HttpGet(getUrl);
					try {
						HttpResponse response = client.execute(get);
						int code = response.getStatusLine().getStatusCode();
						// Any status other than 200 opens the main screen, as the other failures do.
						if (code == HttpStatus.SC_OK) {
							String jsonString = EntityUtils.toString(response.getEntity(), "utf-8");
							if (jsonString != null) {
								JSONObject jo = new JSONObject(jsonString.toString());
								GDPR_URL = jo.getString("privacyPolicyLink");
								GDPR_CONTENT = jo.getString("privacyPolicyConsent");
								// Set before the message so insert can tell the content has already
								// arrived; the policy screen waits for the splash's own checks.
								isGdprURLok = true;
								mHandler.sendEmptyMessage(GDPR);
							}
						} else {
							isGdpr = false;
							mHandler.sendEmptyMessage(GDPR);
						}
					} catch (ConnectTimeoutException connectTimeoutException) {
						// A connect timeout shows the dialog on the UI thread instead of posting
						// GDPR, so the flow waits for the user's choice.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (netErrorDialog == null) {
									netErrorDialog = new HintDialog(SplashActivity.this);
									netErrorDialog.setContent(getResources().getString(R.string.no_network));
									netErrorDialog.setCallback(SplashActivity.this);
									netErrorDialog.setCanceledOnTouchOutside(false);
								}
								netErrorDialog.show();
							}
						});


					} catch (Exception e) {
						// Bad JSON, a missing key or an I/O error skips the policy and opens the
						// main screen after the splash's own checks.
						isGdpr = false;
						mHandler.sendEmptyMessage(GDPR);
					} finally {
						// Runs on every path, so the client's connections are released whether the
						// fetch succeeds or fails.
						client.getConnectionManager().shutdown();
					}
				}
			}).start();
		}
	}

	private void startGdprPolicy() {
		// Marked before launching, so a GDPR message still queued cannot start the policy screen
		// again.
		isGdprOpen = true;
		Intent intent = new Intent();
		intent.putExtra("URL",GDPR_URL);
		intent.putExtra("Content",GDPR_CONTENT);
		intent.setClass(SplashActivity.this, GdprPolicyActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so back from the next screen does not
		// return here.
		finish();
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

	}

	private void startWelcomeFlirCloud() {
		Intent intent = new Intent();
		intent.setClass(SplashActivity.this, WelcomFlirCloudActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}
}
