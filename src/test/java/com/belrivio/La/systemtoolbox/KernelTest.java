/*
 * Drives the I/O, network and entropy screens under Robolectric and checks, by reading the device
 * nodes back through Phone, that each control writes the kernel value it shows. Every test starts
 * from the tree that Phone.reset restores in the @Before method, builds the activity, acts on a
 * widget and then reads the node or the "main" preferences. Boot-save options are tried first
 * without the donation flag, where they must undo themselves, and again on a fresh screen after
 * Phone.full. The helpers items and grep are also used by SystemTest and TaskTest.
 */
package com.belrivio.La.systemtoolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import java.io.File;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KernelTest {
	/**
	 * Block queue directory whose nodes the io screen reads when it starts and writes on change;
	 * the trailing slash lets callers append a bare node name.
	 */
	static final String QUEUE = "/sys/block/mmcblk0/queue/";

	@Before
	public void device() throws Exception {
		// Restores the device nodes and forgets running services, so a node written by one test,
		// such as the scheduler, cannot change the start values the next test expects.
		Phone.reset();
	}

	/**
	 * Collects each adapter item's toString in position order; an empty adapter gives an empty
	 * list and a null item would throw. Works for Spinner and ListView alike because both are
	 * AdapterViews.
	 */
	static ArrayList<String> items(android.widget.AdapterView list) {
		ArrayList<String> items = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			items.add(list.getItemAtPosition(i).toString());
		return items;
	}

	@Test
	public void ioSetsTheSchedulerAndQueueFlags() throws Exception {
		// setup() runs create, start and resume, so the screen has already read the queue nodes
		// before anything is checked.
		Activity screen = Robolectric.buildActivity(io.class).setup().get();
		Spinner scheduler = screen.findViewById(R.id.ioSpinner1);
		// The choices come from the scheduler node and the selected item is the one the node marks
		// active, here cfq rather than the first entry.
		assertEquals("[noop, deadline, cfq]", items(scheduler).toString());
		assertEquals("cfq", scheduler.getSelectedItem());
		// Picking another scheduler must write it straight to the node, which then reads back only
		// the chosen name.
		CpuTest.choose(scheduler, "deadline");
		assertEquals("deadline", Phone.node(QUEUE + "scheduler"));

		Switch addRandom = screen.findViewById(R.id.ioSwitch1);
		// Before any change the extra-flags layout must be shown and the third switch on, as set
		// up from the start values.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ioLinearLayout1).getVisibility());
		assertTrue(((Switch) screen.findViewById(R.id.ioSwitch3)).isChecked());
		// Clicking the add_random switch turns it on, which the screen must write as 1.
		addRandom.performClick();
		assertEquals("1", Phone.node(QUEUE + "add_random"));
		SeekBar affinity = screen.findViewById(R.id.ioSeekBar1);
		assertEquals(1, affinity.getProgress());
		affinity.setProgress(2);
		// setProgress alone writes nothing; rq_affinity is written when tracking stops, so the
		// test calls the listener's onStopTrackingTouch by hand.
		shadowOf(affinity).getOnSeekBarChangeListener().onStopTrackingTouch(affinity);
		assertEquals("2", Phone.node(QUEUE + "rq_affinity"));
	}

	@Test
	public void ioBootSaveNeedsTheFullVersion() throws Exception {
		Activity screen = Robolectric.buildActivity(io.class).setup().get();
		CheckBox boot = screen.findViewById(R.id.ioCheckBox1);
		// Without the donation flag the boot checkbox must uncheck itself and save no iocmd
		// script.
		boot.performClick();
		assertFalse(boot.isChecked());
		assertFalse(Phone.prefs().contains("iocmd"));

		Phone.full();
		// A fresh screen is built so that it sees the flag Phone.full just set.
		screen = Robolectric.buildActivity(io.class).setup().get();
		screen.findViewById(R.id.ioSwitch4).performClick();
		screen.findViewById(R.id.ioCheckBox1).performClick();
		// The saved script is one newline-terminated echo line per queue node, in the fixed order
		// scheduler, rq_affinity, add_random, rotational, iostats, nomerges.
		assertEquals("echo cfq > /sys/block/mmcblk0/queue/scheduler\necho 1 > /sys/block/mmcblk0/queue/rq_affinity\n"
				+ "echo 0 > /sys/block/mmcblk0/queue/add_random\necho 0 > /sys/block/mmcblk0/queue/rotational\n"
				+ "echo 1 > /sys/block/mmcblk0/queue/iostats\necho 1 > /sys/block/mmcblk0/queue/nomerges\n",
				Phone.prefs().getString("iocmd", null));
		// Deleting the scheduler node and the saved script, then saving again, checks that a
		// missing node is left out, so the script begins with the rq_affinity line.
		new File(QUEUE + "scheduler").delete();
		Phone.prefs().edit().remove("iocmd").commit();
		screen = Robolectric.buildActivity(io.class).setup().get();
		screen.findViewById(R.id.ioCheckBox1).performClick();
		assertTrue(Phone.prefs().getString("iocmd", "").startsWith("echo 1 > /sys/block/mmcblk0/queue/rq_affinity\n"));
	}

	@Test
	public void netEditsEntriesCongestionAndRunsTheIpv4Script() throws Exception {
		// The node is set to reno before the screen starts, so the selected item must come from
		// the node and not from the first list entry, cubic.
		Phone.write("/proc/sys/net/ipv4/tcp_congestion_control", "reno");
		Activity screen = Robolectric.buildActivity(net.class).setup().get();
		Spinner congestion = screen.findViewById(R.id.netSpinner1);
		assertEquals("[cubic, reno, westwood]", items(congestion).toString());
		assertEquals("reno", congestion.getSelectedItem());
		// Opening the screen must not write anything else back; the node still reads reno.
		assertEquals("reno", Phone.node("/proc/sys/net/ipv4/tcp_congestion_control"));
		CpuTest.choose(congestion, "westwood");
		assertEquals("westwood", Phone.node("/proc/sys/net/ipv4/tcp_congestion_control"));

		// Radio button 2 switches the list to the ipv4 entries, which are filled in the
		// background, hence the wait for an adapter.
		screen.findViewById(R.id.netRadioButton2).performClick();
		ListView entries = screen.findViewById(R.id.netListView1);
		Phone.until(() -> entries.getAdapter() != null);
		ArrayList<String> names = items(entries);
		assertTrue(names.contains("tcp_low_latency"));
		// Plain entries such as tcp_low_latency are listed while the conf directory is not.
		assertFalse(names.contains("conf"));
		// Clicking an entry opens an edit dialog preloaded with the node's value; the positive
		// button writes the edited text back to that node.
		entries.performItemClick(null, names.indexOf("tcp_low_latency"), 0);
		EditText value = ShadowAlertDialog.getLatestDialog().findViewById(R.id.netdiaEditText1);
		assertEquals("0", value.getText().toString());
		value.setText("1");
		Phone.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1", Phone.node("/proc/sys/net/ipv4/tcp_low_latency"));

		// The script's dialog shows one name=value line per setting it applied, and tcp_sack reads
		// 1 afterwards.
		Phone.tap(screen, "运行ipv4优化脚本");
		TextView output = ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals("tcp_low_latency=1\ntcp_sack=1\ntcp_timestamps=1\n", output.getText().toString());
		assertEquals("1", Phone.node("/proc/sys/net/ipv4/tcp_sack"));
	}

	@Test
	public void netHostnameIsSetAndKeptForBootOnlyInTheFullVersion() throws Exception {
		Activity screen = Robolectric.buildActivity(net.class).setup().get();
		Phone.tap(screen, "主机名修改");
		EditText name = ShadowAlertDialog.getLatestDialog().findViewById(R.id.epcEditText1);
		CheckBox boot = ShadowAlertDialog.getLatestDialog().findViewById(R.id.epcCheckBox1);
		assertEquals("android-stand-in", name.getText().toString());
		// Without the flag the hostname dialog's boot box unchecks itself and shows a toast.
		boot.performClick();
		assertFalse(boot.isChecked());
		assertEquals("需要捐赠版", ShadowToast.getTextOfLatestToast());

		Phone.full();
		screen = Robolectric.buildActivity(net.class).setup().get();
		Phone.tap(screen, "主机名修改");
		((EditText) ShadowAlertDialog.getLatestDialog().findViewById(R.id.epcEditText1)).setText("my 'phone'");
		ShadowAlertDialog.getLatestDialog().findViewById(R.id.epcCheckBox1).performClick();
		// With the flag, saving writes the name unchanged, space and quotes included, into the
		// net.hostname line of build.prop and keeps it under net_hostname for boot.
		Phone.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("net.hostname=my 'phone'", grep(Phone.node("/system/build.prop"), "net.hostname="));
		assertEquals("my 'phone'", Phone.prefs().getString("net_hostname", null));
	}

	/**
	 * Returns the first line of text that starts with start, or null if none does; lines are split
	 * on \n only, so a trailing \r would stay on the line.
	 */
	static String grep(String text, String start) {
		for (String line : text.split("\n"))
			if (line.startsWith(start))
				return line;
		return null;
	}

	@Test
	public void randomShowsEntropyAndWritesTheThresholds() throws Exception {
		// Counts the pollers already alive before this screen, so the later check does not depend
		// on threads left by other tests.
		long pollers = Phone.threads(random.info.class);
		ActivityController<random> shown = Robolectric.buildActivity(random.class).setup();
		Activity screen = shown.get();
		TextView entropy = screen.findViewById(R.id.randomTextView1);
		// The poller fills this text from the entropy nodes; the test expects 2048 available,
		// 50.0% of the 4096 total.
		Phone.until(() -> entropy.getText().toString().equals("当前可用熵：2048(50.0%)    总共：4096"));
		// Once entropy_avail is gone the poller must switch to the unsupported text rather than
		// stop updating.
		new File("/proc/sys/kernel/random/entropy_avail").delete();
		Phone.until(() -> entropy.getText().toString().equals("不支持"));
		shown.destroy();
		// Destroying the screen must end its poller, bringing the count back to the value taken at
		// the start.
		Phone.until(() -> Phone.threads(random.info.class) == pollers);
		SeekBar write = screen.findViewById(R.id.randomSeekBar1);
		SeekBar read = screen.findViewById(R.id.randomSeekBar2);
		// The write bar spans 0 to 4096 and starts at 896 from its node; the read threshold starts
		// at 64, shown in text view 3.
		assertEquals(4096, write.getMax());
		assertEquals(896, write.getProgress());
		assertEquals("64", ((TextView) screen.findViewById(R.id.randomTextView3)).getText().toString());
		write.setProgress(1024);
		// As with rq_affinity, the thresholds are written only when tracking stops, so each
		// listener is called by hand.
		shadowOf(write).getOnSeekBarChangeListener().onStopTrackingTouch(write);
		read.setProgress(128);
		shadowOf(read).getOnSeekBarChangeListener().onStopTrackingTouch(read);
		assertEquals("1024", Phone.node("/proc/sys/kernel/random/write_wakeup_threshold"));
		assertEquals("128", Phone.node("/proc/sys/kernel/random/read_wakeup_threshold"));

		CheckBox boot = screen.findViewById(R.id.randomCheckBox1);
		boot.performClick();
		assertFalse(boot.isChecked());
		Phone.full();
		screen = Robolectric.buildActivity(random.class).setup().get();
		// The new screen saves 1024 and 128, the values the earlier screen wrote to the nodes,
		// along with the random flag.
		screen.findViewById(R.id.randomCheckBox1).performClick();
		assertTrue(Phone.prefs().getBoolean("random", false));
		assertEquals(1024, Phone.prefs().getInt("random_write", 0));
		assertEquals(128, Phone.prefs().getInt("random_read", 0));
	}
}
