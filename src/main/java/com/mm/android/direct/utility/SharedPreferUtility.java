package com.mm.android.direct.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.android.direct.gdmssphone.AppDefine;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Small values kept in SharedPreferences.
 */
public class SharedPreferUtility {
	private static final String ALARM_LOCAL_NUMS = "alarm_local_nums";
	private static final String KEY_REPLACE = "isReplace";
	private static final String KEY_POSITION = "position";

	/**
	 * Keeps the alarm inputs chosen for push on a device, by the device's name.
	 */
	public static void setAlarmLocalNums(Context context, String deviceName, ArrayList<Integer> nums) {
		HashSet<String> set = new HashSet<String>();
		for (Integer num : nums) {
			set.add(String.valueOf(num));
		}
		context.getSharedPreferences(ALARM_LOCAL_NUMS, Context.MODE_PRIVATE).edit()
				.putStringSet(deviceName, set).commit();
	}

	/**
	 * "true" once the push registration was replaced, else "false".
	 */
	public static String getReplace(Context context) {
		return prefs(context, AppDefine.SharedDefine.SHSRED_IS_REPLACE).getString(KEY_REPLACE, "false");
	}

	public static void setReplaceApikey(Context context, String replace) {
		prefs(context, AppDefine.SharedDefine.SHSRED_IS_REPLACE).edit().putString(KEY_REPLACE, replace)
				.commit();
	}

	/**
	 * Keeps which screen the app is on.
	 */
	public static void setInMemoryPosition(Context context, String position) {
		prefs(context, AppDefine.SharedDefine.SHSRED_IN_MEMORY_POSITION).edit()
				.putString(KEY_POSITION, position).commit();
	}

	private static SharedPreferences prefs(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
