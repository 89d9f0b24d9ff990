package xtom.frame.image.load;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

/**
 * Loads the pictures of XtomImageTasks: downloads (or reads) and decodes on a background thread,
 * then hands the bitmap to the task on the main thread. Decoded pictures are kept in a small
 * memory cache shared by all workers. Every task that isCurrent keeps is delivered, also when
 * several share one ImageView (MapSearchActivity snapshots one view per marker).
 */
public class XtomImageWorker {
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "XtomImageWorker");
			thread.setDaemon(true);
			return thread;
		}
	});
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return Math.max(1, value.getByteCount());
		}
	};

	private final Handler handler = new Handler(Looper.getMainLooper());

	/** One worker per screen; the cache and threads are shared, so the context is not kept. */
	public XtomImageWorker(Context context) {
	}

	public void loadImage(final XtomImageTask task) {
		final String key = task.getKey();
		Bitmap cached = cache.get(key);
		if (cached != null) {
			deliver(task, cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = decode(read(task), task.size);
				} catch (IOException e) {
					Log.w("XtomImageWorker", "cannot load " + key + ": " + e);
				}
				if (bitmap != null)
					cache.put(key, bitmap);
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						deliver(task, result);
					}
				});
			}
		});
	}

	/** Whether a task is still wanted once its picture is ready; all are, unless a list says not. */
	protected boolean isCurrent(XtomImageTask task) {
		return true;
	}

	private void deliver(XtomImageTask task, Bitmap bitmap) {
		if (!isCurrent(task))
			return;
		if (bitmap == null) {
			task.failed();
		} else {
			task.setBitmap(bitmap);
			task.success();
		}
	}

	private static byte[] read(XtomImageTask task) throws IOException {
		InputStream in;
		HttpURLConnection connection = null;
		if (task.url != null) {
			connection = (HttpURLConnection) task.url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode());
			in = connection.getInputStream();
		} else {
			in = new FileInputStream(task.path);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
			if (connection != null)
				connection.disconnect();
		}
	}

	/** Decodes the bytes, halving the picture while it stays at least the requested size. */
	private static Bitmap decode(byte[] data, XtomImageTask.Size size) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (size != null && size.getWidth() > 0 && size.getHeight() > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= size.getWidth()
					&& options.outHeight / (sample * 2) >= size.getHeight())
				sample *= 2;
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap == null)
			throw new IOException("not a picture");
		return bitmap;
	}
}
