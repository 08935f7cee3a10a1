/*
 * Tests the scheduled-task screen, the services that run tasks when their alarms fire, and what a
 * boot broadcast reapplies. Tasks are added through the add dialog, their alarms are taken from
 * Robolectric's AlarmManager shadow and fired by hand, and Phone.runStartedServices delivers the
 * start requests so services run as they would on a phone. Results are read from notifications by
 * id, from device nodes and from the main preferences. Boot tests seed the preferences and then
 * broadcast ACTION_BOOT_COMPLETED.
 */
package com.belrivio.La.systemtoolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {
	/**
	 * Task name with a comma, quotes, brackets and a backslash-n; it must come back unchanged in
	 * the list and in the notices.
	 */
	static final String NAME = "odd, \"name\" [1] \\n";

	@Before
	public void device() throws Exception {
		Phone.reset();
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Fills the add dialog: type, unit and command are spinner positions, time is the count and
	 * own is the custom command.
	 */
	static void add(Activity screen, int type, String time, int unit, int command, String own) {
		Phone.tap(screen, "加入任务");
		Dialog dialog = ShadowAlertDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.timetododialogEditText2)).setText(NAME);
		((TextView) dialog.findViewById(R.id.timetododialogEditText1)).setText(time);
		((Spinner) dialog.findViewById(R.id.timetododialogSpinner1)).setSelection(type);
		((Spinner) dialog.findViewById(R.id.timetododialogSpinner2)).setSelection(unit);
		((Spinner) dialog.findViewById(R.id.timetododialogSpinner3)).setSelection(command);
		((TextView) dialog.findViewById(R.id.timetododialogEditText3)).setText(own);
		// Runs the spinners' selection listeners before the positive button reads the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		Phone.press(DialogInterface.BUTTON_POSITIVE);
	}

	/** Lets todoservice register for the task, fires its alarm and waits for the task's notice. */
	static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		Phone.runStartedServices();
		alarms().fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Phone.runStartedServices();
		Phone.until(() -> Phone.notice(100) != null);
	}

	@Test
	public void taskRunsItsCommandWhenTheAlarmFiresAndLongPressDeletesIt() throws Exception {
		Activity screen = Robolectric.buildActivity(timetodo.class).setup().get();
		// Switch 1 turns tasks on before any are added.
		screen.findViewById(R.id.timetodoSwitch1).performClick();
		// Type 0 is repeating, time 10 with unit 2 gives a run every 10 s, so an interval of 10000
		// ms; command 2 uses the custom text.
		add(screen, 0, "10", 2, 2, "echo task ran | tee -a /system/tasklog; cat /proc/sys/kernel/random/poolsize");
		ListView list = screen.findViewById(R.id.timetodoListView1);
		assertEquals("[[循环任务]" + NAME + "(每10秒执行一次)]", KernelTest.items(list).toString());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(10000, alarm.getIntervalMs());
		fire(alarm);
		// The notice joins title and text, and keeps each command's output line with its newline:
		// the echo and a poolsize of 4096.
		assertEquals("定时任务：" + NAME + "(每10秒执行一次) 返回值：task ran\n4096\n", Phone.notice(100));
		((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		fire(alarms().peekNextScheduledAlarm());
		// The pause gives the second run time to append to the log, which then holds two lines.
		Thread.sleep(500);
		assertEquals("task ran\ntask ran", Phone.node("/system/tasklog"));

		// A new screen reloads the task from storage; a long press deletes it and cancels its
		// alarm.
		screen = Robolectric.buildActivity(timetodo.class).setup().get();
		list = screen.findViewById(R.id.timetodoListView1);
		assertEquals("[[循环任务]" + NAME + "(每10秒执行一次)]", KernelTest.items(list).toString());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals(0, list.getCount());
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void twoTasksFiringTogetherEachRunTheirOwnCommand() throws Exception {
		Activity screen = Robolectric.buildActivity(timetodo.class).setup().get();
		screen.findViewById(R.id.timetodoSwitch1).performClick();
		// Two repeating tasks of 10 s and 20 s; the first added gets notice 100 and the second
		// notice 101.
		add(screen, 0, "10", 2, 2, "echo first");
		add(screen, 0, "20", 2, 2, "echo second");
		Phone.runStartedServices();
		// The alarm list is copied before firing so the loop does not walk a list that firing may
		// change.
		for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms().getScheduledAlarms()))
			alarms().fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Phone.runStartedServices();
		Phone.until(() -> Phone.notice(100) != null && Phone.notice(101) != null);
		assertTrue(Phone.notice(100), Phone.notice(100).endsWith("(每10秒执行一次) 返回值：first\n"));
		assertTrue(Phone.notice(101), Phone.notice(101).endsWith("(每20秒执行一次) 返回值：second\n"));
	}

	@Test
	public void oneShotTaskIsMarkedExpiredAfterItRuns() throws Exception {
		Activity screen = Robolectric.buildActivity(timetodo.class).setup().get();
		screen.findViewById(R.id.timetodoSwitch1).performClick();
		// Type 1 is one-shot, so its alarm has no interval; command 0's output is a trim line for
		// /data.
		add(screen, 1, "2", 1, 0, "");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(0, alarm.getIntervalMs());
		fire(alarm);
		assertTrue(Phone.notice(100), Phone.notice(100).endsWith("返回值：/data: 0 B (0 bytes) trimmed\n"));
		// After the one-shot task runs, its stored name is marked expired.
		Phone.until(() -> Phone.prefs().getString("name", "").contains("[已过期]"));
	}

	@Test
	public void wrongTimeIsRefused() throws Exception {
		Activity screen = Robolectric.buildActivity(timetodo.class).setup().get();
		// An empty time is refused with a toast and nothing is saved under action.
		add(screen, 0, "", 2, 0, "");
		assertEquals("出错了", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertFalse(Phone.prefs().contains("action"));
	}

	@Test
	public void bootReappliesTheSavedSettingsAndClearsTheTasks() throws Exception {
		// Seeds the flag with saved core, I/O, entropy, hostname, init.d and task settings, so
		// boot has each of them to reapply.
		Phone.prefs().edit().putBoolean("lf", true)
				.putString("shcmd", "echo 0 > /sys/devices/system/cpu/cpu3/online\n")
				.putString("iocmd", "echo noop > /sys/block/mmcblk0/queue/scheduler\n")
				.putBoolean("random", true).putInt("random_write", 1000).putInt("random_read", 100)
				.putString("net_hostname", "boot-host").putBoolean("init_sm", true)
				.putBoolean("ttd", true).putString("action", "[\"La.systemtools.1\"]").putString("name", "[\"x\"]")
				.commit();
		Phone.broadcast(Intent.ACTION_BOOT_COMPLETED);
		// Boot clears the stored task actions at once, before the other work is awaited.
		assertFalse(Phone.prefs().contains("action"));
		Phone.until(() -> "核心开关配置已应用！ Enjoy！".equals(Phone.notice(13)) && Phone.notice(12) != null && Phone.notice(6) != null
				&& Phone.notice(10) != null && "模拟init.d完成 Enjoy!".equals(Phone.notice(8848)));
		assertEquals("0", Phone.node("/sys/devices/system/cpu/cpu3/online"));
		assertEquals("noop", Phone.node("/sys/block/mmcblk0/queue/scheduler"));
		assertEquals("1000", Phone.node("/proc/sys/kernel/random/write_wakeup_threshold"));
		assertEquals("net.hostname=boot-host", KernelTest.grep(Phone.node("/system/build.prop"), "net.hostname="));
		// The init.d run leaves its marker line in build.prop.
		assertEquals("init.d.ran=1", KernelTest.grep(Phone.node("/system/build.prop"), "init.d.ran="));
	}

	@Test
	public void bootSchedulerCheckEndsAndReleasesTheWakeLock() throws Exception {
		// Scheduler values are saved without sched_spill_load; the boot service must still set
		// done and release its wake lock.
		Phone.prefs().edit().putBoolean("lf", true).putBoolean("cpu_onboot", true).putString("sched_upmigrate", "95")
				.putString("sched_downmigrate", "85").putString("sched_spill_nr_run", "4").commit();
		Phone.broadcast(Intent.ACTION_BOOT_COMPLETED);
		on_boot_service unset = (on_boot_service) Phone.services.get(on_boot_service.class.getName()).get();
		Phone.until(() -> unset.done && unset.wakeLock == null);

		// Preferences outlive Phone.reset, so the second boot has the same values plus
		// sched_spill_load, whose node is made a directory so that writing it fails.
		Phone.reset();
		Phone.prefs().edit().putString("sched_spill_load", "90").commit();
		new File("/proc/sys/kernel/sched_spill_load").mkdir();
		Phone.broadcast(Intent.ACTION_BOOT_COMPLETED);
		on_boot_service unwritable = (on_boot_service) Phone.services.get(on_boot_service.class.getName()).get();
		Phone.until(() -> unwritable.done && unwritable.wakeLock == null);
		// The other values are still written, and notice 23333 carries the expected text.
		assertEquals("95", Phone.node("/proc/sys/kernel/sched_upmigrate"));
		assertEquals("开机应用完成！ 正在检测是否应用成功", Phone.notice(23333));
	}

	@Test
	public void bootAppliesNothingWithoutTheFullVersion() throws Exception {
		Phone.prefs().edit().putString("iocmd", "echo noop > /sys/block/mmcblk0/queue/scheduler\n")
				.putBoolean("random", true).putInt("random_write", 1000).commit();
		Phone.broadcast(Intent.ACTION_BOOT_COMPLETED);
		// Sleeping and draining the looper gives any boot work a chance to run before checking
		// that nothing was applied.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Phone.notice(12));
		// Without the flag the scheduler and write threshold keep their reset values and no notice
		// 12 appears.
		assertEquals("noop deadline [cfq]", Phone.node("/sys/block/mmcblk0/queue/scheduler"));
		assertEquals("896", Phone.node("/proc/sys/kernel/random/write_wakeup_threshold"));
	}
}
