package com.mm.db;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved preview layout: the channel ids that were open, in window order.
 */
public class MemoryChannel {
	List<Integer> mChannelIds = new ArrayList<Integer>();

	public List<Integer> getChannelIds() {
		return mChannelIds;
	}
}
