/*
 * Runs as one Robolectric test with native graphics so the tool's screen can actually be drawn
 * into a bitmap. A tool is matched either by its list label or by the simple name of the class at
 * the same index in main.tools, and the match decides which position is clicked. Printing walks
 * down from the content view, so the window's own decor views are left out.
 */
package com.belrivio.La.systemtoolbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of a start (see README): opens the launcher as the phone would and prints what
 * it shows; with -Dtool=NAME (a label or a class name) it taps that tool, prints the screen's
 * texts and saves target/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = Robolectric.buildActivity(main.class, launch).setup().get();
		print(screen);
		String tool = System.getProperty("tool");
		// Without the tool property only the launcher is printed and no image is written.
		if (tool == null)
			return;
		AdapterView list = screen.findViewById(R.id.fileListView1);
		// Every matching position is clicked; if nothing matches, no activity is started and there
		// is no intent for the lines below to read.
		for (int i = 0; i < list.getCount(); i++)
			if (tool.equals(list.getItemAtPosition(i).toString()) || tool.equals(((main) screen).tools[i].getSimpleName()))
				list.performItemClick(null, i, i);
		Intent tap = shadowOf(screen).getNextStartedActivity();
		screen = Robolectric.buildActivity(Class.forName(tap.getComponent().getClassName()).asSubclass(Activity.class), tap).setup().get();
		// Sleeping 1.5 s and then draining the main looper lets background work of the new screen
		// post its results before printing and drawing.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		print(screen);
		View root = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size and is written as a PNG at quality 100.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/" + tool + ".png"));
	}

	static void print(Activity screen) {
		System.out.println("== " + screen.getTitle());
		print(screen.getWindow().getDecorView().findViewById(android.R.id.content));
	}

	static void print(View view) {
		// Views that are invisible or gone are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
			System.out.println(((TextView) view).getText());
		// A TextView prints its text first; then a Spinner prints only its selected item, other
		// AdapterViews print each item indented by two spaces, and other ViewGroups recurse into
		// their children.
		if (view instanceof Spinner)
			System.out.println(((Spinner) view).getSelectedItem());
		else if (view instanceof AdapterView)
			for (int i = 0; i < ((AdapterView) view).getCount(); i++)
				System.out.println("  " + ((AdapterView) view).getItemAtPosition(i));
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
