package com.belrivio.La.systemtoolbox;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Power notice: while charging ("c_now") with "b_n" set, an ongoing notification shows the
 * charging current and the power from the saved charger voltage "c_v" (mV), refreshed every
 * second. Unplugged, "b_n" cleared or the extra gb=false remove it and stop the service.
 */
public class background_service extends Service {
	static final int ID = 2333;
	SharedPreferences sh;
	NotificationManager no;
	Handler handler = new Handler();
	Runnable refresh = new Runnable() {
		@Override
		public void run() {
			show();
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public IBinder onBind(Intent p1) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sh = getSharedPreferences("main", MODE_PRIVATE);
		no = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Clearing first keeps a single refresh chain. Each start would otherwise add another
		// chain of one-second posts.
		handler.removeCallbacks(refresh);
		// A sticky restart delivers a null intent, which counts as gb=true so the preferences
		// decide.
		boolean gb = intent == null || intent.getBooleanExtra("gb", true);
		if (gb && sh.getBoolean("b_n", false) && sh.getBoolean("c_now", false)) {
			refresh.run();
		} else {
			no.cancel(ID);
			stopSelf();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(refresh);
		no.cancel(ID);
		super.onDestroy();
	}

	// current_now is in µA; mA times mV gives µW.
	void show() {
		int ma = 0;
		try {
			BufferedReader b = new BufferedReader(new FileReader("/sys/class/power_supply/battery/current_now"));
			// Example: current_now 1500000 µA gives 1500 mA. An unreadable node leaves 0.
			ma = Integer.parseInt(b.readLine().trim()) / 1000;
			b.close();
		} catch (Exception e) {}
		// The cast avoids integer division. Example: 1500 mA at c_v 5000 mV is 7500000 / 1000000 =
		// 7.50 W.
		double watt = ma * (double) sh.getInt("c_v", 0) / 1000000;
		@SuppressWarnings("deprecation")
		Notification notification = new Notification.Builder(getApplicationContext())
				.setContentTitle("正在充电")
				.setContentText("电流：" + ma + "mA  功率：" + String.format("%.2f", watt) + "W")
				.setSmallIcon(R.drawable.logo)
				.setOngoing(true)
				.build();
		no.notify(ID, notification);
	}
}
