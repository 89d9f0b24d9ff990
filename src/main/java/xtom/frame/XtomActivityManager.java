/*
 * Static registry of open activities shared by the whole app. Every method is synchronized on the
 * class, so callers on any thread work on one consistent list.
 */
package xtom.frame;

import java.util.ArrayList;

import android.app.Activity;

/**
 * Keeps the activities that are open, in the order they were created. The base activities add
 * themselves in onCreate and remove themselves in onDestroy.
 */
public class XtomActivityManager {
	private static final ArrayList<Activity> activities = new ArrayList<Activity>();

	public static synchronized void add(Activity activity) {
		// Adding the same activity twice keeps a single entry.
		if (!activities.contains(activity))
			activities.add(activity);
	}

	public static synchronized void remove(Activity activity) {
		activities.remove(activity);
	}

	/** The most recently opened activity of the given class, or null when none is open. */
	public static synchronized Activity getActivityByClass(Class<? extends Activity> cls) {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i);
			// The class must match exactly; an instance of a subclass of cls is not returned.
			if (activity.getClass().equals(cls))
				return activity;
		}
		return null;
	}

	/** Finishes every open activity, the newest first. */
	public static synchronized void finishAll() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i);
			if (!activity.isFinishing())
				activity.finish();
		}
		// The list is emptied here, so afterwards none of the finished activities can be looked
		// up.
		activities.clear();
	}
}
