package com.mm.android.direct.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class BitmapUtils {

	/**
	 * A background picture read at 1/sample of its size, to save memory. A drawable that is no
	 * picture (a shape) is drawn at 1/sample of its own size, or of the screen when it has none.
	 */
	public static Bitmap saclebackground(Context context, int resId, int sample) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		if (bitmap != null) {
			return bitmap;
		}
		Drawable drawable = context.getResources().getDrawable(resId);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : dm.widthPixels;
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : dm.heightPixels;
		width = Math.max(1, width / sample);
		height = Math.max(1, height / sample);
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}
}
