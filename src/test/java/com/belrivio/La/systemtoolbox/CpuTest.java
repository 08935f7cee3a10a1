/*
 * Drives the CPU and core-switch screens against device nodes that Phone.reset restores before
 * each test. choose selects a spinner item and runs the main looper so the selection listener
 * writes its node before the next assertion. Boot tests save settings with the full version, reset
 * the nodes, send BOOT_COMPLETED and check that the saved values come back. Other tests cover
 * absent GPU nodes, denied root and the refusals without the full version.
 */
package com.belrivio.La.systemtoolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CpuTest {
	/**
	 * Frequency node folder of the first CPU.
	 */
	static final String CPU0 = "/sys/devices/system/cpu/cpu0/cpufreq/";

	@Before
	public void device() throws Exception {
		Phone.reset();
	}

	/**
	 * Every matching item is selected, so the last match wins; no match leaves the selection as it
	 * was.
	 */
	static void choose(Spinner spinner, String item) {
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).toString().equals(item))
				spinner.setSelection(i);
		// Runs queued main-thread work so the spinner's listener fires before the caller checks
		// nodes.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cpunAppliesFrequenciesGovernorAndTunable() throws Exception {
		Activity screen = Robolectric.buildActivity(cpun.class).setup().get();
		Spinner cpus = screen.findViewById(R.id.cpunSpinner1);
		// One entry per CPU on this setup.
		assertEquals(4, cpus.getCount());
		choose(screen.findViewById(R.id.cpunSpinner2), "1200000");
		choose(screen.findViewById(R.id.cpunSpinner3), "600000");
		// The second spinner sets the maximum, the third the minimum, both on cpu0.
		assertEquals("1200000", Phone.node(CPU0 + "scaling_max_freq"));
		assertEquals("600000", Phone.node(CPU0 + "scaling_min_freq"));

		choose(screen.findViewById(R.id.cpunSpinner4), "ondemand");
		assertEquals("ondemand", Phone.node(CPU0 + "scaling_governor"));
		Spinner tunables = screen.findViewById(R.id.cpunSpinner5);
		// Choosing a tunable loads its current value into the edit box.
		choose(tunables, "up_threshold");
		EditText value = screen.findViewById(R.id.cpunEditText1);
		assertEquals("95", value.getText().toString());
		value.setText("80");
		Phone.tap(screen, "应用参数");
		// A tunable is written under the folder named after the governor.
		assertEquals("80", Phone.node(CPU0 + "ondemand/up_threshold"));
		assertEquals("已应用", ShadowToast.getTextOfLatestToast());

		choose(screen.findViewById(R.id.cpunSpinner6), "401800000");
		choose(screen.findViewById(R.id.cpunSpinner8), "performance");
		// The GPU spinners write the devfreq nodes.
		assertEquals("401800000", Phone.node("/sys/class/kgsl/kgsl-3d0/devfreq/max_freq"));
		assertEquals("performance", Phone.node("/sys/class/kgsl/kgsl-3d0/devfreq/governor"));

		Phone.tap(screen, "核心开关");
		assertEquals(gtsh.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cpunBootSaveIsAppliedAgainAtBoot() throws Exception {
		Phone.full();
		Activity screen = Robolectric.buildActivity(cpun.class).setup().get();
		choose(screen.findViewById(R.id.cpunSpinner2), "1200000");
		choose(screen.findViewById(R.id.cpunSpinner4), "ondemand");
		choose(screen.findViewById(R.id.cpunSpinner5), "sampling_rate");
		((EditText) screen.findViewById(R.id.cpunEditText1)).setText("20000 1");
		Phone.tap(screen, "应用参数");
		// Switches to cpu1 before editing, so the boot save must hold settings for more than one
		// CPU.
		choose(screen.findViewById(R.id.cpunSpinner1), "cpu1");
		choose(screen.findViewById(R.id.cpunSpinner5), "target_loads");
		((EditText) screen.findViewById(R.id.cpunEditText1)).setText("85 1500000:95");
		Phone.tap(screen, "应用参数");
		screen.findViewById(R.id.cpunCheckBox1).performClick();
		// The save finishes in the background; the key for the last CPU marks it done.
		Phone.until(() -> Phone.prefs().contains("cpu3govss"));
		assertTrue(Phone.prefs().getBoolean("cpun_on_boot", false));

		Phone.reset();
		Phone.broadcast(Intent.ACTION_BOOT_COMPLETED);
		// The boot apply posts notification 1 when it has finished.
		Phone.until(() -> Phone.notice(1) != null);
		assertEquals("1200000", Phone.node(CPU0 + "scaling_max_freq"));
		assertEquals("ondemand", Phone.node(CPU0 + "scaling_governor"));
		assertEquals("20000 1", Phone.node(CPU0 + "ondemand/sampling_rate"));
		assertEquals("85 1500000:95", Phone.node("/sys/devices/system/cpu/cpu1/cpufreq/interactive/target_loads"));
		// cpu2 was never edited, so this is the value it held when the box was ticked.
		assertEquals("80 1200000:90", Phone.node("/sys/devices/system/cpu/cpu2/cpufreq/interactive/target_loads"));
	}

	@Test
	public void cpunCopesWithoutTheGpuNodesOrRoot() throws Exception {
		Phone.full();
		// Removes the GPU node folder before the screen reads it.
		new ProcessBuilder("rm", "-r", "/sys/class/kgsl").start().waitFor();
		cpun screen = Robolectric.buildActivity(cpun.class).setup().get();
		screen.findViewById(R.id.cpunCheckBox1).performClick();
		// Waits for both the saved keys and the progress dialog to close.
		Phone.until(() -> Phone.prefs().contains("cpu3govss") && !screen.progressDialog.isShowing());
		// Without GPU nodes, no GPU value is saved.
		assertFalse(Phone.prefs().contains("gpu_max"));

		Phone.write("/system/su.denied", "");
		Spinner cpus = Robolectric.buildActivity(cpun.class).setup().get().findViewById(R.id.cpunSpinner1);
		// With /system/su.denied present, the CPU list comes up empty.
		assertEquals(0, cpus.getCount());
	}

	@Test
	public void gtshSwitchesCoresDirectlyOrThroughTheThermalBitmask() throws Exception {
		Activity screen = Robolectric.buildActivity(gtsh.class).setup().get();
		Switch cpu1 = screen.findViewById(R.id.gtshSwitch2);
		Switch cpu2 = screen.findViewById(R.id.gtshSwitch4);
		assertEquals(View.VISIBLE, cpu1.getVisibility());
		assertTrue(cpu1.isChecked());
		// gtshSwitch16 stays hidden here.
		assertEquals(View.GONE, screen.findViewById(R.id.gtshSwitch16).getVisibility());

		cpu1.performClick();
		assertEquals("0", Phone.node("/sys/devices/system/cpu/cpu1/online"));
		// The direct path touches only the clicked core.
		assertEquals("1", Phone.node("/sys/devices/system/cpu/cpu2/online"));

		screen.findViewById(R.id.gtshCheckBox1).performClick();
		// The bitmask path hides the third box.
		assertEquals(View.GONE, screen.findViewById(R.id.gtshCheckBox3).getVisibility());
		cpu2.performClick();
		// With cpu1 (bit value 2) and now cpu2 (bit value 4) off, the mask is 2 + 4 = 6.
		assertEquals("6", Phone.node("/sys/module/msm_thermal/core_control/cpus_offlined"));
		assertEquals("1", Phone.node("/sys/module/msm_thermal/core_control/enabled"));

		screen.findViewById(R.id.gtshCheckBox1).performClick();
		screen.findViewById(R.id.gtshCheckBox3).performClick();
		screen = Robolectric.buildActivity(gtsh.class).setup().get();
		// The third box's choice is read back on a new screen.
		assertTrue(((CheckBox) screen.findViewById(R.id.gtshCheckBox3)).isChecked());
	}

	@Test
	public void gtshBootSaveKeepsTheScriptForTheChosenPath() throws Exception {
		Phone.full();
		Activity screen = Robolectric.buildActivity(gtsh.class).setup().get();
		screen.findViewById(R.id.gtshSwitch8).performClick();
		screen.findViewById(R.id.gtshCheckBox2).performClick();
		String direct = Phone.prefs().getString("shcmd", "");
		// The direct boot script echoes into each core's online node and never uses the mask node.
		assertTrue(direct, direct.contains("echo 0 > /sys/devices/system/cpu/cpu3/online"));
		assertFalse(direct.contains("cpus_offlined"));

		screen.findViewById(R.id.gtshCheckBox1).performClick();
		screen.findViewById(R.id.gtshCheckBox2).performClick();
		// Changing the path while the boot save is on drops the saved script.
		assertFalse(Phone.prefs().contains("shcmd"));
		screen.findViewById(R.id.gtshCheckBox2).performClick();
		// Ticking again saves the mask script: cpu3 alone off gives bit value 8.
		assertTrue(Phone.prefs().getString("shcmd", "").contains("echo 8 > $path"));
	}

	@Test
	public void bootBoxesRefuseWithoutTheFullVersion() throws Exception {
		Activity screen = Robolectric.buildActivity(cpun.class).setup().get();
		CheckBox box = screen.findViewById(R.id.cpunCheckBox1);
		box.performClick();
		// Without the full version the box unticks itself and the toast explains why.
		assertFalse(box.isChecked());
		assertFalse(Phone.prefs().getBoolean("cpun_on_boot", true));
		assertEquals("此功能需要捐赠版", ShadowToast.getTextOfLatestToast());

		screen = Robolectric.buildActivity(gtsh.class).setup().get();
		box = screen.findViewById(R.id.gtshCheckBox2);
		box.performClick();
		assertFalse(box.isChecked());
		// The core screen's boot box likewise saves no script.
		assertFalse(Phone.prefs().contains("shcmd"));
	}
}
