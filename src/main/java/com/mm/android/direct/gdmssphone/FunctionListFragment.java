/*
 * Fills a plain list with the translated titles of the items in raw/menu_listitems, keeping only
 * the ids that UIUtility.getFunctionItems returns, or every item when it returns null. The adapter
 * is made in onCreateView, which then calls refresh; refresh does nothing before that or once the
 * fragment has no activity.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mm.android.direct.utility.UIUtility;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The list of the functions this edition offers: the titles of raw/menu_listitems whose ids
 * UIUtility.getFunctionItems lets through. refresh() reads them again.
 */
public class FunctionListFragment extends Fragment {
	private ArrayAdapter<String> mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		list.setAdapter(mAdapter);
		refresh();
		return list;
	}

	public void refresh() {
		Context context = getActivity();
		if (mAdapter == null || context == null) {
			return;
		}
		String[] ids = UIUtility.getFunctionItems(context.getApplicationContext());
		List<String> offered = ids == null ? null : Arrays.asList(ids);
		mAdapter.clear();
		InputStream in = context.getResources().openRawResource(R.raw.menu_listitems);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// id and title hold the last values read and are not reset per item, so each closing
			// item tag uses the id and title seen before it.
			String id = null;
			String title = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "id".equals(parser.getName())) {
					id = parser.nextText().trim();
				} else if (event == XmlPullParser.START_TAG && "title".equals(parser.getName())) {
					title = parser.nextText().trim();
				} else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
					if (offered == null || offered.contains(id)) {
						// With a null type, the title must be a full resource name, such as a
						// type/name pair in the app's package.
						int res = context.getResources().getIdentifier(title, null, context.getPackageName());
						mAdapter.add(context.getString(res));
					}
				}
			}
			in.close();
		} catch (Exception e) {
			// Any parse or I/O failure is rethrown unchecked, ending the call before the adapter
			// is notified.
			throw new RuntimeException(e);
		}
		mAdapter.notifyDataSetChanged();
	}
}
