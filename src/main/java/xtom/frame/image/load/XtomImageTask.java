/*
 * Describes one image load and receives its result. The source is either a URL or a local path.
 * When size is set, it limits decoding and becomes part of the cache key. The worker stores the
 * decoded bitmap with setBitmap before it calls success, so success and any subclass can read the
 * picture through getBitmap.
 */
package xtom.frame.image.load;

import java.net.URL;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * One picture to show in an ImageView: a remote URL or a local file path, optionally decoded down
 * to a size. XtomImageWorker fetches it off the main thread, then on the main thread calls
 * setBitmap and success (or failed). Subclasses override setBitmap to transform the picture and
 * success to act once it is shown.
 */
public class XtomImageTask {
	protected ImageView imageView;
	protected URL url;
	protected String path;
	protected Object context;
	protected View fatherView;
	protected Size size;
	/**
	 * Set only when a picture is delivered; it stays null until a load succeeds.
	 */
	private Bitmap bitmap;

	public XtomImageTask(ImageView imageView, URL url, Object context) {
		this.imageView = imageView;
		this.url = url;
		this.context = context;
	}

	/** fatherView: the list that holds imageView, whose rows are recycled. */
	public XtomImageTask(ImageView imageView, URL url, Object context, View fatherView) {
		this(imageView, url, context);
		this.fatherView = fatherView;
	}

	/** size: the picture is decoded no larger than needed for this size. */
	public XtomImageTask(ImageView imageView, URL url, Object context, Size size) {
		this(imageView, url, context);
		this.size = size;
	}

	/** A local file instead of a URL. */
	public XtomImageTask(ImageView imageView, String path, Object context, Size size) {
		this.imageView = imageView;
		this.path = path;
		this.context = context;
		this.size = size;
	}

	/** The key of this picture in the worker's memory cache. */
	String getKey() {
		String source = url != null ? url.toString() : path;
		// The size is part of the key, so one source decoded at two sizes is cached twice: a
		// source at 100x100 gets a key ending in "@100x100".
		return size == null ? source : source + "@" + size.getWidth() + "x" + size.getHeight();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** Shows the bitmap in the image view. */
	public void success() {
		// Called by the worker right after setBitmap, so the bitmap here is the one just loaded.
		imageView.setImageBitmap(bitmap);
	}

	/** The picture could not be fetched or decoded: the view keeps what it shows. */
	public void failed() {
	}

	/** A width and height in pixels. */
	public static class Size {
		private int width;
		private int height;

		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}
}
