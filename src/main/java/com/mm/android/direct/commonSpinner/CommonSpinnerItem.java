package com.mm.android.direct.commonSpinner;

import java.io.Serializable;

/**
 * One choice of CommonSpinnerActivity: its title, the id returned when it is chosen, and whether
 * it is checked.
 */
public class CommonSpinnerItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title;
	public int id;
	public boolean isChecked;

	public CommonSpinnerItem(String title, int id) {
		this.title = title;
		this.id = id;
	}
}
