/*
 * Applies saved system tweaks at boot as a started service. Each start command launches a
 * boot_tasks thread that, when the "lf" preference is set, holds a partial wake lock and starts
 * one thread per tweak, and each of those threads reads its own keys from the "main" preferences.
 * Every tweak opens a root shell with su, writes shell commands to it and reads back a line of
 * output to wait for them. It then destroys the process and posts a notification. The tweak
 * threads run unjoined alongside each other, while the scheduler write-and-verify step and the
 * fingerprint countdown run in order on the boot_tasks thread. boot_tasks sets the done flag
 * before stopSelf, so that onDestroy stops restarting the service.
 */
package com.belrivio.La.systemtoolbox;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.PowerManager;

import extraclasses.ListSave;
import extraclasses.getinitlist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class on_boot_service extends Service {
	/**
	 * Preferences file "main", opened in onCreate before any start command, so every thread can
	 * read from it.
	 */
	SharedPreferences sh;
	SharedPreferences.Editor se;
	/**
	 * Directory names of CPUs as listed by cpun_boot, one per ls output line, e.g. cpu0; the list
	 * lives on the service and is only ever appended to.
	 */
	ArrayList cpu = new ArrayList();
	/**
	 * Null until acquireWakeLock runs and again after releaseWakeLock, so both methods check it
	 * before use.
	 */
	PowerManager.WakeLock wakeLock = null; // 启动开机锁,防止休眠
	/**
	 * Set by boot_tasks only after the scheduler step, and read by onDestroy to choose between
	 * teardown and restart.
	 */
	boolean done;
	int tries; // 调度参数检查的次数

	/**
	 * Creates and acquires a lock only when none is held, so a second call while holding one does
	 * nothing; the partial lock keeps the CPU running with the screen off while the boot threads
	 * start.
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "镧•系统工具箱的开机应用唤醒锁");
			if (null != wakeLock) {
				wakeLock.acquire();
			}
		}
	}

	/**
	 * Releases and clears the field so a later acquireWakeLock can create a new lock; with no lock
	 * held it does nothing.
	 */
	private void releaseWakeLock() {
		if (null != wakeLock) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	@Override
	public void onDestroy() {
		// Restarts the service when it is destroyed before boot_tasks has set done, so an early stop
		// during boot brings it back. The superclass teardown runs only once done is true.
		if (done) {
			super.onDestroy();
		} else {
			startService(new Intent(this, on_boot_service.class));
		}
	}
	/**
	 * Returning null means the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent p1) {
		return null;
	}

	@Override
	public int onStartCommand(Intent it, int flags, int startId) {
		// Each start command starts a new boot_tasks thread, so a restart from onDestroy runs all the
		// boot tasks again.
		boot_tasks tasks = new boot_tasks();
		tasks.start();
		return super.onStartCommand(it, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set up here because the boot_tasks threads started by onStartCommand use sh
		// without checking it.
		sh = getSharedPreferences("main", MODE_PRIVATE);
		se = sh.edit();
	}

	public class boot_tasks extends Thread {
		public void run() {
			// The "lf" flag gates every boot tweak; when it is false the thread ends at once, done
			// stays false, and stopSelf is not called here.
			if (sh.getBoolean("lf", false)) {
				// Held from before the first tweak thread starts until after the scheduler step.
				acquireWakeLock();
				//熵池
				random_boot r = new random_boot();
				// The tweak threads are started and never joined, so they run side by side and may
				// still be working after the lock is released and stopSelf is called.
				r.start();
				//SELINUX
				on_boot_selinux os = new on_boot_selinux();
				os.start();
				//温控
				wk_boot wk = new wk_boot();
				wk.start();
				//CPUN
				cpun_boot cpun = new cpun_boot();
				cpun.start();
				//HOSTNAME
				net_hostname nh = new net_hostname();
				nh.start();
				//hidac
				hidac hd = new hidac();
				hd.start();
				//io
				io_boot i = new io_boot();
				i.start();
				//exec sh
				new sh_boot().start();
				//zuk oc
				zuk_oc zk = new zuk_oc();
				zk.start();
				//init.d模块
				init_sm im = new init_sm();
				im.start();
				//CPU调度参数
				if (sh.getBoolean("cpu_onboot", false)) {
					on_boot_timer ot = new on_boot_timer();
					// Called with run, not start, so the write, wait and read-back of the
					// scheduler values finish on this thread before done is set and the wake lock
					// released.
					ot.run();
				}
				// Set before stopSelf, so the onDestroy that follows calls super.onDestroy instead
				// of restarting the service.
				done = true;
				releaseWakeLock();
				fpc f = new fpc();
				// Also run directly on this thread: when the fpc key is set, its thirty second
				// countdown delays stopSelf by that long.
				f.run();
				stopSelf();
			}
		}
	}

	public class on_boot_timer extends Thread {
		public void run() {
			// Resets the retry count so on_boot_cpu gets its full three attempts each time this
			// step runs.
			tries = 0;
			on_boot_cpu();
		}

	}

	public class on_boot_selinux extends Thread {
		public void run() {
			// -1 is the default for an unsaved key and means no SELinux change; any other saved
			// int is passed to setenforce as it is.
			int selin = sh.getInt("selinux", -1);
			if (selin != -1) {
				try {
					Process p = Runtime.getRuntime().exec("su");
					OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
					BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
					o.write("setenforce " + selin + "\necho Success\n");
					o.flush();
					// The first output line, Success once the echo runs, is shown in the notice;
					// error text is not read, since stderr is not merged here.
					String result = b.readLine();
					b.close();
					p.destroy();
					NotificationManager no = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					@SuppressWarnings("deprecation")
					Notification baseNF = new Notification.Builder(getApplicationContext())
							.setContentTitle("SELinux设置已经应用！").setContentText("返回值:" + result)
							.setSmallIcon(R.drawable.logo)
							.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
							.setAutoCancel(true)
							.build();
					// Each tweak posts under its own id, so its notice replaces only an earlier
					// notice from the same tweak.
					no.notify(666, baseNF);
				} catch (IOException e) {}
			}
		}
	}

	public class wk_boot extends Thread {
		public void run() {
			if (sh.getBoolean("wk_boot", false)) {
				try {
					Process p = Runtime.getRuntime().exec("su");
					OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
					BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
					// Stops the two thermal services by name; the trailing echo gives a line to
					// read once both stop commands have run.
					o.write("stop thermald\nstop thermal-engine\necho Success\n");
					o.flush();
					NotificationManager no = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					@SuppressWarnings("deprecation")
					Notification baseNF = new Notification.Builder(getApplicationContext())
							.setContentTitle("温控设置已应用")
							.setContentText("温控被关闭:" + b.readLine())
							.setAutoCancel(true)
							.setSmallIcon(R.drawable.logo)
							.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
							.build();
					// Posted before the shell is closed because the notice text reads the echoed
					// line from it.
					no.notify(233333, baseNF);
					b.close();
					p.destroy();
				} catch (IOException e) {}
			}
		}
	}

	public class cpun_boot extends Thread {
		public void run() {
			if (sh.getBoolean("cpun_on_boot", false)) {
				try {
					Process p = Runtime.getRuntime().exec("su");
					OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
					BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
					// Piped ls output has one name per line; the echoed marker line follows it so
					// the loop knows where the listing ends.
					o.write("ls /sys/bus/cpu/devices\necho by sample_user\n");
					o.flush();
					while (true) {
						String s = b.readLine();
						// The marker is the only exit; if the stream ends first, s is null, equals
						// throws and the catch below returns.
						if (s.equals("by sample_user")) {
							b.close();
							p.destroy();
							break;
						}
						cpu.add(s);
					}
				} catch (Exception e) {
					// No CPU list (root denied): nothing is applied, and no notice says it was
					return;
				}
				// Index i of the ls order is used as the N in the "cpuNmax", "cpuNmin", "cpuNgov",
				// "cpuNgovs" and "cpuNgovss" keys. The sorted listing must therefore match the order
				// the settings were saved in.
				for (int i = 0; i < cpu.size(); i++) {
					String cpus = cpu.get(i).toString();
					String freqmax = sh.getString("cpu" + i + "max", null);
					String freqmin = sh.getString("cpu" + i + "min", null);
					// Frequencies are applied only when both max and min are saved; max is written
					// first, in its own su shell, then min in another.
					if (freqmax != null && freqmin != null) {
						try {
							Process p = Runtime.getRuntime().exec("su");
							OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
							BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
							// Each write makes the node writable with chmod 755, echoes the value,
							// then sets 444, leaving it read-only; reading the echo ok line lets
							// the three commands finish before the shell is destroyed.
							o.write("chmod 755 /sys/bus/cpu/devices/" + cpus + "/cpufreq/scaling_max_freq\n");
							o.write("echo " + freqmax + " > /sys/bus/cpu/devices/" + cpus + "/cpufreq/scaling_max_freq\n");
							o.write("chmod 444 /sys/bus/cpu/devices/" + cpus + "/cpufreq/scaling_max_freq\necho ok\n");
							o.flush();
							b.readLine();
							b.close();
							p.destroy();
						} catch (Exception e) {}
						try {
							Process p = Runtime.getRuntime().exec("su");
							OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
							BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
							o.write("chmod 755 /sys/bus/cpu/devices/" + cpus + "/cpufreq/scaling_min_freq\n");
							o.write("echo " + freqmin + " > /sys/bus/cpu/devices/" + cpus + "/cpufreq/scaling_min_freq\n");
							o.write("chmod 444 /sys/bus/cpu/devices/" + cpus + "/cpufreq/scaling_min_freq\necho ok\n");
							o.flush();
							b.readLine();
							b.close();
							p.destroy();
						} catch (Exception e) {}
					}
					String gov = sh.getString("cpu" + i + "gov", null);
					// The governor is written only when saved, and its name is also the directory
					// that holds its tunables below.
					if (gov != null) {
						try {
							Process p = Runtime.getRuntime().exec("su");
							OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
							BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
							o.write("chmod 755 /sys/bus/cpu/devices/" + cpus + "/cpufreq/scaling_governor\n");
							o.write("echo " + gov + " > /sys/bus/cpu/devices/" + cpus + "/cpufreq/scaling_governor\n");
							o.write("chmod 444 /sys/bus/cpu/devices/" + cpus + "/cpufreq/scaling_governor\necho ok\n");
							o.flush();
							b.readLine();
							b.close();
							p.destroy();
						} catch (Exception e) {}
					}
					ListSave l = new ListSave();
					ArrayList govs = l.toList(sh.getString("cpu" + i + "govs", null));
					ArrayList govss = l.toList(sh.getString("cpu" + i + "govss", null));
					// The govs and govss lists are read as parallel lists: entry c of govs names a
					// tunable file under the governor directory, and entry c of govss is the value
					// written to it; lists of different lengths are not applied.
					if (govs.size() == govss.size() && gov != null) {
						// Each tunable gets its own su shell; for example with govs [a, b] and
						// govss [1, 2] under governor g, 1 goes to g/a and then 2 to g/b.
						for (int c = 0; c < govs.size(); c++) {
							try {
								Process p = Runtime.getRuntime().exec("su");
								OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
								BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
								o.write("chmod 755 /sys/bus/cpu/devices/" + cpus + "/cpufreq/" + gov + "/" + govs.get(c) + "\n");
								// The value is quoted so one with spaces, such as a list of
								// numbers, reaches the node as a single string.
								o.write("echo \"" + govss.get(c) + "\" > /sys/bus/cpu/devices/" + cpus + "/cpufreq/" + gov + "/" + govs.get(c) + "\n");
								o.write("chmod 444 /sys/bus/cpu/devices/" + cpus + "/cpufreq/" + gov + "/" + govs.get(c) + "\necho ok\n");
								o.flush();
								b.readLine();
								b.close();
								p.destroy();
							} catch (Exception e) {}
						}
					}
				}
				// GPU values default to an empty string and are written whether or not they were
				// saved, each in its own su shell, to the kgsl device nodes.
				String gpumax = sh.getString("gpu_max", "");
				String gpumin = sh.getString("gpu_min", "");
				String gpugov = sh.getString("gpu_gov", "");
				try {
					Process p = Runtime.getRuntime().exec("su");
					OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
					BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
					// The bare echo prints an empty line, which readLine returns once the write
					// before it has run.
					o.write("echo " + gpumax + " > /sys/class/kgsl/kgsl-3d0/devfreq/max_freq\necho\n");
					o.flush();
					b.readLine();
					b.close();
					p.destroy();
				} catch (Exception e) {}
				try {
					Process p = Runtime.getRuntime().exec("su");
					OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
					BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
					o.write("echo " + gpumin + " > /sys/class/kgsl/kgsl-3d0/devfreq/min_freq\necho\n");
					o.flush();
					b.readLine();
					b.close();
					p.destroy();
				} catch (Exception e) {}
				try {
					Process p = Runtime.getRuntime().exec("su");
					OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
					BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
					o.write("echo " + gpugov + " >  /sys/class/kgsl/kgsl-3d0/devfreq/governor\necho\n");
					o.flush();
					b.readLine();
					b.close();
					p.destroy();
				} catch (Exception e) {}
				NotificationManager no = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				@SuppressWarnings("deprecation")
				Notification baseNF = new Notification.Builder(getApplicationContext())
						.setContentTitle("处理器一般设置已应用")
						.setContentText("Enjoy！")
						.setAutoCancel(true)
						.setSmallIcon(R.drawable.logo)
						.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
						.build();
				// Posted after all CPU and GPU writes whatever their outcome, since each failure
				// ends silently in its own catch.
				no.notify(1, baseNF);
			}

		}
	}
	/**
	 * Writes the four saved scheduler values in one su shell, waits two seconds, reads them back
	 * in a second shell and compares them as strings; a mismatch repeats the whole method while
	 * tries stays below three.
	 */
	public void on_boot_cpu() {
		// All four keys need to be saved: with a null value, echo null is written and the equals
		// call in the check throws, so the catch ends the check with no success notice.
		String up = sh.getString("sched_upmigrate", null);
		String down = sh.getString("sched_downmigrate", null);
		String nr = sh.getString("sched_spill_nr_run", null);
		String lo = sh.getString("sched_spill_load", null);
		try {
			Process p = Runtime.getRuntime().exec("su");
			OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
			BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
			o.write("echo " + up + " > /proc/sys/kernel/sched_upmigrate\n");
			o.write("echo " + down + " > /proc/sys/kernel/sched_downmigrate\n");
			o.write("echo " + nr + " > /proc/sys/kernel/sched_spill_nr_run\n");
			o.write("echo " + lo + " > /proc/sys/kernel/sched_spill_load\n");
			o.write("echo Success\n");
			o.flush();
			// Any line means the shell got through to at least the last echo; this notice says the
			// check is under way and stays until the success notice replaces it.
			if (b.readLine() != null) {
				NotificationManager no = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				@SuppressWarnings("deprecation")
				Notification baseNF = new Notification.Builder(getApplicationContext())
						.setContentTitle("开机应用完成！").setContentText("正在检测是否应用成功")
						.setSmallIcon(R.drawable.logo)
						.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
						.build();
				no.notify(23333, baseNF);
			}
			b.close();
			p.destroy();
		} catch (IOException e) {}
		try {
			// Gives the kernel values two seconds before they are read back.
			Thread.sleep(2000);
		} catch (InterruptedException e) {}
		try {
			Process p = Runtime.getRuntime().exec("su");
			OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
			BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
			o.write("cat /proc/sys/kernel/sched_upmigrate\n");
			o.write("cat /proc/sys/kernel/sched_downmigrate\n");
			o.write("cat /proc/sys/kernel/sched_spill_nr_run\n");
			o.write("cat /proc/sys/kernel/sched_spill_load\n");
			// Closing the input ends the shell, so a node that prints nothing reads as null
			o.close();
			String up1 = b.readLine();
			String down1 = b.readLine();
			String nr1 = b.readLine();
			String lo1 = b.readLine();
			// The comparison is exact: a value saved as "95" matches only the line "95", so any
			// other spacing or format in the node reads as a mismatch.
			if (up.equals(up1) && down.equals(down1) && nr.equals(nr1) && lo.equals(lo1)) {
				NotificationManager no = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				@SuppressWarnings("deprecation")
				Notification baseNF = new Notification.Builder(getApplicationContext())
						.setContentTitle("开机应用成功！").setContentText("一切看似十分完美").setAutoCancel(true)
						.setSmallIcon(R.drawable.logo)
						.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
						.build();
				// Same id as the first notice, so the success notice replaces the checking one.
				no.notify(23333, baseNF);
			} else if (++tries < 3) {
				// If any value read back differs, the whole write, wait and check cycle runs again
				// by recursion, three times in all.
				on_boot_cpu();
			}
			b.close();
			p.destroy();
		} catch (Exception e) {}
	}

	public class hidac extends Thread {
		public void run() {
			// Writes the high performance flag for two audio codec modules in one shell; the shell
			// carries on past a node that does not exist, so the bare echo still runs.
			if (sh.getBoolean("hidac_j", false)) {
				try {
					Process p = Runtime.getRuntime().exec("su");
					OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
					BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
					o.write("echo 1 > /sys/module/snd_soc_wcd9330/parameters/high_perf_mode\n");
					o.write("echo 1 > /sys/module/snd_soc_msm8x16_wcd/parameters/high_perf_mode\n");
					o.write("echo\n");
					o.flush();
					b.readLine();
					b.close();
					p.destroy();
					NotificationManager no = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					@SuppressWarnings("deprecation")
					Notification baseNF = new Notification.Builder(getApplicationContext())
							.setContentTitle("hidac配置已经应用!")
							.setContentText("Enjoy！")
							.setAutoCancel(true)
							.setSmallIcon(R.drawable.logo)
							.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
							.build();
					no.notify(7, baseNF);
				} catch (Exception e) {}
			}
		}
	}

	public class net_hostname extends Thread {
		public void run() {
			String hn = sh.getString("net_hostname",null);
			if (hn != null) {
				try {
					// stderr is merged into stdout here, so an error from setprop can be the line
					// read before the shell is destroyed.
					Process p = new ProcessBuilder("su").redirectErrorStream(true).start();
					OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
					BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
					o.write("setprop net.hostname " + hn + "\necho\n");
					o.flush();
					b.readLine();
					b.close();
					p.destroy();
					NotificationManager no = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					@SuppressWarnings("deprecation")
					Notification baseNF = new Notification.Builder(getApplicationContext())
							.setContentTitle("主机名配置已应用！")
							.setContentText("Enjoy！")
							.setAutoCancel(true)
							.setSmallIcon(R.drawable.logo)
							.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
							.build();
					no.notify(10, baseNF);
				} catch (Exception e) {}
			}
		}
	}
	public class fpc extends Thread {
		public void run() {
			String cmd = "echo 1 > /sys/devices/soc/soc:fpc_fpc1020/enable_wakeup";
			if (sh.getBoolean("fpc", false)) {
				// Thirty one-second steps post a countdown from 30 down to 1 under id 11; an
				// interrupted sleep just moves on to the next step.
				for (int i = 0; i < 30; i++) {
					try {
						NotificationManager no = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						@SuppressWarnings("deprecation")
						Notification baseNF = new Notification.Builder(getApplicationContext())
								.setContentTitle("距离FPC熄屏解锁应用还有" + (30 - i) + "秒")
								.setContentText("Are you ok?")
								.setAutoCancel(true)
								.setSmallIcon(R.drawable.logo)
								.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
								.build();
						no.notify(11, baseNF);
						Thread.sleep(1000);
					} catch (InterruptedException e) {}
				}
				try {
					Process p = Runtime.getRuntime().exec("su");
					OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
					BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
					o.write(cmd + "\necho\n");
					o.flush();
					b.readLine();
					b.close();
					p.destroy();
					NotificationManager no = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					@SuppressWarnings("deprecation")
					Notification baseNF = new Notification.Builder(getApplicationContext())
							.setContentTitle("FPC熄屏指纹配置已经应用!")
							.setContentText("Enjoy！")
							.setAutoCancel(true)
							.setSmallIcon(R.drawable.logo)
							.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
							.build();
					// Reuses id 11 so this notice replaces the countdown.
					no.notify(11, baseNF);
				} catch (Exception e) {}
			}
		}
	}
	class init_sm extends Thread {
		public void run() {
			if (sh.getBoolean("init_sm", false)) {
				// Each listed script runs in its own su shell, one after another, from
				// /system/etc/init.d.
				ArrayList<String> list = new getinitlist().get();
				for (int i = 0; i < list.size(); i++) {
					NotificationManager no = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					@SuppressWarnings("deprecation")
					Notification baseNF = new Notification.Builder(getApplicationContext())
							.setContentTitle("正在进行模拟init.d")
							.setContentText("正在运行:" + list.get(i))
							.setSmallIcon(R.drawable.logo)
							.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
							.setAutoCancel(true)
							.build();
					// One id serves every script and the closing notice, so only the latest one
					// shows.
					no.notify(8848, baseNF);

					try {
						Process p = new ProcessBuilder("su").start();
						OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
						BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
						o.write("cd /system/etc/init.d\n");
						o.write("sh " + list.get(i) + "\n");
						// exit ends the shell after the script, and reading stdout until null
						// waits for the script to finish before the next one starts.
						o.write("exit\n");
						o.flush();
						while (b.readLine() != null) {}
						b.close();
						o.close();
						p.destroy();
					} catch (IOException e) {}
				}
				NotificationManager no = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				@SuppressWarnings("deprecation")
				Notification baseNF = new Notification.Builder(getApplicationContext())
						.setContentTitle("模拟init.d完成")
						.setContentText("Enjoy!")
						.setSmallIcon(R.drawable.logo)
						.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
						.setAutoCancel(true)
						.build();
				no.notify(8848, baseNF);
			}

		}
	}
	public class random_boot extends Thread {
		public void run() {
			if (sh.getBoolean("random", false)) {
				try {
					Process p = new ProcessBuilder("su").redirectErrorStream(true).start();
					OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
					BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
					// Unsaved thresholds default to -1, and that value is still echoed to the
					// node.
					o.write("echo " + sh.getInt("random_write", -1) + " > /proc/sys/kernel/random/write_wakeup_threshold\n");
					o.write("echo " + sh.getInt("random_read", -1) + " > /proc/sys/kernel/random/read_wakeup_threshold\necho\n");
					o.flush();
					b.readLine();
					b.close();
					p.destroy();
					NotificationManager no = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					@SuppressWarnings("deprecation")
					Notification baseNF = new Notification.Builder(getApplicationContext())
							.setContentTitle("熵池配置已经应用!")
							.setContentText("Enjoy！")
							.setAutoCancel(true)
							.setSmallIcon(R.drawable.logo)
							.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
							.build();
					no.notify(6, baseNF);
				} catch (Exception e) {}
			}
		}
	}
	public class io_boot extends Thread {
		public void run() {
			// The saved command text is sent as it is, with echo ok appended directly, so it must
			// end in a newline for echo ok to run as its own command.
			String cmd = sh.getString("iocmd", null);
			if (cmd != null) {
				try {
					Process p = Runtime.getRuntime().exec("su");
					OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
					BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
					o.write(cmd + "echo ok\n");
					o.flush();
					b.readLine();
					b.close();
					p.destroy();
					NotificationManager no = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					@SuppressWarnings("deprecation")
					Notification baseNF = new Notification.Builder(getApplicationContext())
							.setContentTitle("I/O配置已应用！")
							.setContentText("Enjoy！")
							.setSmallIcon(R.drawable.logo)
							.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
							.setAutoCancel(true)
							.build();
					no.notify(12, baseNF);
				} catch (IOException e) {}
			}
		}
	}
	public class sh_boot extends Thread {
		public void run() {
			if (sh.getString("shcmd", null) != null) {
				try {
					// Waits three seconds before running the saved commands, while the other tweak
					// threads go on in parallel.
					Thread.sleep(3000);
					Process p = Runtime.getRuntime().exec("su");
					OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
					BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
					// As with iocmd, the saved text must end in a newline so the appended echo
					// runs as a separate command.
					o.write(sh.getString("shcmd", null));
					o.write("echo\n");
					o.flush();
					b.readLine();
					b.close();
					p.destroy();
					NotificationManager no = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					@SuppressWarnings("deprecation")
					Notification baseNF = new Notification.Builder(getApplicationContext())
							.setContentTitle("核心开关配置已应用！")
							.setContentText("Enjoy！")
							.setSmallIcon(R.drawable.logo)
							.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
							.setAutoCancel(true)
							.build();
					no.notify(13, baseNF);
				} catch (Exception e) {}
			}
		}
	}
	class zuk_oc extends Thread {
		public void run() {
			if (sh.getBoolean("zuk_oc", false)) {
				try {
					Process p = new ProcessBuilder("su").redirectErrorStream(true).start();
					OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
					BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
					// Writes a fixed limit string for four CPUs, makes the node read-only, then
					// sets the overfreq flag; the echoed marker line is read before the shell is
					// destroyed.
					o.write("echo \"0:4294967295 1:4294967295 2:4294967295 3:4294967295\" > /sys/module/msm_performance/parameters/cpu_max_freq\n");
					o.write("chmod 444 /sys/module/msm_performance/parameters/cpu_max_freq\n");
					o.write("echo 1 > /sys/module/msm_performance/parameters/overfreq\n");
					o.write("echo by sample_user\n");
					o.flush();
					b.readLine();
					b.close();
					p.destroy();
					NotificationManager no = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					@SuppressWarnings("deprecation")
					Notification baseNF = new Notification.Builder(getApplicationContext())
							.setContentTitle("ZUK超频已经应用！")
							.setContentText("Enjoy！")
							.setSmallIcon(R.drawable.logo)
							.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
							.setAutoCancel(true)
							.build();
					no.notify(1458, baseNF);
				} catch (IOException e) {}
			}
		}
	}
}
