/*
 * Builds a flat list of the stored devices, each followed by its channels, and lets the user pick
 * channels to play. onCreate reads the mode and the open channels from the intent, fills mRows,
 * then wires the click listener and the confirm button, while ChannelAdapter draws rows from the
 * same mRows. The mode flag and the open-channel ids are shared by the listener, the confirm
 * button and the adapter, so both are set before the adapter is attached.
 */
package com.mm.android.direct.gdmssphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks channels of the stored devices for the live preview. "type" "singleopen": a tap on a
 * channel returns RESULT_OK with its id in "channelId"; "multiopen": the checked channels (at
 * most 16) return with result 1 and their ids in "gIds". The channels in "openChannels" play
 * already: "singleopen" cannot pick them, "multiopen" starts with them checked (the preview shows
 * the checked channels in place of the open ones). Back returns 0.
 */
public class DeviceListActivity extends BaseActivity {
	/** Result of "multiopen". */
	public static final int RESULT_MULTI = 1;
	/**
	 * Upper bound on checked channels in multi mode; the click listener undoes any check that
	 * pushes the count above it.
	 */
	private static final int MAX_CHANNELS = 16;

	/**
	 * True only for the multi-pick type; chosen once in onCreate and read by the adapter for
	 * layouts, enabling and labels.
	 */
	private boolean mMulti;
	/**
	 * Never null after onCreate: a missing extra becomes an empty list, so the contains() calls
	 * need no null check.
	 */
	private List<Integer> mOpenChannels;
	/** The rows: a Device heads the channels (Channel) that follow it. */
	private List<Object> mRows = new ArrayList<Object>();
	private ListView mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list_layout);
		// Any type other than the multi-pick one, including a missing extra, gives single mode.
		mMulti = AppDefine.OPEN_MULTI_CHANNELS.equals(getIntent().getStringExtra(AppDefine.IntentKey.TYPE));
		mOpenChannels = getIntent().getIntegerArrayListExtra("openChannels");
		if (mOpenChannels == null) {
			mOpenChannels = new ArrayList<Integer>();
		}
		// Rows follow the returned device order, so for devices A and B the list is A, A's
		// channels, B, B's channels, and a position in mRows equals a list position.
		for (Device device : DeviceManager.instance().getAllDevice(0)) {
			mRows.add(device);
			mRows.addAll(ChannelManager.instance().getChannelsByDid(device.getId()));
		}

		((TextView) findViewById(R.id.title_center))
				.setText(mMulti ? R.string.device_list_multi_title : R.string.device_list_single_title);
		initBackButton();

		mList = (ListView) findViewById(R.id.device_list_view);
		mList.setChoiceMode(mMulti ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
		mList.setAdapter(new ChannelAdapter());
		// Pre-checks the open channels: with rows [device, channel 7, channel 8] and openChannels
		// [8], only position 2 is checked. Device rows are set unchecked, so the confirm loop only
		// meets Channel rows. In single mode the loop does nothing.
		for (int i = 0; mMulti && i < mRows.size(); i++) {
			mList.setItemChecked(i, mRows.get(i) instanceof Channel && mOpenChannels.contains(((Channel) mRows.get(i)).getId()));
		}
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mMulti) {
					// ListView has already toggled the tapped row when this runs, so the count
					// includes it: with 16 checked, a 17th makes 17 and is unchecked again.
					if (mList.getCheckedItemCount() > MAX_CHANNELS) {
						mList.setItemChecked(position, false);
						showToast(R.string.device_list_too_many);
					}
					return;
				}
				// Reached only in single mode and only for enabled rows, so the row is a Channel
				// that is not already open.
				Intent data = new Intent();
				data.putExtra("channelId", ((Channel) mRows.get(position)).getId());
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});

		View confirm = findViewById(R.id.device_list_confirm);
		confirm.setVisibility(mMulti ? View.VISIBLE : View.GONE);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Integer> ids = new ArrayList<Integer>();
				for (int i = 0; i < mRows.size(); i++) {
					if (mList.isItemChecked(i)) {
						ids.add(((Channel) mRows.get(i)).getId());
					}
				}
				// An empty pick keeps the screen open instead of returning an empty list.
				if (ids.isEmpty()) {
					showToast(R.string.device_list_none_selected);
					return;
				}
				Intent data = new Intent();
				data.putIntegerArrayListExtra("gIds", ids);
				setResult(RESULT_MULTI, data);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back gives the caller RESULT_CANCELED with no data, distinct from RESULT_OK and
		// RESULT_MULTI.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	private class ChannelAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mRows.size();
		}

		@Override
		public Object getItem(int position) {
			return mRows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep the recycler from handing a device header to a channel row or
			// the reverse.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return mRows.get(position) instanceof Device ? 0 : 1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Makes ListView ask isEnabled for each row, which blocks taps and check toggles on
			// device headers.
			return false;
		}

		/** Device rows cannot be picked, nor the channels that play already in "singleopen". */
		@Override
		public boolean isEnabled(int position) {
			Object row = mRows.get(position);
			return row instanceof Channel && (mMulti || !mOpenChannels.contains(((Channel) row).getId()));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object row = mRows.get(position);
			if (row instanceof Device) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.device_list_group_item, parent, false);
				}
				((TextView) convertView).setText(((Device) row).getDeviceName());
				return convertView;
			}
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(mMulti ? android.R.layout.simple_list_item_multiple_choice
						: android.R.layout.simple_list_item_1, parent, false);
			}
			Channel channel = (Channel) row;
			TextView text = (TextView) convertView;
			// An open channel gets the open label; it is greyed out in single mode and stays
			// usable in multi mode, where unchecking it drops it from the preview.
			if (mOpenChannels.contains(channel.getId())) {
				text.setText(getString(R.string.device_list_open_channel, channel.getName()));
				text.setEnabled(mMulti);
			} else {
				text.setText(channel.getName());
				text.setEnabled(true);
			}
			// Only the multi-choice layout is a CheckedTextView; setting it from the list's state
			// keeps a recycled row's check mark right.
			if (text instanceof CheckedTextView) {
				((CheckedTextView) text).setChecked(mList.isItemChecked(position));
			}
			return convertView;
		}
	}
}
