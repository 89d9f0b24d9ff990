/*
 * Draws the rounded shape on a blank ARGB bitmap first. It then draws the source over it with
 * SRC_IN, so only pixels inside the shape keep the image, stretched to width x height.
 */
package com.welvatro.hxl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers for the image tasks.
 */
public class ImageUtil {

	/**
	 * The bitmap drawn into width x height with rounded corners; a radius past half the shorter
	 * side gives a circle or a capsule.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int width, int height, float radius) {
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF rect = new RectF(0, 0, width, height);
		// Width 100, height 60 and radius 50 give r = 30, a capsule. A square with r at half its
		// side gives a circle.
		float r = Math.min(radius, Math.min(width, height) / 2f);
		canvas.drawRoundRect(rect, r, r, paint);
		// SRC_IN keeps source pixels only where the shape was already drawn, which is why the
		// shape must come first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
				new Rect(0, 0, width, height), paint);
		return output;
	}
}
