package com.mm.db;

import java.util.ArrayList;
import java.util.List;

/**
 * A favourite group: a named list of channel ids.
 */
public class Group {
	int mId;
	String mName;
	List<Integer> mChannelIds = new ArrayList<Integer>();

	public List<Integer> getChannelIds() {
		return mChannelIds;
	}

	public String getName() {
		return mName;
	}
}
