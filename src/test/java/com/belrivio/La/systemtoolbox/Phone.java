package com.belrivio.La.systemtoolbox;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helpers: the device stand-in (the tests run under stubs/device), the "main" preferences
 * and waiting for the screens' shell threads.
 */
class Phone {
	/** Lays the stand-in tree over this run's copy again. */
	static void reset() throws Exception {
		new ProcessBuilder("stubs/device", "--reset").inheritIO().start().waitFor();
	}

	/** A node of the device, e.g. /sys/class/power_supply/battery/allow_hvdcp3. */
	static String node(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path))).trim();
	}

	static void write(String path, String value) throws Exception {
		Files.write(Paths.get(path), (value + "\n").getBytes());
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("main", 0);
	}

	/** Sets the donation flag "lf". */
	static void full() {
		prefs().edit().putBoolean("lf", true).commit();
	}

	/** Runs the main looper until done holds, for at most 20 s. */
	static void until(BooleanSupplier done) throws Exception {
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
