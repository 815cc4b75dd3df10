/*
 * Builds the help topic list from the raw XML resource help_listitems and opens the chosen topic's
 * HTML page from the app assets in WebViewActivity. parseDemosXml walks the XML with SAX
 * listeners, keeps only items allowed by UIUtility.getFunctionItems, and returns HelpItem copies.
 * onCreate hands that list to MyAdapter, which shows each item's id and title, and the click
 * listener turns the item's file name into an asset URL. The title button and the back key both
 * finish with the same reverse slide animation.
 */
package com.mm.android.direct.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.logic.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HelpListActivity extends BaseActivity {
	private MyAdapter adapter;
	private List<HelpItem> mData;
	static final String helpPathPrefixEN = "file:///android_asset/help/html-en/";
	private String helpPathPrefixZH = "file:///android_asset/help/html-zh/";

	static List<HelpItem> parseDemosXml(final Context context) {
		final List<HelpItem> items = new ArrayList<HelpItem>();

		// One mutable item is filled by the child listeners while an item element is parsed, then
		// copied into the list when the element ends. Without the copy, the list would hold the
		// same object many times, all showing the last item. A child missing from an item leaves
		// the previous item's value in place.
		final HelpItem currentItem = new HelpItem();

		final String[] functionItems = UIUtility.getFunctionItems(context);
		RootElement root = new RootElement("items");
		Element item = root.getChild("item");

		item.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
                // With no function list, every item is kept. Otherwise ids "-1" and "-2" are
                // always kept and any other id only when it equals an entry, so for entries "3"
                // and "5" an item with id "4" is dropped.
                if(functionItems != null) {
                	boolean bFound = false;
                    if(currentItem.id.equals("-1") || currentItem.id.equals("-2") ) {
                        bFound = true;
                    } else {
                        for(int i=0; i<functionItems.length; ++i) {
                            if(functionItems[i].equals(currentItem.id)){
                                bFound = true;
                                break;
                            }
                        }
                    }
                    if(!bFound)
                        return;
                }
				items.add(currentItem.copyObj());
			}
		});

		item.getChild("title").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String titleName) {
						// getIdentifier is given no default type, so the text must name the type
						// too, as in "string/name"; when nothing matches, it returns 0.
						currentItem.titleID = context.getResources().getIdentifier(titleName, null,
								context.getPackageName());
					}
				});

		item.getChild("id").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String id) {
						currentItem.id = id;
					}
				});

		item.getChild("htmlFile").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String helpFileName) {
						currentItem.helpFileName = helpFileName;
					}
				});

		// The stream is closed after parsing even when parsing fails. Any error is rethrown
		// unchecked, so a malformed file makes onCreate fail.
		try (InputStream in = context.getResources().openRawResource(R.raw.help_listitems)) {
			Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return items;
	}

	@Override
	public void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		setContentView(R.layout.listtree_fragment);

		View rootView = UIUtility.getRootView(this);

		TextView titleView = (TextView) rootView.findViewById(R.id.title_center);
		titleView.setText(R.string.fun_help);

		ImageView leftView = (ImageView) rootView
				.findViewById(R.id.title_left_image);
		leftView.setBackgroundResource(R.drawable.title_back_btn_s);
		leftView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
			}
		});

		ListView listView = (ListView) rootView.findViewById(R.id.list);

		mData = parseDemosXml(this);
		adapter = new MyAdapter(this, R.layout.device_item, mData);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the clicked item from mData, the same list the adapter shows, so the
				// position maps straight onto it.
				int titleId = mData.get(position).titleID;
				String url = helpPathPrefixEN
						+ mData.get(position).helpFileName;

				startActivity(url, titleId, WebViewActivity.class);
			}
		});
	}

	/**
	 * Passes the page URL and the title resource id as the extras "URL" and "title_center", then
	 * starts the screen with request code 1 and a forward slide.
	 */
	private void startActivity(String url, int titleId, Class<?> cls) {
		Intent intent = new Intent();
		intent.putExtra("URL", url);
		intent.putExtra("title_center", titleId);
		intent.setClass(this, cls);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	/**
	 * Fills the device_item row layout for each HelpItem. Recycled rows are reused through a
	 * ViewHolder stored as the view tag, so findViewById runs only when a row is first inflated.
	 */
	static class MyAdapter extends ArrayAdapter<Object> {
		private List<HelpItem> mData;
		private LayoutInflater mInflater;
		private int mResouce;

		public MyAdapter(Context conext, int resource, List objects) {
			super(conext, resource, objects);
			mData = objects;
			mInflater = LayoutInflater.from(conext);
			mResouce = resource;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(mResouce, null);

				holder.deviceId = (TextView) convertView
						.findViewById(R.id.device_item_id);
				holder.deviceName = (TextView) convertView
						.findViewById(R.id.device_item_desc);
				holder.deviceImage = (ImageView) convertView
						.findViewById(R.id.device_icon);
				holder.deviceArrow = (ImageView) convertView
						.findViewById(R.id.device_arrow);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String id = mData.get(position).id;
			int titleId = mData.get(position).titleID;
			// Turns the title id found while parsing into text. The id and title go in the row,
			// the icon is hidden and the arrow is shown.
			String title = getContext().getString(titleId);

			holder.deviceId.setText(id);
			holder.deviceName.setText(title);
			holder.deviceImage.setVisibility(View.GONE);
			holder.deviceArrow.setVisibility(View.VISIBLE);
			return convertView;
		}

		class ViewHolder {
			TextView deviceId;
			TextView deviceName;
			ImageView deviceArrow;
			ImageView deviceImage;
		}
	}

	static class HelpItem {
		public String id;
		public String helpFileName;
		public int titleID;

		/**
		 * Copies the three fields into a new item so the list entries stay fixed while the parser
		 * keeps reusing the original.
		 */
		public HelpItem copyObj() {
			HelpItem copy = new HelpItem();
			copy.id = this.id;
			copy.titleID = this.titleID;
			copy.helpFileName = this.helpFileName;
			return copy;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Back does the same as the title button, finishing with the reverse slide, and reports
		// the key as handled.
		if( keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
