/*
 * Runs scheduled tasks in a background service that holds a partial wake lock while a task
 * executes. On each start it reloads the action, name, type and su lists from preferences and
 * registers one ttdreceiver for all stored actions. When the start intent's action extra equals a
 * stored action, it starts an su thread for that index. The lock thread waits on the shared done
 * flag and then releases the wake lock; su sets done after running the command, posting its output
 * as a notification and marking one-shot tasks as expired. A start whose action extra is boot
 * clears all task lists first.
 */
package com.belrivio.La.systemtoolbox;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.PowerManager;

import extraclasses.ListSave;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

//定时任务执行类

public class todoservice extends Service {
	ArrayList action = new ArrayList();
	ArrayList name = new ArrayList();
	ArrayList type = new ArrayList();
	ArrayList su = new ArrayList();
	ListSave listSave = new ListSave();
	/**
	 * Read by each new su thread when it is constructed.
	 */
	int taskIndex;
	/**
	 * Shared by the su and lock threads; true lets the lock thread release the wake lock.
	 */
	boolean done = false;
	/**
	 * Decides whether onDestroy really ends the service or starts it again.
	 */
	boolean canbekill;
	PowerManager.WakeLock wakeLock = null;
	SharedPreferences prefs;
	SharedPreferences.Editor editor ;
	ttdreceiver tr;



	@Override
	public IBinder onBind(Intent p1) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		acquireWakeLock();

		String ac = null;
		boolean needlock = false;
		try
		{
			// A null intent or missing extras throws here and leaves ac null; extras without the
			// key give "".
			ac = intent.getExtras().getString("action", "");
		}
		catch (Exception e) 
		{}

		// A boot start removes all five task keys; the ttd flag is kept.
		if (ac != null && ac.equals("boot"))
		{		
			editor.remove("id");
			editor.remove("action");
			editor.remove("name");
			editor.remove("type");
			editor.remove("su");
			editor.commit();
		}

		// With ttd off the service stops itself, and canbekill lets onDestroy complete normally.
		if (!prefs.getBoolean("ttd", false))
		{
			//未启用定时任务
			canbekill = true;
			stopSelf();
		}else{
			canbekill = false;
			// With no stored actions, no receiver is registered and the lists keep their earlier
			// contents.
			String actions = prefs.getString("action", null);
			IntentFilter filter = new IntentFilter();
			if(actions != null)
			{
				action = listSave.toList(actions);
				name = listSave.toList(prefs.getString("name", ""));
				type = listSave.toList(prefs.getString("type", ""));
				su = listSave.toList(prefs.getString("su", ""));
				for(int i = 0; i < action.size(); i++)
				{
					filter.addAction(action.get(i).toString());
				}
				//换下上次注册的接收器，每个任务只执行一次
				if (tr != null)
					unregisterReceiver(tr);
				tr = new ttdreceiver();
				registerReceiver(tr, filter);
			}
			if(ac != null)
				for (int fi = 0; fi < action.size(); fi++)
				{
					// For example, if ac equals the action at index 2, taskIndex becomes 2 and the
					// su thread built next copies 2.
					if(ac.equals(action.get(fi).toString()))
					{
						taskIndex = fi;		
						needlock = true;
						new su().start();
					}
				}
		}
		// When no task matched, done is set at once so the lock thread releases the wake lock
		// almost immediately.
		if(!needlock)
			{
				done = true;
			}
		new lock().start();
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void acquireWakeLock()
    {
        // Only acquires when no lock is held, so overlapping starts share one wake lock.
        if (wakeLock == null)
        {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			//用于锁定CPU
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "镧•系统工具箱的定时任务唤醒锁");
            if (wakeLock != null)
            {
                wakeLock.acquire();
            }
        }
    }
	
	private void releaseWakeLock()
    {
        if (wakeLock != null)
        {
            wakeLock.release();
            // Cleared so the next acquireWakeLock creates a new lock.
            wakeLock = null;
        }
    }

	@Override
	public void onCreate() {
		super.onCreate();

		// The main preferences file holds the ttd flag and the task lists.
		prefs = getSharedPreferences("main", MODE_PRIVATE);
		editor = prefs.edit();
		
	}

	@Override
	public void onDestroy() {
		// When canbekill is false, the service starts itself again instead of finishing
		// destruction.
		if (canbekill)
			super.onDestroy();
		else
			startService(new Intent(todoservice.this, todoservice.class));
	}

	
	public class lock extends Thread
	{

		@Override
		public void run() {
			while (!done)
			{
				//线程等待完成
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{}
			}
			// Reset so the next start command waits again.
			done = false;
			releaseWakeLock();
		}

	}

	public class su extends Thread{
		// The task this thread was started for; a later start command may change the service's.
		int taskIndex = todoservice.this.taskIndex;
		
		@Override
		public void run() {
			String re = "";
			try
			{
				Process process = new ProcessBuilder("su")
					.redirectErrorStream(true).start();

				OutputStreamWriter os = new OutputStreamWriter(process.getOutputStream());
				BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String result = "";

				// The task's command is followed by an echo of the marker, so the loop knows where
				// its output ends.
				os.write(todoservice.this.su.get(taskIndex) + "\n");
				os.write("echo task_end_marker_5821\n");
				os.flush();

				while (true)
				{
					result = br.readLine();
					// null: the shell ended before the marker; what it printed is still shown
					if (result == null || result.equals("task_end_marker_5821"))
					{
						// The notification carries every output line gathered before the marker or
						// end of stream.
						Notification notification = new Notification.Builder(getApplicationContext())
							.setContentTitle("定时任务：" + name.get(taskIndex).toString())
							.setContentText("返回值：" + re)
							.setSmallIcon(R.drawable.logo)
							.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
							.build();
						NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						// The id is taskIndex + 100 (task 0 uses 100), so a rerun replaces that
						// task's previous notification.
						manager.notify(taskIndex + 100, notification);
						break;
					}
					re += result + "\n";

				}
				os.close();
				br.close();
				process.destroy();
			}
			catch (Exception e)
			{}
			// This runs even if the command threw; a one-shot task gets the [已过期] prefix saved,
			// but it stays in every list.
			if(type.get(taskIndex).toString().equals("false"))
			{
				name.set(taskIndex, "[已过期]" + name.get(taskIndex));
				editor.putString("name",  listSave.toString(name));
				editor.commit();
			}
			// Lets the lock thread release the wake lock.
			done = true;
		}

	}
}
