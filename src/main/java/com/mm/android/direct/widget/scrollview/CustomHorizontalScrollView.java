package com.mm.android.direct.widget.scrollview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that tells its listener how it scrolls: TOUCH_SCROLL while a finger
 * drags it, FLING while it runs on after the finger left, IDLE once it stands still. The end of a
 * fling is found by checking the scroll position on the given handler every 50 ms.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {
	private static final int CHECK_DELAY = 50;

	private Handler mHandler;
	private ScrollViewListener mListener;
	private int mLastScrollX = -1;

	private final Runnable mScrollCheck = new Runnable() {
		@Override
		public void run() {
			if (getScrollX() == mLastScrollX) {
				notifyState(ScrollType.IDLE);
				return;
			}
			mLastScrollX = getScrollX();
			notifyState(ScrollType.FLING);
			mHandler.postDelayed(this, CHECK_DELAY);
		}
	};

	public CustomHorizontalScrollView(Context context) {
		super(context);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setOnScrollStateChangedListener(ScrollViewListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (mHandler != null) {
				mHandler.removeCallbacks(mScrollCheck);
			}
			notifyState(ScrollType.TOUCH_SCROLL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mHandler != null) {
				mLastScrollX = -1;
				mHandler.post(mScrollCheck);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void notifyState(ScrollType type) {
		if (mListener != null) {
			mListener.onScrollChanged(type);
		}
	}

	public enum ScrollType {
		IDLE, TOUCH_SCROLL, FLING
	}

	public interface ScrollViewListener {
		void onScrollChanged(ScrollType scrollType);
	}
}
