package com.mm.android.direct.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar of three segments showing a password's strength: updateBar(n) fills the first n of them,
 * red for weak, orange for medium and green for strong.
 */
public class PwdStrengthBar extends View {
	private static final int SEGMENTS = 3;
	private static final int[] COLORS = { Color.RED, Color.rgb(255, 140, 0), Color.rgb(0, 160, 0) };
	private final Paint mPaint = new Paint();
	private int mStrength;

	public PwdStrengthBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void updateBar(int strength) {
		mStrength = Math.max(0, Math.min(SEGMENTS, strength));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float gap = getHeight() / 2f;
		float width = (getWidth() - gap * (SEGMENTS - 1)) / SEGMENTS;
		for (int i = 0; i < SEGMENTS; i++) {
			mPaint.setColor(i < mStrength ? COLORS[mStrength - 1] : Color.LTGRAY);
			float left = i * (width + gap);
			canvas.drawRect(left, 0, left + width, getHeight(), mPaint);
		}
	}
}
