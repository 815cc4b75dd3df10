package com.mm.android.direct.push;

/**
 * Remembers which list (section) and which row (index) a spinner result belongs to.
 */
public class IndexRecorder {
	private int mSection;
	private int mIndex;

	public IndexRecorder(int section, int index) {
		setSectionAndIndex(section, index);
	}

	public void setSectionAndIndex(int section, int index) {
		mSection = section;
		mIndex = index;
	}

	public int getSection() {
		return mSection;
	}

	public int getIndex() {
		return mIndex;
	}
}
