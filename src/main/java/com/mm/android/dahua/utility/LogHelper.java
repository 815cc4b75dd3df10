package com.mm.android.dahua.utility;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.logic.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's debug log. It is off until setLogMode turns it on (About screen, or the stored
 * "openLog" flag at start); it then goes to logcat and/or to a file per day in
 * "&lt;sdcard&gt;/&lt;last part of the package name&gt;_log/&lt;app name&gt;/".
 */
public class LogHelper {
	private static boolean mPrintLog = false;
	private static boolean mSaveLog = false;
	private static boolean mPrintStack = false;

	/**
	 * @param printLog   write the messages to logcat
	 * @param saveLog    append the messages to the log file
	 * @param printStack add the stack trace of a message's throwable
	 */
	public static synchronized void setLogMode(boolean printLog, boolean saveLog, boolean printStack) {
		mPrintLog = printLog;
		mSaveLog = saveLog;
		mPrintStack = printStack;
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (mPrintLog) {
			if (mPrintStack && tr != null) {
				Log.d(tag, msg, tr);
			} else {
				Log.d(tag, msg);
			}
		}
		if (mSaveLog) {
			save(tag, msg, mPrintStack ? tr : null);
		}
	}

	private static synchronized void save(String tag, String msg, Throwable tr) {
		Context context = MyApplication.getInstance();
		if (context == null
				|| !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}
		String packageName = context.getPackageName();
		String suffix = packageName.substring(packageName.lastIndexOf(".") + 1);
		File dir = new File(Environment.getExternalStorageDirectory(), suffix + "_log/"
				+ context.getString(R.string.app_name));
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		Date now = new Date();
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
		String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new FileWriter(new File(dir, day + ".log"), true));
			writer.println(time + " D/" + tag + ": " + msg);
			if (tr != null) {
				tr.printStackTrace(writer);
			}
		} catch (IOException e) {
			Log.w("LogHelper", "cannot write the log file", e);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
