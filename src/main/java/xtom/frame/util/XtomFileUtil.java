/*
 * Finds the temp folder, preferring the external cache directory and falling back to the internal
 * cache when getExternalCacheDir returns null.
 */
package xtom.frame.util;

import java.io.File;

import android.content.Context;

/**
 * Where the app keeps its temporary files (camera shots, compressed pictures).
 */
public class XtomFileUtil {

	/** The temp folder's path, ending with a separator; the folder is created when missing. */
	public static String getTempFileDir(Context context) {
		File root = context.getExternalCacheDir();
		if (root == null)
			root = context.getCacheDir();
		File dir = new File(root, "temp");
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
