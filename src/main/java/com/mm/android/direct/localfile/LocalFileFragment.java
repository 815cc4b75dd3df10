package com.mm.android.direct.localfile;

import com.mm.android.direct.gdmssphone.MenuScreenFragment;
import com.mm.android.direct.gdmssphone.R;

/**
 * The local files screen (pictures and recordings on this phone) of the side menu.
 */
public class LocalFileFragment extends MenuScreenFragment {

	@Override
	protected int getTitleRes() {
		return R.string.fun_local_file;
	}
}
