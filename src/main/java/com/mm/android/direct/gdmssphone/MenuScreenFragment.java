package com.mm.android.direct.gdmssphone;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;

/**
 * A plain screen of the side menu: the title bar with the screen's name and the button that opens
 * the side menu.
 */
public abstract class MenuScreenFragment extends BaseFragment {

	/**
	 * The string resource of the screen's name.
	 */
	protected abstract int getTitleRes();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_menu_screen, container, false);
		((TextView) view.findViewById(R.id.title_center)).setText(getTitleRes());
		view.findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtility.showLeftMainMenu(MenuScreenFragment.this);
			}
		});
		return view;
	}

	@Override
	public void handleMessage(Message msg) {
	}
}
