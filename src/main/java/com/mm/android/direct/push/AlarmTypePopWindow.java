/*
 * Fills a focusable popup list with the filters' display names, kept in the same order as items. A
 * tap passes the item at that row to the listener and closes the window. Every close, including a
 * tap outside, then calls the listener's onDismiss.
 */
package com.mm.android.direct.push;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * A drop-down list of alarm type filters. Picking one tells the listener and closes the window;
 * the listener is also told whenever the window closes.
 */
public class AlarmTypePopWindow extends PopupWindow {

	public interface AlarmTypeListPopListener {
		void onDismiss();

		void onClick(AlarmTypeItem item);
	}

	private AlarmTypeListPopListener mListener;

	public AlarmTypePopWindow(Context context, final ArrayList<AlarmTypeItem> items, int width, int height) {
		super(new ListView(context), width, height, true);
		// names stays parallel to items, so the clicked row's position indexes items directly.
		ArrayList<String> names = new ArrayList<String>();
		for (AlarmTypeItem item : items) {
			names.add(item.getShowType());
		}
		ListView listView = (ListView) getContentView();
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					mListener.onClick(items.get(position));
				}
				// Dismissing here also triggers the dismiss listener below, so a pick reports
				// onClick first and then onDismiss.
				dismiss();
			}
		});
		// A background must be set for outside touches to close the popup on older Android
		// versions.
		setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		setOutsideTouchable(true);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mListener != null) {
					mListener.onDismiss();
				}
			}
		});
	}

	/**
	 * The listener may be null or set late, because both calls check it when they fire.
	 */
	public void setAlarmTypeListPopListener(AlarmTypeListPopListener listener) {
		mListener = listener;
	}
}
