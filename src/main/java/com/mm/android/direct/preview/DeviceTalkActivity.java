/*
 * Lists every stored device as a single-choice row, checks the one whose id matches the incoming
 * "talkId" (-1 when absent, so no row is checked), and on a tap hands that row's device id back
 * and closes.
 */
package com.mm.android.direct.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.R;

import java.util.List;

/**
 * Picks the stored device to talk with; the one talking now ("talkId") is checked. A tap returns
 * RESULT_OK with the device id in "talkId"; back returns RESULT_CANCELED.
 */
public class DeviceTalkActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_talk_layout);
		((TextView) findViewById(R.id.title_center)).setText(R.string.device_talk_title);
		initBackButton();

		// Final so the click listener can read it; row positions are indices into this list, in
		// the adapter's order.
		final List<Device> devices = DeviceManager.instance().getAllDevice(0);
		int talkId = getIntent().getIntExtra("talkId", -1);
		ListView list = (ListView) findViewById(R.id.device_talk_list);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<Device>(this, android.R.layout.simple_list_item_single_choice, devices) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// simple_list_item_single_choice has a CheckedTextView as its root, so the cast
				// holds; its text is replaced with the device name because the default text would
				// be the Device's toString.
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setText(getItem(position).getDeviceName());
				return row;
			}
		});
		// Under CHOICE_MODE_SINGLE, checking a row unchecks the one before, so if two devices
		// shared the id only the last would stay checked.
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).getId() == talkId) {
				list.setItemChecked(i, true);
			}
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// position is used straight as an index into devices, which matches the adapter's
				// order.
				data.putExtra("talkId", devices.get(position).getId());
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
	}
}
