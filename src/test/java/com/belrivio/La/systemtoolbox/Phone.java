package com.belrivio.La.systemtoolbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test helpers: the device stand-in (the tests run under stubs/device), the "main" preferences
 * and waiting for the screens' shell threads.
 */
class Phone {
	/**
	 * Services that are still running, keyed by class name. This map is static, so reset() clears
	 * it between tests.
	 */
	static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	/** Lays the stand-in tree over this run's copy again and forgets the running services. */
	static void reset() throws Exception {
		// waitFor makes sure the tree is in place before the test touches any node.
		new ProcessBuilder("stubs/device", "--reset").inheritIO().start().waitFor();
		services.clear();
	}

	/**
	 * Delivers what the app asked to start to its services, as the phone would: a running service
	 * gets the start command again, and one that stopped itself is destroyed.
	 */
	static void runStartedServices() throws Exception {
		Intent intent;
		// Drains the queue, including services started by other services during this loop.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				services.put(name, service);
			}
			service.withIntent(intent).startCommand(0, 1);
			// A service that stopped itself is dropped, so its next start builds a fresh instance.
			if (shadowOf(service.get()).isStoppedBySelf()) {
				service.destroy();
				services.remove(name);
			}
		}
	}

	/** Sends a broadcast and runs the services its receivers start. */
	static void broadcast(String action) throws Exception {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
		// Idling first lets the receivers run and queue their service starts before these are
		// drained.
		shadowOf(Looper.getMainLooper()).idle();
		runStartedServices();
	}

	/** The text of the notification with that id, or null. */
	static String notice(int id) {
		Notification notification = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
		// Title and text are joined with one space; tests compare notices against that form.
		return notification == null ? null
				: shadowOf(notification).getContentTitle() + " " + shadowOf(notification).getContentText();
	}

	/** A node of the device, e.g. /sys/class/power_supply/battery/allow_hvdcp3. */
	static String node(String path) throws Exception {
		// Trimmed so that the trailing newline from write() or from a shell echo does not matter.
		return new String(Files.readAllBytes(Paths.get(path))).trim();
	}

	static void write(String path, String value) throws Exception {
		Files.write(Paths.get(path), (value + "\n").getBytes());
	}

	static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE. "main" must be the same file the app uses.
		return RuntimeEnvironment.getApplication().getSharedPreferences("main", 0);
	}

	/** Sets the donation flag "lf". */
	static void full() {
		prefs().edit().putBoolean("lf", true).commit();
	}

	/** Taps the view that shows text, as a user would. */
	static void tap(Activity screen, String text) {
		ArrayList<View> found = new ArrayList<>();
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Only the first matching view is tapped. No match fails at once instead of silently doing
		// nothing.
		if (found.isEmpty())
			throw new AssertionError("no " + text);
		found.get(0).performClick();
		// Runs whatever the click posted to the main thread before the caller checks results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a button of the dialog shown last and returns the dialog. */
	static AlertDialog press(int which) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/** How many threads of that class are running, e.g. a screen's poller. */
	static long threads(Class<? extends Thread> type) {
		// Counts across the whole JVM, so threads left by earlier tests are included.
		return Thread.getAllStackTraces().keySet().stream().filter(type::isInstance).count();
	}

	/** Runs the main looper until done holds, for at most 20 s. */
	static void until(BooleanSupplier done) throws Exception {
		// The main looper is idled each round because background threads post their results to it.
		// Polls every 20 ms and gives up after 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}
}
