package com.mm.android.direct.utility;

import android.content.Context;
import android.os.Environment;

/**
 * Folders of the app on external storage.
 */
public class SDCardUtil {

	/**
	 * The external storage folder, without a trailing "/".
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * The folder of the pictures that face alarms bring, ending in "/":
	 * "&lt;sdcard&gt;/.&lt;last part of the package name&gt;/facePicture/".
	 */
	public static String getFacePicturePath(Context context) {
		String packageName = context.getPackageName();
		String suffix = packageName.substring(packageName.lastIndexOf(".") + 1);
		return getSDCardPath() + "/." + suffix + "/facePicture/";
	}
}
