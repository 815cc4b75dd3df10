package com.mm.android.direct.playback;

import com.mm.android.direct.gdmssphone.MenuScreenFragment;
import com.mm.android.direct.gdmssphone.R;

/**
 * The playback screen of the side menu.
 */
public class PlayBackTabFragment extends MenuScreenFragment {

	@Override
	protected int getTitleRes() {
		return R.string.fun_playback;
	}
}
