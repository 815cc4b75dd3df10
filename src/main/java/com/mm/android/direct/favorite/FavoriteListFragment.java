package com.mm.android.direct.favorite;

import com.mm.android.direct.gdmssphone.MenuScreenFragment;
import com.mm.android.direct.gdmssphone.R;

/**
 * The favourites screen of the side menu.
 */
public class FavoriteListFragment extends MenuScreenFragment {

	@Override
	protected int getTitleRes() {
		return R.string.fun_favorite;
	}
}
