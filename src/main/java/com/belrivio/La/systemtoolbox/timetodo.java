package com.belrivio.La.systemtoolbox;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import extraclasses.ListSave;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

//定时任务类

public class timetodo extends BaseActivity {
    /**
     * Used for every toList/toString round trip between a preference string and its task list.
     */
    ListSave listSave = new ListSave();
	AlertDialog dialog;
	Switch ttdSwitch;
	EditText timeEdit,nameEdit,commandEdit;
	ListView taskList;
	Spinner typeSpinner,unitSpinner,commandSpinner;
	ArrayList action;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timetodo);

		action = listSave.toList(sh.getString("action", ""));

		LayoutInflater layoutinflater=LayoutInflater.from(this);
		// The dialog view is inflated once and reused on every show, so its fields keep the values
		// from the previous addition.
		View v = layoutinflater.inflate(R.layout.timetodo_dialog, null);
		ttdSwitch = this.findViewById(R.id.timetodoSwitch1);
		timeEdit = v.findViewById(R.id.timetododialogEditText1);
		nameEdit = v.findViewById(R.id.timetododialogEditText2);
		commandEdit = v.findViewById(R.id.timetododialogEditText3);
		taskList = this.findViewById(R.id.timetodoListView1);
		typeSpinner = v.findViewById(R.id.timetododialogSpinner1);
		// Position 0 makes a repeating task and position 1 a one-shot task; the confirm handler
		// tests these positions.
		String[] typearr = {"每", "过"};
		typeSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, typearr));
		unitSpinner = v.findViewById(R.id.timetododialogSpinner2);
		// Positions 0, 1 and 2 are hours, minutes and seconds; the confirm handler converts the
		// typed number to milliseconds by position.
		String[] unitarr = {"小时", "分钟", "秒"};
		unitSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, unitarr));
		commandSpinner = v.findViewById(R.id.timetododialogSpinner3);
		// Position 0 runs "fstrim -v /data", position 1 runs "reboot -p", and position 2 runs
		// whatever is typed into commandEdit.
		String[] commandarr = {"fstrim /data", "关机", "自定义命令"};
		commandSpinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, commandarr));
		commandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> p1, View p2, int p3, long p4) {
					// Only the custom-command entry shows the free-text field.
					if(p3 == 2){
						commandEdit.setVisibility(View.VISIBLE);
					}else{
						commandEdit.setVisibility(View.GONE);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> p1){
					
				}
			
		});

		
		if(sh.getBoolean("ttd", false)){
			ttdSwitch.setChecked(true);
		}

		dialog = new AlertDialog.Builder(this).setTitle("加入任务").setView(v)
			.setPositiveButton("确认",new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface p1, int p2) {
					try{
						// Empty or non-numeric text throws here, and the catch below shows a toast
						// before anything is saved.
						long time = Long.parseLong(timeEdit.getText().toString());
						String name = nameEdit.getText().toString();
						String su = "";
						long timenow = System.currentTimeMillis();

						// The current milliseconds cast to int keeps their low 32 bits; this id is
						// both the PendingIntent request code and the suffix of the broadcast
						// action.
						int id = (int)timenow;
						// Worked values: 2 hours gives 3600*2*1000 = 7,200,000 ms, 5 minutes gives
						// 300,000 ms and 30 seconds gives 30,000 ms.
						if(unitSpinner.getSelectedItemPosition() == 0){
							time = 3600L*time*1000L;
						}
						if(unitSpinner.getSelectedItemPosition() == 1){
							time = 60L*time*1000L;
						}
						if(unitSpinner.getSelectedItemPosition() == 2){
							time = 1000L*time;
						}
						// ArrayAdapter item ids equal their positions, so comparing the selected
						// id with 0–2 picks the same entries as the positions listed above.
						if(commandSpinner.getSelectedItemId() == 0){
							su = "fstrim -v /data";
						}
						if(commandSpinner.getSelectedItemId() == 1){
							su = "reboot -p";
						}
						if(commandSpinner.getSelectedItemId() == 2){
							su = commandEdit.getText().toString();
						}
											
						// The action string and request code together identify this task's
						// PendingIntent; the long-press handler rebuilds the same pair to cancel
						// it.
						Intent intent = new Intent("La.systemtools." + id);
						PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
						AlarmManager am = (AlarmManager)getApplicationContext().getSystemService(ALARM_SERVICE);
						// Any alarm already registered under an equal PendingIntent is cleared
						// before the new one is set.
						am.cancel(pendingIntent);
						//保存ID
						ArrayList ids = listSave.toList(sh.getString("id", ""));
						// The id goes in first, and action, name, type and su each get one entry
						// below, so one index refers to one task in all five lists.
						ids.add(id);
						se.putString("id", listSave.toString(ids));
						se.commit();

						//保存到Action
						ArrayList action = listSave.toList(sh.getString("action", ""));
						action.add("La.systemtools." + id);
						se.putString("action", listSave.toString(action));
						se.commit();

						ArrayList names = listSave.toList(sh.getString("name", ""));
						ArrayList sus = listSave.toList(sh.getString("su", ""));
						String timeText = timeEdit.getText().toString();
						ArrayList<Boolean> types = listSave.toList(sh.getString("type", ""));
						if(typeSpinner.getSelectedItemPosition() == 0){					
							if(unitSpinner.getSelectedItemPosition() == 0){
								names.add(name + "(每" + timeText + "小时执行一次)");}
							if(unitSpinner.getSelectedItemPosition() == 1){
								names.add(name + "(每" + timeText + "分钟执行一次)");}
							if(unitSpinner.getSelectedItemPosition() == 2){
								names.add(name + "(每" + timeText + "秒执行一次)");}
								
							// true marks a repeating task; the alarm starts at timenow, so the
							// command runs right away and then every time ms, waking the device.
							types.add(true);
							//设置每XX时间执行的定时任务
							am.setRepeating(AlarmManager.RTC_WAKEUP, timenow, time, pendingIntent);
						}
					
						if(typeSpinner.getSelectedItemPosition() == 1){
							// The name shows the due time; for example, confirming at 10时00分 with
							// 90 minutes yields "(到…11时30分后执行)".
							SimpleDateFormat format = new SimpleDateFormat("MM月dd日HH时mm分");
							names.add(name + "(到" + format.format(timenow + time) + "后执行)");
							types.add(false);
							//设置过XX时间后执行一次的定时任务
							am.set(AlarmManager.RTC_WAKEUP, timenow + time, pendingIntent);
						}

						sus.add(su);
						se.putString("su",  listSave.toString(sus));
						se.commit();

						se.putString("name", listSave.toString(names));
						se.commit();

						se.putString("type", listSave.toString(types));
						se.commit();

						// A fresh start makes the service reload the actions and register a
						// receiver that includes the new one.
						startService(new Intent(timetodo.this, todoservice.class));
						
						init();
					}
					catch(Exception e){
						toast("出错了");
					}
				}
				
			}).setNegativeButton("取消", null)
			.create();

			// Both branches start the service; it stops itself when ttd is false and otherwise
			// registers receivers for the stored actions.
			ttdSwitch.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View p1) {
						if(ttdSwitch.isChecked()){
							se.putBoolean("ttd", true);
							se.commit();
							startService(new Intent(timetodo.this, todoservice.class));
						}
						else{
							se.putBoolean("ttd", false);
							se.commit();
							startService(new Intent(timetodo.this, todoservice.class));
						}
					}
				
			});

			init();
	}
	
	/**
	 * Rows follow stored order, prefixed [循环任务] when the type reads "true" and [单次任务] otherwise;
	 * the loop runs to ids.size(), so names and types need at least that many entries.
	 */
	public void init(){
		ArrayList ids = listSave.toList(sh.getString("id", ""));
		ArrayList names = listSave.toList(sh.getString("name", ""));
		ArrayList types = listSave.toList(sh.getString("type", ""));

		ArrayList nr = new ArrayList();
		for(int i = 0; i < ids.size(); i++){
			if(types.get(i).toString().equals("true")){
				nr.add("[循环任务]" + names.get(i));
			}
			else{
				nr.add("[单次任务]" + names.get(i));
			}
		}

		//显示任务
		taskList.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, nr));
		// The row position p3 equals the task index, because rows are built in stored list order.
		taskList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

				@Override
				public boolean onItemLongClick(AdapterView<?> p1, View p2, int p3, long p4) {
					// The lists are read again from preferences so p3 indexes what is stored now.
					ArrayList ids = listSave.toList(sh.getString("id", ""));
					ArrayList action = listSave.toList(sh.getString("action", ""));
					ArrayList names = listSave.toList(sh.getString("name", ""));
					ArrayList types = listSave.toList(sh.getString("type", ""));
					ArrayList sus = listSave.toList(sh.getString("su", ""));


					// The action and request code match those used at creation, so cancel finds
					// the same alarm.
					Intent intent = new Intent(action.get(p3).toString());
					PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), Integer.parseInt(ids.get(p3).toString()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
					AlarmManager am = (AlarmManager)getApplicationContext().getSystemService(ALARM_SERVICE);
					am.cancel(pendingIntent);

					
					
					// The same index is removed from all five lists to keep them aligned.
					ids.remove(p3);
					action.remove(p3);
					names.remove(p3);
					types.remove(p3);
					sus.remove(p3);

					se.putString("id", listSave.toString(ids));

					se.putString("action", listSave.toString(action));

					se.putString("name", listSave.toString(names));

					se.putString("type",  listSave.toString(types));

					se.putString("su", listSave.toString(sus));
					se.commit();
					
					// Starting the service again rebuilds its receiver filter without the removed
					// action.
					startService(new Intent(getApplicationContext(), todoservice.class));
					
					init();
					
					// Returning false leaves the long press unconsumed.
					return false;
				}
			
		});

	}
	
	
	/**
	 * Opens the single dialog built in onCreate.
	 */
	public void add(View v){
		dialog.show();
	}
	

	
}
