package com.belrivio.La.systemtoolbox;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import extraclasses.ListSave;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Started by power_receiver on plug-in and unplug: adds the time, the state saved in "c_now" and
 * the battery level to the records under "cjl", then stops.
 */
public class cjl_service extends Service {
	@Override
	public IBinder onBind(Intent p1) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences sh = getSharedPreferences("main", MODE_PRIVATE);
		ListSave listSave = new ListSave();
		// The whole list is read, extended by one record and written back.
		ArrayList records = listSave.toList(sh.getString("cjl", ""));
		// Stays "?" when capacity can't be read, giving "电量?%".
		String level = "?";
		try {
			BufferedReader b = new BufferedReader(new FileReader("/sys/class/power_supply/battery/capacity"));
			level = b.readLine();
			b.close();
		} catch (Exception e) {}
		// The record is only right if "c_now" was updated before this service was started.
		String state = sh.getBoolean("c_now", false) ? "插入充电器" : "拔出充电器";
		records.add(new SimpleDateFormat("MM月dd日HH:mm:ss").format(System.currentTimeMillis()) + " " + state + " 电量" + level + "%");
		// commit writes synchronously, so the record is stored before stopSelf.
		sh.edit().putString("cjl", listSave.toString(records)).commit();
		stopSelf();
		return START_NOT_STICKY;
	}
}
