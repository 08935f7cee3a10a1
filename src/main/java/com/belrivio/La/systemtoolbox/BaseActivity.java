package com.belrivio.La.systemtoolbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Base of the tool screens: the "main" preferences, the "lf" flag, the app's folders, the saved
 * theme and the shell calls.
 */
public class BaseActivity extends Activity {
	/**
	 * Static, so every screen shares it. It is reloaded from "lf" each time a screen attaches, so
	 * a change to "lf" reaches isfull only when the next screen starts.
	 */
	public static boolean isfull;
	public SharedPreferences sh;
	public SharedPreferences.Editor se;
	public String ppp, sdp;

	// Runs before onCreate, so a screen may read sh before calling super.onCreate (charge does).
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		sh = base.getSharedPreferences("main", MODE_PRIVATE);
		se = sh.edit();
		isfull = sh.getBoolean("lf", false);
		ppp = base.getFilesDir().getPath();
		sdp = Environment.getExternalStorageDirectory().getPath();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 0 means no theme was saved. setTheme has to run before super.onCreate and
		// setContentView, or the views keep the default theme.
		int theme = sh.getInt("theme", 0);
		if (theme != 0)
			setTheme(theme);
		super.onCreate(savedInstanceState);
	}

	public void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void quickdialog(String title, String message, String button) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(button, null).show();
	}

	/**
	 * Runs cmd in a root shell and returns all it printed, error output included.
	 */
	public String sh(String cmd) {
		return run("su", cmd);
	}

	/**
	 * Runs cmd in a root shell and waits for it to end.
	 */
	public void su(String cmd) {
		run("su", cmd);
	}

	/**
	 * Runs cmd in a root shell and returns the first line it printed, or null when it printed
	 * nothing.
	 */
	public String newsu(String cmd) {
		String out = run("su", cmd);
		// Empty output gives null. Otherwise this is the first line, without its newline.
		return out.isEmpty() ? null : out.split("\n")[0];
	}

	/**
	 * Runs cmd in a plain shell and waits for it to end.
	 */
	public void newshell(String cmd) {
		run("sh", cmd);
	}

	String run(String shell, String cmd) {
		StringBuilder out = new StringBuilder();
		try {
			// Error output is merged into the one stream read below, so errors come back in the
			// text and the reader never blocks on a full error pipe.
			Process p = new ProcessBuilder(shell).redirectErrorStream(true).start();
			OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
			BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
			// Closing the input ends the shell once cmd has run.
			o.write(cmd + "\n");
			o.close();
			String line;
			while ((line = b.readLine()) != null)
				out.append(line).append("\n");
			p.waitFor();
		} catch (Exception e) {}
		// If the shell can't start or is refused, this holds what was read so far, often "".
		return out.toString();
	}
}
