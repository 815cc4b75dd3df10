package com.mm.android.direct.emap;

import com.mm.android.direct.gdmssphone.MenuScreenFragment;
import com.mm.android.direct.gdmssphone.R;

/**
 * The e-map screen of the side menu.
 */
public class EMapGridtFragment extends MenuScreenFragment {

	@Override
	protected int getTitleRes() {
		return R.string.fun_emap;
	}
}
