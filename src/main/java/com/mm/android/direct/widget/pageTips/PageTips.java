package com.mm.android.direct.widget.pageTips;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Which page of the play windows is shown: in portrait the text "current/total", in landscape a
 * row of marks, one per page, the current one in the selected look.
 */
public class PageTips extends LinearLayout {
	private static final int MARK_SIZE_DP = 6;
	private static final int MARK_MARGIN_DP = 3;

	private TextView mText;
	private LinearLayout mMarks;
	private int mTipNormalRes;
	private int mTipSelectedRes;

	public PageTips(Context context) {
		super(context);
		init(context);
	}

	public PageTips(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		mText = new TextView(context);
		mText.setGravity(Gravity.CENTER);
		int padding = dp(6);
		mText.setPadding(padding, 0, padding, 0);
		addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		mMarks = new LinearLayout(context);
		mMarks.setOrientation(HORIZONTAL);
		mMarks.setGravity(Gravity.CENTER_VERTICAL);
		addView(mMarks, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Background of the page text. */
	public void setTextBackground(int resId) {
		mText.setBackgroundResource(resId);
	}

	public void setTextColor(int color) {
		mText.setTextColor(color);
	}

	/** Text size in sp. */
	public void setTextSize(int size) {
		mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	/** Background of the whole tips bar. */
	public void setBackGroud(int resId) {
		setBackgroundResource(resId);
	}

	/** The looks of the page marks of the landscape form. */
	public void setTipsBgRes(int normalRes, int selectedRes) {
		mTipNormalRes = normalRes;
		mTipSelectedRes = selectedRes;
	}

	/**
	 * Shows page current (1-based) of total: as text in portrait, as marks in landscape once the
	 * marks' looks are set.
	 */
	public void setCurrentTip(int total, int current, boolean portrait) {
		mText.setText(current + "/" + total);
		mMarks.removeAllViews();
		if (portrait || mTipNormalRes == 0) {
			mText.setVisibility(View.VISIBLE);
			mMarks.setVisibility(View.GONE);
			return;
		}
		mText.setVisibility(View.GONE);
		mMarks.setVisibility(View.VISIBLE);
		for (int i = 1; i <= total; i++) {
			ImageView mark = new ImageView(getContext());
			mark.setBackgroundResource(i == current ? mTipSelectedRes : mTipNormalRes);
			LayoutParams params = new LayoutParams(dp(MARK_SIZE_DP), dp(MARK_SIZE_DP));
			params.setMargins(dp(MARK_MARGIN_DP), 0, dp(MARK_MARGIN_DP), 0);
			mMarks.addView(mark, params);
		}
	}
}
