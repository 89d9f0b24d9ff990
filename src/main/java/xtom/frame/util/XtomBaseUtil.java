/*
 * Generates file names from a millisecond timestamp plus a counter shared across the process.
 */
package xtom.frame.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Small helpers shared by the screens.
 */
public class XtomBaseUtil {
	/**
	 * Atomic, so names taken on several threads at once still get distinct numbers; it starts
	 * again at 1 in each new process.
	 */
	private static final AtomicInteger counter = new AtomicInteger();

	/**
	 * A file name (without extension) made of the current time and a running number, so two names
	 * taken in the same millisecond still differ.
	 */
	public static String getFileName() {
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
		return time + "_" + counter.incrementAndGet();
	}
}
