/*
 * Reuses HelpListActivity's parser and adapter to build the help topic list inside the side-menu
 * screen, and turns a tap on a topic into an intent for WebViewActivity. onCreate keeps the host
 * activity, and onCreateView then uses it as the context for parsing, for the adapter and for
 * starting the page, so it relies on the fragment lifecycle calling onCreate first.
 */
package com.mm.android.direct.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.utility.UIUtility;
import com.mm.logic.R;

import java.util.List;

/**
 * The help item of the side menu: HelpListActivity's topic list (its parse and adapter) inside the
 * main screen. The title button opens the side menu; a topic opens its page in WebViewActivity.
 */
public class HelpListFragment extends Fragment {
	private Activity mActivity;
	private List<HelpListActivity.HelpItem> mData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the parse, the adapter and the click handler below.
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listtree_fragment, container, false);
		((TextView) view.findViewById(R.id.title_center)).setText(R.string.fun_help);
		view.findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtility.showLeftMainMenu(HelpListFragment.this);
			}
		});

		// Held in a field because the click handler looks topics up by position, and the adapter
		// rows follow this list's order.
		mData = HelpListActivity.parseDemosXml(mActivity);
		ListView listView = (ListView) view.findViewById(R.id.list);
		listView.setAdapter(new HelpListActivity.MyAdapter(mActivity, R.layout.device_item, mData));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent();
				// Every topic is opened under the English help prefix plus its file name; the
				// title extra is a string id, which WebViewActivity applies only when it is
				// non-zero.
				intent.putExtra("URL", HelpListActivity.helpPathPrefixEN + mData.get(position).helpFileName);
				intent.putExtra("title_center", mData.get(position).titleID);
				intent.setClass(mActivity, WebViewActivity.class);
				startActivity(intent);
				// Called after startActivity, which is where overridePendingTransition takes
				// effect.
				mActivity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
			}
		});
		return view;
	}
}
