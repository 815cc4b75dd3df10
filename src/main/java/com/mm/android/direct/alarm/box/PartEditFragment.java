package com.mm.android.direct.alarm.box;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.logic.R;

/**
 * The part's own page in PartDetailActivity, reached by the preview's back button: its back
 * button closes the part's screen, its preview button opens the part's live preview again.
 */
public class PartEditFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.part_edit_layout, container, false);
		((TextView) view.findViewById(R.id.title_center)).setText(R.string.part_edit_title);
		View back = view.findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		view.findViewById(R.id.part_edit_preview).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((PartDetailActivity) getActivity()).openPreview(1);
			}
		});
		return view;
	}
}
