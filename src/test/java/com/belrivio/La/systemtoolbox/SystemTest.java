/*
 * Exercises the hosts, logcat, ping, file, partition, ROM packaging and init.d screens against the
 * device tree that Phone.reset restores before each test. Each test builds a screen, acts through
 * views or labelled taps, waits with Phone.until where the screen works in the background, and
 * then checks device files, the main preferences, toasts or the packaged zip. Features gated by
 * the donation flag are checked twice, first without it and then on a fresh screen after
 * Phone.full.
 */
package com.belrivio.La.systemtoolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SystemTest {
	@Before
	public void device() throws Exception {
		Phone.reset();
	}

	@Test
	public void hostsInstallsTheBundledFileAndRestoresTheFirstBackup() throws Exception {
		// The hosts content from before the install is kept so restore can be shown to bring back
		// that exact text.
		String original = Phone.node("/system/etc/hosts");
		Activity screen = Robolectric.buildActivity(hosts.class).setup().get();
		Phone.tap(screen, "安装hosts");
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		String installed = Phone.node("/system/etc/hosts");
		assertTrue(installed.contains("127.0.0.1 ad.example.com"));

		// Restore is done from a new screen, so it cannot rely on anything held by the screen that
		// installed.
		screen = Robolectric.buildActivity(hosts.class).setup().get();
		Phone.tap(screen, "还原hosts");
		assertEquals(original, Phone.node("/system/etc/hosts"));
	}

	@Test
	public void logcatDumpsAndroidRuntimeOnlyOrAll() throws Exception {
		Activity screen = Robolectric.buildActivity(logcat.class).setup().get();
		TextView log = screen.findViewById(R.id.logcatTextView1);
		Phone.tap(screen, "获取日志");
		// The log is loaded in the background; with the filter box checked it holds two lines,
		// starting with the fatal exception.
		Phone.until(() -> log.getText().length() > 0);
		assertEquals(2, log.getText().toString().split("\n").length);
		assertTrue(log.getText().toString().startsWith("E/AndroidRuntime( 2034): FATAL EXCEPTION: main"));

		((CheckBox) screen.findViewById(R.id.logcatCheckBox1)).setChecked(false);
		// With the filter unchecked the same dump gives all five lines.
		Phone.tap(screen, "获取日志");
		Phone.until(() -> log.getText().toString().split("\n").length == 5);
	}

	@Test
	public void pingShowsEachReplyAndTheMaxAndMinTime() throws Exception {
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007F;
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		ActivityController<ping> shown = Robolectric.buildActivity(ping.class).setup();
		Activity screen = shown.get();
		TextView lines = screen.findViewById(R.id.pingTextView1);
		TextView stats = screen.findViewById(R.id.pingTextView2);
		Phone.until(() -> lines.getText().toString().contains("64 bytes from 127.0.0.1"));
		assertTrue(lines.getText().toString().startsWith("PING 127.0.0.1"));
		// The stats line must show a max and a min time in ms.
		assertTrue(stats.getText().toString().matches("最大：[0-9.]+ms   最小：[0-9.]+ms"));
		assertFalse(stats.getText().toString().contains("23333"));
		shown.destroy();
		// Destroying the screen must end its ping child; the wait checks that no descendant
		// process has a command ending in /ping.
		Phone.until(() -> ProcessHandle.current().descendants().noneMatch(child -> child.info().command().orElse("").endsWith("/ping")));
	}

	@Test
	public void fileBrowsesAsRootAndPicksAFile() throws Exception {
		Activity screen = Robolectric.buildActivity(file.class).setup().get();
		ListView list = screen.findViewById(R.id.fileListView1);
		ArrayList<String> names = KernelTest.items(list);
		// The listing starts at the root with the parent entry first; clicks then descend into
		// system and etc.
		assertEquals("..", names.get(0));
		list.performItemClick(null, names.indexOf("system"), 0);
		names = KernelTest.items(list);
		assertTrue(names.toString(), names.contains("build.prop"));
		list.performItemClick(null, names.indexOf("etc"), 0);
		names = KernelTest.items(list);
		list.performItemClick(null, names.indexOf("hosts"), 0);
		// Picking a file saves its absolute path under chosed_path and finishes the screen.
		assertEquals("/system/etc/hosts", Phone.prefs().getString("chosed_path", null));
		assertTrue(screen.isFinishing());
		ActivityController<file> left = Robolectric.buildActivity(file.class).setup();
		left.destroy();
		// A screen destroyed right after opening must let its process field's process end within 5
		// seconds.
		assertTrue(left.get().process.waitFor(5, TimeUnit.SECONDS));
	}

	@Test
	public void romPackageNeedsThePartitionToolThenZipsTheImages() throws Exception {
		Activity screen = Robolectric.buildActivity(rompackup.class).setup().get();
		// With no saved partition path the packaging screen finishes at once and shows a toast.
		assertTrue(screen.isFinishing());
		assertEquals("请至少打开一次分区管理工具", ShadowToast.getTextOfLatestToast());

		screen = Robolectric.buildActivity(partition.class).setup().get();
		// Opening the partition screen saves the by-name path and lists boot, recovery and system
		// in order.
		assertEquals("/dev/block/bootdevice/by-name", Phone.prefs().getString("path", null));
		assertEquals("[boot, recovery, system]", KernelTest.items((ListView) screen.findViewById(R.id.fileListView1)).toString());

		screen = Robolectric.buildActivity(rompackup.class).setup().get();
		screen.findViewById(R.id.rompackupCheckBox2).performClick();
		screen.findViewById(R.id.rompackupCheckBox1).performClick();
		((CheckBox) screen.findViewById(R.id.rompackupCheckBox5)).setChecked(true);
		Phone.tap(screen, "开始打包");
		// Packaging runs in the background, so the test waits for the success dialog's title.
		Phone.until(() -> "成功了".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertEquals("必要文件不存在 无法安装su!", ShadowToast.getTextOfLatestToast());
		File zip = new File(Environment.getExternalStorageDirectory(), "packaged_ROM.zip");
		try (ZipFile rom = new ZipFile(zip)) {
			// The zip must hold the boot and system images selected above with their contents, an
			// update-binary and a script that flashes boot.img to the saved path, but no
			// recovery.img and no SuperSU lines.
			assertEquals("boot image\n", new String(rom.getInputStream(rom.getEntry("boot.img")).readAllBytes()));
			assertEquals("system image\n", new String(rom.getInputStream(rom.getEntry("system.new.dat")).readAllBytes()));
			assertTrue(rom.getEntry("META-INF/com/google/android/update-binary") != null);
			assertTrue(rom.getEntry("recovery.img") == null);
			String script = new String(rom.getInputStream(rom.getEntry("META-INF/com/google/android/updater-script")).readAllBytes());
			assertTrue(script.contains("package_extract_file(\"boot.img\", \"/dev/block/bootdevice/by-name/boot\");"));
			assertTrue(script.startsWith("ui_print(\"made by LaSystemTools\");"));
			assertFalse(script.contains("SuperSU"));
		}
	}

	@Test
	public void romPackageCustomScriptLinesNeedTheFullVersion() throws Exception {
		// A saved path lets the packaging screen open without a visit to the partition tool.
		Phone.prefs().edit().putString("path", "/dev/block/bootdevice/by-name").commit();
		Activity screen = Robolectric.buildActivity(rompackup.class).setup().get();
		CheckBox custom = screen.findViewById(R.id.rompackupCheckBox4);
		// Without the flag the custom-lines box unchecks itself and its layout stays gone.
		custom.performClick();
		assertFalse(custom.isChecked());
		assertEquals(View.GONE, screen.findViewById(R.id.rompackupLinearLayout1).getVisibility());

		Phone.full();
		screen = Robolectric.buildActivity(rompackup.class).setup().get();
		screen.findViewById(R.id.rompackupCheckBox4).performClick();
		((TextView) screen.findViewById(R.id.rompackupEditText1)).setText("Hello");
		Phone.tap(screen, "写入");
		((TextView) screen.findViewById(R.id.rompackupEditText1)).setText("World");
		Phone.tap(screen, "写入");
		// Each write appends the edit text plus a newline; the packaged script then begins with
		// one ui_print line per written line, in the same order.
		assertEquals("Hello\nWorld\n", ((TextView) screen.findViewById(R.id.rompackupTextView1)).getText().toString());
		Phone.tap(screen, "开始打包");
		Phone.until(() -> "成功了".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		try (ZipFile rom = new ZipFile(new File(Environment.getExternalStorageDirectory(), "packaged_ROM.zip"))) {
			String script = new String(rom.getInputStream(rom.getEntry("META-INF/com/google/android/updater-script")).readAllBytes());
			assertTrue(script.startsWith("ui_print(\"Hello\");\nui_print(\"World\");\n"));
		}
	}

	@Test
	public void initListsTheScriptsAndItsBootSwitchNeedsTheFullVersion() throws Exception {
		Activity screen = Robolectric.buildActivity(init.class).setup().get();
		// The init.d list shows the script names from the device tree.
		assertEquals("[99tweak]", KernelTest.items((ListView) screen.findViewById(R.id.initListView1)).toString());
		Switch boot = screen.findViewById(R.id.initSwitch1);
		boot.performClick();
		// Without the flag the boot switch turns itself off and stores init_sm as false.
		assertFalse(boot.isChecked());
		assertFalse(Phone.prefs().getBoolean("init_sm", true));

		Phone.full();
		screen = Robolectric.buildActivity(init.class).setup().get();
		screen.findViewById(R.id.initSwitch1).performClick();
		assertTrue(Phone.prefs().getBoolean("init_sm", false));
	}
}
