package com.mm.android.direct.devicemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A check list over CommonItems, all unchecked at first. With multiSelect a tap toggles one item;
 * without it checking an item unchecks the others. showCheck draws the check mark of each row.
 */
public class CommonCheckAdapter extends BaseAdapter {
	private List<CommonItem> mItems;
	private boolean mMultiSelect;
	private boolean mShowCheck;
	private LayoutInflater mInflater;

	public CommonCheckAdapter(List<CommonItem> items, boolean multiSelect, boolean showCheck, Context context) {
		mItems = items;
		mMultiSelect = multiSelect;
		mShowCheck = showCheck;
		mInflater = LayoutInflater.from(context);
	}

	public void changeAllSelect(boolean selected) {
		for (CommonItem item : mItems) {
			item.setSelected(selected);
		}
		notifyDataSetChanged();
	}

	/**
	 * Toggles the item at position; positions outside the list are ignored.
	 */
	public void changeItemSelect(int position) {
		if (position < 0 || position >= mItems.size()) {
			return;
		}
		CommonItem item = mItems.get(position);
		boolean selected = !item.isSelected();
		if (!mMultiSelect) {
			changeAllSelect(false);
		}
		item.setSelected(selected);
		notifyDataSetChanged();
	}

	public boolean isAllSelected() {
		return getSeletedList().size() == mItems.size();
	}

	/**
	 * The positions of the checked items, in list order.
	 */
	public ArrayList<Integer> getSeletedList() {
		ArrayList<Integer> selected = new ArrayList<Integer>();
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).isSelected()) {
				selected.add(i);
			}
		}
		return selected;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mItems.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView row = (CheckedTextView) convertView;
		if (row == null) {
			row = (CheckedTextView) mInflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
			if (!mShowCheck) {
				row.setCheckMarkDrawable(null);
			}
		}
		CommonItem item = mItems.get(position);
		row.setText(item.getName());
		row.setChecked(item.isSelected());
		return row;
	}
}
