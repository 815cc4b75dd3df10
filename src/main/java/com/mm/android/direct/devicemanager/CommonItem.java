package com.mm.android.direct.devicemanager;

/**
 * One row of a CommonCheckAdapter: the id of what it stands for, the name shown, and whether it
 * is checked.
 */
public class CommonItem {
	private int mId;
	private String mName;
	private boolean mSelected;

	public CommonItem(int id, String name) {
		mId = id;
		mName = name;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}
}
