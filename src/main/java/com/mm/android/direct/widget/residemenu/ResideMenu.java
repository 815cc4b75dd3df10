package com.mm.android.direct.widget.residemenu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The side menu of the main screen. attachToActivity takes the activity's content into this
 * layout; opening the menu shrinks the content towards the right (by the scale value) and shows
 * the menu view over the left part, with a cover over the rest of the content: touching the cover
 * closes the menu.
 */
public class ResideMenu extends FrameLayout {
	/** Part of the width the menu takes. */
	private static final float MENU_WIDTH = 0.75f;
	/** Turn of the content around its vertical axis when 3D is used. */
	private static final float ROTATION_3D = -10f;
	private static final int SHADOW_COLOR = 0x66000000;

	public interface OnMenuListener {
		void openMenu();

		void closeMenu();
	}

	private View mViewActivity;
	private View mCover;
	private FrameLayout mMenuHolder;
	private OnMenuListener mMenuListener;
	private boolean mIsOpened = false;
	private boolean mUse3D = false;
	private float mScaleValue = 0.5f;

	public ResideMenu(Context context, View leftMenu) {
		super(context);
		mCover = new View(context);
		mCover.setBackgroundColor(SHADOW_COLOR);
		mCover.setVisibility(View.GONE);
		mCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});
		mMenuHolder = new FrameLayout(context);
		mMenuHolder.setVisibility(View.GONE);
		mMenuHolder.setClickable(true);
		mMenuHolder.addView(leftMenu, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * Moves the activity's content into the menu layout and puts the layout in its place.
	 */
	public void attachToActivity(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		mViewActivity = content.getChildAt(0);
		content.removeView(mViewActivity);
		addView(mViewActivity, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(mCover, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(mMenuHolder, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		content.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * The colour (or drawable) resource behind the shrunk content.
	 */
	public void setBackground(int resId) {
		setBackgroundResource(resId);
	}

	public void setUse3D(boolean use3D) {
		mUse3D = use3D;
		placeContent();
	}

	/**
	 * The size of the content, from 0 to 1, while the menu is open.
	 */
	public void setScaleValue(float scaleValue) {
		mScaleValue = scaleValue;
		placeContent();
	}

	/**
	 * Whether the content is darkened while the menu is open.
	 */
	public void setShadowVisible(boolean visible) {
		mCover.setBackgroundColor(visible ? SHADOW_COLOR : 0);
	}

	public void setMenuListener(OnMenuListener listener) {
		mMenuListener = listener;
	}

	public boolean isOpened() {
		return mIsOpened;
	}

	public void openMenu() {
		if (mIsOpened) {
			return;
		}
		mIsOpened = true;
		// attached anew on each opening, so that its lists count their items again (the main
		// screen invalidates its menu adapter on every choice)
		removeView(mMenuHolder);
		addView(mMenuHolder, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mMenuHolder.setVisibility(View.VISIBLE);
		mCover.setVisibility(View.VISIBLE);
		placeContent();
		if (mMenuListener != null) {
			mMenuListener.openMenu();
		}
	}

	public void closeMenu() {
		if (!mIsOpened) {
			return;
		}
		mIsOpened = false;
		mMenuHolder.setVisibility(View.GONE);
		mCover.setVisibility(View.GONE);
		placeContent();
		if (mMenuListener != null) {
			mMenuListener.closeMenu();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup.LayoutParams lp = mMenuHolder.getLayoutParams();
		if (lp != null) {
			lp.width = (int) (MeasureSpec.getSize(widthMeasureSpec) * MENU_WIDTH);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		placeContent();
	}

	/**
	 * Shrinks the content towards its right edge while the menu is open; full size when closed.
	 */
	private void placeContent() {
		if (mViewActivity == null) {
			return;
		}
		float scale = mIsOpened ? mScaleValue : 1.0f;
		mViewActivity.setPivotX(getWidth());
		mViewActivity.setPivotY(getHeight() / 2f);
		mViewActivity.setScaleX(scale);
		mViewActivity.setScaleY(scale);
		mViewActivity.setRotationY(mIsOpened && mUse3D ? ROTATION_3D : 0f);
	}
}
