/*
 * Rounds the corners by clipping the canvas to a rounded rectangle around the normal ImageView
 * drawing, recomputed on every draw from the current size.
 */
package com.welvatro.hm_FrameWork.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose corners are rounded by a radius in pixels; a radius of half the side or more
 * gives a circle (avatars).
 */
public class RoundedImageView extends ImageView {
	/**
	 * Reused on every draw, so onDraw allocates nothing.
	 */
	private final Path clip = new Path();
	private final RectF bounds = new RectF();
	private float cornerRadius;

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCornerRadius(int radius) {
		cornerRadius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A radius of 0 or less draws as a plain ImageView.
		if (cornerRadius <= 0) {
			super.onDraw(canvas);
			return;
		}
		// Clamped to half the shorter side: a 100 x 60 view with radius 50 uses 30, which gives
		// fully round ends.
		float radius = Math.min(cornerRadius, Math.min(getWidth(), getHeight()) / 2f);
		bounds.set(0, 0, getWidth(), getHeight());
		clip.reset();
		clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		// save and restore limit the clip to this drawing only.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
