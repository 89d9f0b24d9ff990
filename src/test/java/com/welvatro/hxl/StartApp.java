/*
 * The order matters: TestBackend.start() must run before any activity loads BaseHttpInformation.
 * Robolectric starts no activity on its own, so MainActivity is built by hand from the intent the
 * finished launcher asked for.
 */
package com.welvatro.hxl;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatro.hxl.activity.LauncherActivity;
import com.welvatro.hxl.activity.MainActivity;

/**
 * The start of the program (left out of the default test run): starts the chat server and the
 * backend stand-in, launches the launcher activity under Robolectric, runs the looper until the
 * home screen has loaded its data from the backend and prints the texts it shows.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		File prosody = new File("stubs/prosody/start.sh");
		// The script runs to its end before the app starts. Without the file, no chat server is
		// started and the run goes on.
		if (prosody.isFile())
			new ProcessBuilder("bash", prosody.getPath()).inheritIO().start().waitFor();
		System.out.println("Backend stand-in at " + TestBackend.start());
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// The launcher finishes once it has started the next screen, and waiting for that makes
		// its started intent available on the shadow.
		TestBackend.waitFor(launcher::isFinishing);
		Intent it = shadowOf(launcher).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, it).setup().get();
		// The home page fragment is found under its class name as tag.
		View page = main.getSupportFragmentManager().findFragmentByTag(
				"com.welvatro.hxl.fragment.FirstPageFragment").getView();
		ListView list = (ListView) page.findViewById(R.id.listview);
		TestBackend.waitFor(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
		// Lets work posted after the list was filled run before the layout.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		View screen = main.getWindow().getDecorView();
		// Exact measure and layout give every view a size, as on a 1080 by 2400 screen. Without
		// them, views would have no bounds.
		screen.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(2400, MeasureSpec.EXACTLY));
		screen.layout(0, 0, 1080, 2400);
		System.out.println("== " + main.getClass().getSimpleName());
		print(screen);
	}

	/** The texts of the shown views, in the order they are drawn. */
	private static void print(View view) {
		// Skips invisible and gone views together with all their children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Buttons and edit texts are TextViews as well, so their texts are printed too.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		// Goes depth first in child order, which is the order the views are drawn.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
