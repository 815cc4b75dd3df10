/*
 * Shows the nodes as a multiple-choice list whose rows are the nodes' titles in node order, with
 * each row checked as its node is. The right button copies each row's check state back into the
 * node at the same position and returns that same list. The extra "data" must be there, because
 * both the list and the button walk it.
 */
package com.mm.android.direct.push;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.logic.R;

import java.util.ArrayList;

/**
 * Checks and unchecks the push nodes of the extra "data" under the extra "title"; the title's
 * right button returns them, with their new check state, as RESULT_OK with "data".
 */
public class PushSelectActivity extends BaseActivity {
	private ArrayList<PushNode> mNodes;
	private ListView mListView;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_spinner_layout);
		mNodes = (ArrayList<PushNode>) getIntent().getSerializableExtra("data");
		((TextView) findViewById(R.id.title_center)).setText(getIntent().getStringExtra("title"));
		initBackButton();
		findViewById(R.id.title_right_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Row i was built from node i, so the check state of row i belongs to node i; the
				// rows and the nodes must stay in the same order.
				for (int i = 0; i < mNodes.size(); i++) {
					mNodes.get(i).setChecked(mListView.isItemChecked(i));
				}
				Intent data = new Intent();
				data.putExtra("data", mNodes);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		ArrayList<String> titles = new ArrayList<String>();
		for (PushNode node : mNodes) {
			titles.add(node.getTitle());
		}
		mListView = (ListView) findViewById(R.id.common_list);
		// Multiple choice mode must be on before the items are checked, or setItemChecked would
		// keep no more than one row checked.
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, titles));
		// Each row starts with its node's stored state, so the unchanged nodes come back as they
		// were.
		for (int i = 0; i < mNodes.size(); i++) {
			mListView.setItemChecked(i, mNodes.get(i).isChecked());
		}
	}
}
