package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.buss.login.LoginModule;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The application: it sets up the P2P configuration at start (LoginModule.init), restores the
 * log mode kept by the About screen, and knows the screen the app was launched with.
 */
public class MyApplication extends Application {
	private static MyApplication mInstance;

	private boolean mInited = false;
	/** serial numbers whose P2P information was uploaded */
	private final Set<String> mUploadedP2PInfo = Collections.synchronizedSet(new HashSet<String>());
	/** the launcher's screen while it is alive */
	private Activity mMainActivity;

	public static MyApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		if (getSharedPreferences("dss_config", MODE_PRIVATE).getBoolean("openLog", false)) {
			LogHelper.setLogMode(true, true, true);
		}
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				Intent intent = activity.getIntent();
				if (intent != null && Intent.ACTION_MAIN.equals(intent.getAction())
						&& intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
					mMainActivity = activity;
				}
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				if (activity == mMainActivity) {
					mMainActivity = null;
				}
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
		checkInit();
	}

	/**
	 * Sets up the P2P configuration once (copied from assets/install, then started).
	 */
	public synchronized void checkInit() {
		if (!mInited) {
			LoginModule.instance().init(this);
			mInited = true;
		}
	}

	/**
	 * The screen the app was launched with, or null once it is gone.
	 */
	public Activity getMainActivity() {
		return mMainActivity;
	}

	public Set<String> getUploadedP2PInfo() {
		return mUploadedP2PInfo;
	}
}
