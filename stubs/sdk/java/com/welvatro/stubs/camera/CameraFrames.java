// Stand-in for the device camera's preview (this host has no camera). Its frames are the image file
// (PNG or JPEG) named by the system property hxl.camera.frame, read again for each frame and handed
// over as a camera's preview hands over its first (luminance) plane: one byte of brightness a pixel,
// row by row. Without that setting there is no camera and open() gives null.
package com.welvatro.stubs.camera;

import android.os.Handler;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class CameraFrames {
	/** Time between two frames, in milliseconds. */
	private static final long FRAME_TIME = 200;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File file;
	private volatile boolean released;

	public interface FrameCallback {
		void onFrame(byte[] luminance, int width, int height);
	}

	private CameraFrames(File file) {
		this.file = file;
	}

	public static CameraFrames open() {
		String path = System.getProperty("hxl.camera.frame");
		return path == null ? null : new CameraFrames(new File(path));
	}

	/** Takes the next frame on a background thread and delivers it on the main thread. */
	public void requestFrame(final FrameCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(FRAME_TIME);
					BufferedImage image = file.isFile() ? ImageIO.read(file) : null;
					if (image == null) {
						// no picture in front of the camera yet: try the next frame
						if (!released)
							requestFrame(callback);
						return;
					}
					final int width = image.getWidth(), height = image.getHeight();
					final byte[] luminance = new byte[width * height];
					for (int y = 0; y < height; y++)
						for (int x = 0; x < width; x++) {
							int rgb = image.getRGB(x, y);
							// Brightness is worked out from RGB with the BT.601 weights in
							// thousandths (pure red 255 gives 255 * 299 / 1000 = 76), whereas a
							// camera's sensor hands over its luminance plane directly.
							luminance[y * width + x] = (byte) ((((rgb >> 16) & 0xff) * 299
									+ ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000);
						}
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (!released)
								callback.onFrame(luminance, width, height);
						}
					});
				} catch (Exception e) {
					// an unreadable file gives no frame
				}
			}
		}).start();
	}

	public void release() {
		released = true;
	}
}
