/*
 * Checks the charging screen, its plug-in save, the power notice and the charge record against
 * device nodes that Phone.reset restores before each test. Phone.full turns on the full version
 * where a test needs it; tests without it check the refusals. Work done off the main thread or
 * after a broadcast is awaited with Phone.until rather than asserted at once.
 */
package com.belrivio.La.systemtoolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChargeTest {
	/**
	 * Prefix shared by most charging nodes below.
	 */
	static final String BATTERY = "/sys/class/power_supply/battery/";

	@Before
	public void device() throws Exception {
		Phone.reset();
	}

	@Test
	public void switchesCurrentLimitAndThresholdsWriteTheNodes() throws Exception {
		// Counted before the screen starts so the final wait can check that destroying it stops
		// its temperature poller.
		long pollers = Phone.threads(charge.gettemp.class);
		ActivityController<charge> shown = Robolectric.buildActivity(charge.class).setup();
		Activity screen = shown.get();
		Switch hvdcp3 = screen.findViewById(R.id.chargeSwitch1);
		// The first switch starts on, so one click writes 0.
		assertTrue(hvdcp3.isChecked());
		hvdcp3.performClick();
		assertEquals("0", Phone.node(BATTERY + "allow_hvdcp3"));
		screen.findViewById(R.id.chargeSwitch2).performClick();
		// One switch writes both restriction nodes.
		assertEquals("1", Phone.node(BATTERY + "restricted_charging"));
		assertEquals("1", Phone.node(BATTERY + "input_current_limited"));
		screen.findViewById(R.id.chargeSwitch3).performClick();
		assertEquals("0", Phone.node(BATTERY + "battery_charging_enabled"));
		screen.findViewById(R.id.chargeSwitch4).performClick();
		assertEquals("0", Phone.node(BATTERY + "safety_timer_enabled"));
		screen.findViewById(R.id.chargeSwitch5).performClick();
		assertEquals("1", Phone.node("/sys/kernel/fast_charge/force_fast_charge"));

		TextView limit = screen.findViewById(R.id.chargeTextView2);
		// The limit label is filled by a background read, so the test waits for the initial 1800
		// mA.
		Phone.until(() -> limit.getText().toString().equals("当前电流限制：1800mA"));
		CpuTest.choose(screen.findViewById(R.id.chargeSpinner1), "1000");
		// The choice is written in µA to one node (1000 × 1000 = 1000000) and in mA to the other.
		assertEquals("1000000", Phone.node(BATTERY + "constant_charge_current_max"));
		assertEquals("1000", Phone.node("/sys/module/dwc3_msm/parameters/dcp_max_current"));
		Phone.until(() -> limit.getText().toString().equals("当前电流限制：1000mA"));

		((EditText) screen.findViewById(R.id.chargeEditText1)).setText("460");
		Phone.tap(screen, "应用高温阈值");
		((EditText) screen.findViewById(R.id.chargeEditText2)).setText("50");
		Phone.tap(screen, "应用低温阈值");
		assertEquals("460", Phone.node("/sys/class/power_supply/bms/temp_warm"));
		assertEquals("50", Phone.node("/sys/class/power_supply/bms/temp_cool"));
		TextView temperature = screen.findViewById(R.id.chargeTextView1);
		Phone.until(() -> temperature.getText().toString().equals("当前温值：320"));
		shown.destroy();
		// The poller count returns to its starting value only once the destroyed screen's thread
		// has ended.
		Phone.until(() -> Phone.threads(charge.gettemp.class) == pollers);
	}

	@Test
	public void plugInSaveIsWrittenWhenTheChargerIsPluggedIn() throws Exception {
		Phone.full();
		Activity screen = Robolectric.buildActivity(charge.class).setup().get();
		screen.findViewById(R.id.chargeSwitch1).performClick();
		screen.findViewById(R.id.chargeSwitch5).performClick();
		CpuTest.choose(screen.findViewById(R.id.chargeSpinner1), "2500");
		screen.findViewById(R.id.chargeCheckBox1).performClick();
		// Ticking the save box stores the flag and the chosen limit as text.
		assertTrue(Phone.prefs().getBoolean("b_s", false));
		assertEquals("2500", Phone.prefs().getString("b_dl", null));

		// Nodes go back to defaults so the later values can only come from the saved settings.
		Phone.reset();
		Phone.broadcast(Intent.ACTION_POWER_CONNECTED);
		Phone.until(() -> ShadowToast.showedToast("充电配置已应用"));
		// node returns "" while the file can't be read yet, letting until keep polling instead of
		// failing.
		Phone.until(() -> node("/sys/module/qpnp_smbcharger/parameters/default_hvdcp_icl_ma").equals("2500"));
		assertEquals("0", Phone.node(BATTERY + "allow_hvdcp3"));
		assertEquals("1", Phone.node("/sys/kernel/fast_charge/force_fast_charge"));
		// The saved 2500 mA lands as 2500 × 1000 µA.
		assertEquals("2500000", Phone.node(BATTERY + "constant_charge_current_max"));
	}

	@Test
	public void plugInSaveWritesNothingWithoutTheFullVersion() throws Exception {
		// The save is set straight in the preferences, without the full version.
		Phone.prefs().edit().putBoolean("b_s", true).putString("b_dl", "2500").commit();
		Phone.broadcast(Intent.ACTION_POWER_CONNECTED);
		// Waits a second, then checks the limit node is still its default.
		Thread.sleep(1000);
		assertEquals("2000000", Phone.node(BATTERY + "constant_charge_current_max"));

		Activity screen = Robolectric.buildActivity(charge.class).setup().get();
		CheckBox save = screen.findViewById(R.id.chargeCheckBox1);
		CheckBox notice = screen.findViewById(R.id.chargeCheckBox2);
		save.performClick();
		assertFalse(save.isChecked());
		// Without the full version the box unticks itself and writes "b_s" as false.
		assertFalse(Phone.prefs().getBoolean("b_s", true));
		notice.performClick();
		assertFalse(notice.isChecked());
		assertEquals("需要捐赠版", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void powerNoticeShowsCurrentAndPowerWhileCharging() throws Exception {
		Phone.full();
		Activity screen = Robolectric.buildActivity(charge.class).setup().get();
		CheckBox notice = screen.findViewById(R.id.chargeCheckBox2);
		notice.performClick();
		((EditText) ShadowAlertDialog.getLatestDialog().findViewById(R.id.chargevsEditText1)).setText("5 V");
		Phone.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("不正确的数值", ShadowToast.getTextOfLatestToast());
		assertFalse(Phone.prefs().getBoolean("b_n", false));
		assertFalse(notice.isChecked());

		notice.performClick();
		((EditText) ShadowAlertDialog.getLatestDialog().findViewById(R.id.chargevsEditText1)).setText("5000");
		Phone.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(notice.isChecked());
		// The voltage is kept as the number 5000, in mV.
		assertEquals(5000, Phone.prefs().getInt("c_v", 0));
		Phone.runStartedServices();
		// Not charging yet, so the service shows nothing.
		assertNull(Phone.notice(background_service.ID));

		Phone.broadcast(Intent.ACTION_POWER_CONNECTED);
		// The expected current of 1500 mA matches a current_now of 1500000 µA, and 1500 × 5000 /
		// 1000000 = 7.50 W.
		assertEquals("正在充电 电流：1500mA  功率：7.50W", Phone.notice(background_service.ID));
		Phone.write(BATTERY + "current_now", "2000000");
		// Advancing the main looper one second runs the service's refresh again: 2000000 µA gives
		// 2000 mA and 2000 × 5000 / 1000000 = 10.00 W.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("正在充电 电流：2000mA  功率：10.00W", Phone.notice(background_service.ID));
		// Unplugging removes the notice.
		Phone.broadcast(Intent.ACTION_POWER_DISCONNECTED);
		assertNull(Phone.notice(background_service.ID));

		Phone.broadcast(Intent.ACTION_POWER_CONNECTED);
		assertTrue(Phone.notice(background_service.ID) != null);
		// With the full version turned off, clicking the notice box on a new screen must clear the
		// running notice.
		Phone.prefs().edit().putBoolean("lf", false).commit();
		screen = Robolectric.buildActivity(charge.class).setup().get();
		screen.findViewById(R.id.chargeCheckBox2).performClick();
		Phone.runStartedServices();
		assertNull(Phone.notice(background_service.ID));
	}

	@Test
	public void chargeRecordListsEachPlugInAndUnplug() throws Exception {
		Phone.broadcast(Intent.ACTION_POWER_CONNECTED);
		// The plug-in record expects 50%, so the capacity changes to 80 only before the unplug.
		Phone.write(BATTERY + "capacity", "80");
		Phone.broadcast(Intent.ACTION_POWER_DISCONNECTED);
		Activity screen = Robolectric.buildActivity(charge.class).setup().get();
		Phone.tap(screen, "充电记录");
		Intent record = shadowOf(screen).getNextStartedActivity();
		// The record screen is built from the intent charge started.
		ListView list = Robolectric.buildActivity(cjl.class, record).setup().get().findViewById(R.id.fileListView1);
		assertEquals(2, list.getCount());
		// Records are appended, so plug-in comes first and unplug second.
		assertTrue(list.getItemAtPosition(0).toString().endsWith(" 插入充电器 电量50%"));
		assertTrue(list.getItemAtPosition(1).toString().endsWith(" 拔出充电器 电量80%"));
	}

	/**
	 * Lets polling treat a node that can't be read as an empty value.
	 */
	static String node(String path) {
		try {
			return Phone.node(path);
		} catch (Exception e) {
			return "";
		}
	}
}
