/*
 * Reads the items and the mode from the extras, shows the items' titles in a ListView whose choice
 * mode and row layout follow the mode, and pre-checks rows from each item's isChecked. The confirm
 * button and a single-mode tap both build the id list from mItems by position, which depends on
 * the adapter's titles being in the same order as mItems. Both paths end in returnIds.
 */
package com.mm.android.direct.commonSpinner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.logic.R;

import java.util.ArrayList;

/**
 * Picks one item ("isMutSelect" false: a tap returns it) or several (a tap checks, the title's
 * right button returns them) from the extra "items", under the extra "title". The result is
 * RESULT_OK with "item_selected_ids", the ids of the chosen items.
 */
public class CommonSpinnerActivity extends BaseActivity {
	private ArrayList<CommonSpinnerItem> mItems;
	private ListView mListView;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_spinner_layout);
		Bundle bundle = getIntent().getExtras();
		// The list must be present, since the title loop and the check loop both iterate it.
		mItems = (ArrayList<CommonSpinnerItem>) bundle.getSerializable("items");
		final boolean isMutSelect = bundle.getBoolean("isMutSelect", false);
		((TextView) findViewById(R.id.title_center)).setText(bundle.getString("title"));
		initBackButton();
		ImageView confirm = (ImageView) findViewById(R.id.title_right_image);
		// In single mode the button is hidden but keeps its listener; there, a row tap returns the
		// result instead.
		confirm.setVisibility(isMutSelect ? View.VISIBLE : View.INVISIBLE);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Integer> ids = new ArrayList<Integer>();
				for (int i = 0; i < mItems.size(); i++) {
					// Reads the ListView's own check state; CommonSpinnerItem.isChecked is only
					// the starting value.
					if (mListView.isItemChecked(i)) {
						ids.add(mItems.get(i).id);
					}
				}
				returnIds(ids);
			}
		});

		ArrayList<String> titles = new ArrayList<String>();
		for (CommonSpinnerItem item : mItems) {
			titles.add(item.title);
		}
		mListView = (ListView) findViewById(R.id.common_list);
		mListView.setChoiceMode(isMutSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
		mListView.setAdapter(new ArrayAdapter<String>(this, isMutSelect ? android.R.layout.simple_list_item_multiple_choice
				: android.R.layout.simple_list_item_single_choice, titles));
		// In single mode a ListView keeps only one checked row, so if items 1 and 3 both come in
		// checked, only row 3 is shown checked.
		for (int i = 0; i < mItems.size(); i++) {
			mListView.setItemChecked(i, mItems.get(i).isChecked);
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In multiple mode the ListView toggles the row's check itself and nothing is
				// returned until confirm.
				if (!isMutSelect) {
					ArrayList<Integer> ids = new ArrayList<Integer>();
					ids.add(mItems.get(position).id);
					returnIds(ids);
				}
			}
		});
	}

	private void returnIds(ArrayList<Integer> ids) {
		Intent data = new Intent();
		// In multiple mode the list may be empty when nothing is checked; it is still returned
		// with RESULT_OK.
		data.putIntegerArrayListExtra("item_selected_ids", ids);
		setResult(RESULT_OK, data);
		finish();
	}
}
