package com.mm;

import org.robolectric.util.ReflectionHelpers;

import android.view.View;

import com.mm.android.direct.utility.UIUtility;

/**
 * A tap past UIUtility.isFastDoubleClick, which drops one within 500 ms of the last: the last tap's
 * time is static, so it outlives a test while the clock restarts.
 */
public class Tap {
	public static boolean guarded(View view) {
		ReflectionHelpers.setStaticField(UIUtility.class, "mLastClickTime", -1L);
		return view.performClick();
	}
}
