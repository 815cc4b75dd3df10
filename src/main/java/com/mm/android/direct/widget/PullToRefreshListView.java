package com.mm.android.direct.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The device and push lists. It keeps one header row above the items (the place a refresh
 * pull would show in), so an item's position in click callbacks is its adapter index plus one.
 * The header cannot be clicked.
 */
public class PullToRefreshListView extends ListView {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addHeaderView(new TextView(context), null, false);
	}
}
