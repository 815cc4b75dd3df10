package com.mm.android.direct.utility;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.baseclass.IEventHandler;
import com.mm.logic.R;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Helpers shared by the screens.
 */
public class UIUtility {
	/** Two taps closer than this count as one fast double tap. */
	private static final long DOUBLE_CLICK_INTERVAL = 500;
	/** Free space the recordings and pictures need on external storage. */
	private static final long MIN_SDCARD_FREE = 30L * 1024 * 1024;
	private static final int HTTP_TIMEOUT = 5000;
	/** Characters refused in device and user names. */
	private static final String FORBIDDEN_CHARS = "'\"\\/:*?<>|&%;";

	private static long mLastClickTime = -1;

	/**
	 * Makes sure the application is set up (the P2P configuration copied and started) and that the
	 * picture folder exists on external storage when it is mounted.
	 */
	public static void checkInit(Context context) {
		MyApplication.getInstance().checkInit();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File snapshot = new File(SDCardUtil.getSDCardPath() + "/snapshot/");
			if (!snapshot.exists()) {
				snapshot.mkdirs();
			}
		}
	}

	/**
	 * True when external storage has room (more than 30 MB free) for pictures and recordings.
	 */
	public static boolean checkSDCard() {
		File path = Environment.getExternalStorageDirectory();
		return path != null && path.getUsableSpace() > MIN_SDCARD_FREE;
	}

	/**
	 * The ids of the functions this edition offers (ids of the main menu and help items), or null
	 * when it offers them all.
	 */
	public static String[] getFunctionItems(Context context) {
		String items = context.getString(R.string.function_items).trim();
		if (items.length() == 0) {
			return null;
		}
		String[] ids = items.split(",");
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ids[i].trim();
		}
		return ids;
	}

	/**
	 * The edition name, "plus" or "lite".
	 */
	public static String getVersion(Context context) {
		return context.getString(R.string.version_type);
	}

	/**
	 * The root view of the layout that the activity set as its content.
	 */
	public static View getRootView(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		return content.getChildAt(0);
	}

	/**
	 * Dims a view that cannot be used (set it on the view with setAnimation).
	 */
	public static Animation changeAlpha() {
		AlphaAnimation animation = new AlphaAnimation(0.4f, 0.4f);
		animation.setDuration(0);
		animation.setFillAfter(true);
		return animation;
	}

	/**
	 * Enables or disables a view, dimming it while disabled.
	 */
	public static void setEnabled(View view, boolean enabled) {
		view.setEnabled(enabled);
		view.setAlpha(enabled ? 1.0f : 0.4f);
	}

	public static int dip2px(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}

	/**
	 * True when called again within half a second of the previous call.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long now = SystemClock.uptimeMillis();
		boolean fast = mLastClickTime >= 0 && now - mLastClickTime < DOUBLE_CLICK_INTERVAL;
		mLastClickTime = now;
		return fast;
	}

	/**
	 * True when the text has none of the characters refused in names.
	 */
	public static boolean stringFilter(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (FORBIDDEN_CHARS.indexOf(str.charAt(i)) >= 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Deletes a folder with all it holds (or a single file).
	 */
	public static void DeleteFolder(String path) {
		deleteRecursively(new File(path));
	}

	private static void deleteRecursively(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.isFile()) {
			file.delete();
		}
	}

	/**
	 * Opens the answer of an HTTP GET of url; null when the request fails, times out or is not
	 * answered with 200.
	 */
	public static InputStream getinputStream(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(HTTP_TIMEOUT);
			conn.setReadTimeout(HTTP_TIMEOUT);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			return conn.getInputStream();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Opens the side menu of the screen that holds the fragment.
	 */
	public static void showLeftMainMenu(Fragment fragment) {
		Activity activity = fragment.getActivity();
		if (activity instanceof IEventHandler) {
			((IEventHandler) activity).openResideeMenu();
		}
	}

	/**
	 * True while the side menu of the screen that holds the fragment is open.
	 */
	public static boolean getLeftMainMenuState(Fragment fragment) {
		Activity activity = fragment.getActivity();
		if (activity instanceof IEventHandler) {
			return ((IEventHandler) activity).getResideMenuState();
		}
		return false;
	}

	public static void setLeftMainMenuState(Fragment fragment, boolean isOpen) {
		Activity activity = fragment.getActivity();
		if (activity instanceof IEventHandler) {
			((IEventHandler) activity).setResideMenuState(isOpen);
		}
	}
}
