/*
 * Two bitmap routines. One masks a bitmap into a rounded shape on a new ARGB canvas. The other
 * decodes a file in two passes, subsamples it and scales it to fit the limits, then writes a JPEG
 * under a fresh name from XtomBaseUtil.
 */
package xtom.frame.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers: rounded corners, and shrinking a picture into a JPEG file for upload.
 */
public class XtomImageUtil {

	/**
	 * A copy of the bitmap with its corners rounded by roundPx pixels; a radius of half the side or
	 * more gives a circle (an oval for a non-square bitmap).
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, width, height);
		// The radius is capped at half the shorter side: 40 on a 60x100 bitmap becomes 30.
		float radius = Math.min(roundPx, Math.min(width, height) / 2f);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the bitmap's pixels only where the rounded shape was drawn, which cuts off
		// the corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Decodes the picture at path, scales it to fit within maxWidth x maxHeight (keeping its
	 * proportions, never enlarging), and writes it as a JPEG of the given quality (0-100) into
	 * saveDir. Returns the new file's path.
	 */
	public static String compressPictureWithSaveDir(String path, int maxWidth, int maxHeight,
			int quality, String saveDir, Context context) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			throw new IOException("not a picture: " + path);
		// Power-of-two subsample that keeps both sides at or above the limits. A 4000x3000 photo
		// for 800x800 gets 2 (2000x1500), since 4 would give 1000x750, below 800.
		int sample = 1;
		while (options.outWidth / (sample * 2) >= maxWidth
				&& options.outHeight / (sample * 2) >= maxHeight)
			sample *= 2;
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null)
			throw new IOException("not a picture: " + path);
		// Exact scale to fit both limits, capped at 1 so smaller pictures keep their size:
		// 2000x1500 into 800x800 gives 0.4 and writes 800x600.
		float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(),
				(float) maxHeight / bitmap.getHeight()));
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
			// The subsampled bitmap is freed at once, since only the scaled copy is written.
			bitmap.recycle();
			bitmap = scaled;
		}
		File dir = new File(saveDir);
		dir.mkdirs();
		File out = new File(dir, XtomBaseUtil.getFileName() + ".jpg");
		FileOutputStream stream = new FileOutputStream(out);
		try {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream))
				throw new IOException("cannot write " + out);
		} finally {
			stream.close();
			// The stream is closed and the bitmap recycled even when compress fails and throws.
			bitmap.recycle();
		}
		return out.getAbsolutePath();
	}
}
