/*
 * Checks the launcher list and the theme screen. Each listed name must equal the label of the
 * activity its tap starts, in a fixed order of seventeen tools. The theme screen sends the user
 * back to main without the donation flag; with it, picking a style saves its resource id and
 * relaunches main, and screens built afterwards resolve that style's colours.
 */
package com.belrivio.La.systemtoolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.TypedValue;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Test
	public void launcherListsEveryToolAndOpensTheOneTapped() throws Exception {
		Activity launcher = Robolectric.buildActivity(main.class).setup().get();
		ListView list = launcher.findViewById(R.id.fileListView1);
		ArrayList<String> names = new ArrayList<>();
		PackageManager pm = launcher.getPackageManager();
		for (int i = 0; i < list.getCount(); i++) {
			String name = list.getItemAtPosition(i).toString();
			names.add(name);
			// Each click's intent is taken at once with getNextStartedActivity, so every item is
			// paired with the activity its own tap started.
			list.performItemClick(null, i, i);
			Intent opened = shadowOf(launcher).getNextStartedActivity();
			// The label comes from the manifest entry of the started component, read through
			// PackageManager.
			assertEquals(name, pm.getActivityInfo(opened.getComponent(), 0).loadLabel(pm).toString());
		}
		assertEquals(Arrays.asList("CPU/GPU调节", "核心开关", "充电控制", "I/O调度", "网络调节", "熵池", "hosts",
				"日志", "网关延迟", "文件浏览", "分区管理", "ROM打包", "init.d", "定时任务", "提交代码", "主题", "账户"), names);
	}

	@Test
	public void themeNeedsFullVersionThenSavesTheStyleAndRelaunchesInIt() throws Exception {
		Activity screen = Robolectric.buildActivity(theme.class).setup().get();
		// Without the flag the theme screen starts main instead of staying open.
		assertEquals(main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		Phone.full();
		screen = Robolectric.buildActivity(theme.class).setup().get();
		assertNull(shadowOf(screen).getNextStartedActivity());
		screen.findViewById(R.id.themeRadioButton2).performClick();
		// Radio button 2 saves the Blue style's resource id under theme and then starts main
		// again.
		assertEquals(R.style.Blue, Phone.prefs().getInt("theme", 0));
		Intent relaunch = shadowOf(screen).getNextStartedActivity();
		// Both the relaunched launcher and an io screen that was not relaunched must resolve
		// colorPrimary to 0xFF1976D2.
		for (Activity themed : Arrays.asList(Robolectric.buildActivity(main.class, relaunch).setup().get(),
				Robolectric.buildActivity(io.class).setup().get())) {
			TypedValue primary = new TypedValue();
			themed.getTheme().resolveAttribute(android.R.attr.colorPrimary, primary, true);
			assertEquals(0xFF1976D2, primary.data);
		}
	}
}
