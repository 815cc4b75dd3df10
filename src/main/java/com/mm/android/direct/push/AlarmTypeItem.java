package com.mm.android.direct.push;

/**
 * An alarm type filter: the name shown and the key the messages are filtered by
 * ("all", "VideoMotion" or "other").
 */
public class AlarmTypeItem {
	private String mShowType;
	private String mKeyType;

	public String getShowType() {
		return mShowType;
	}

	public void setShowType(String showType) {
		mShowType = showType;
	}

	public String getKeyType() {
		return mKeyType;
	}

	public void setKeyType(String keyType) {
		mKeyType = keyType;
	}
}
