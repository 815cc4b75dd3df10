/*
 * Builds a settings row in code: a fixed-size icon followed by a title that fills the rest of the
 * width, centred vertically. The minimum height, padding, icon size and margin are given in dp and
 * converted to pixels for the screen. The setters change the background, the title text and
 * whether the icon shows.
 */
package com.mm.android.direct.widget.tableItem;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of a settings table: an icon and a title on a background that tells the row's place in
 * the table (first, middle, last).
 */
public class TableItem extends LinearLayout {
	private static final int ROW_HEIGHT_DP = 48;
	private static final int PADDING_DP = 12;
	private static final int ICON_DP = 24;
	private static final int TITLE_COLOR = 0xFF202020;

	private ImageView mIcon;
	private TextView mTitle;

	public TableItem(Context context) {
		this(context, null);
	}

	public TableItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight(dp(ROW_HEIGHT_DP));
		setPadding(dp(PADDING_DP), 0, dp(PADDING_DP), 0);
		setClickable(true);

		mIcon = new ImageView(context);
		LayoutParams iconParams = new LayoutParams(dp(ICON_DP), dp(ICON_DP));
		iconParams.rightMargin = dp(PADDING_DP);
		addView(mIcon, iconParams);

		mTitle = new TextView(context);
		mTitle.setTextColor(TITLE_COLOR);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Width 0 with weight 1 makes the title take all the width that the icon, its margin and
		// the padding leave.
		addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setContentBackgroundRes(int resId) {
		setBackgroundResource(resId);
	}

	public void setTitleText(int resId) {
		mTitle.setText(resId);
	}

	/**
	 * With GONE the icon and its right margin leave the layout, so the title starts at the
	 * padding; INVISIBLE keeps the space.
	 */
	public void setIconVisibility(int visibility) {
		mIcon.setVisibility(visibility);
	}

	/**
	 * Truncates toward zero, so 48 dp at density 2.0 gives 96 px.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
