/*
 * Shows and changes CPU and GPU frequency settings through a root shell, reading and writing sysfs
 * files under /sys/bus/cpu/devices and /sys/class/kgsl/kgsl-3d0/devfreq. Each read or write starts
 * its own su process, writes shell commands to its stdin and reads stdout line by line, then
 * destroys the process. Choosing a core in cpuSpinner runs getfreqlist and getgovlist for it.
 * Choosing a governor writes it and reloads its tunables through getgovs, and yy writes an edited
 * tunable value back. The fields cpus and govn carry the current core and governor between these
 * steps, and the boot checkbox runs on_boot on a worker thread to copy the current settings into
 * saved keys.
 */
package com.belrivio.La.systemtoolbox;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import extraclasses.ListSave;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Each spinner is filled from a list field and its listener indexes that field with the selected
 * position, so a list must not be replaced without also rebinding its adapter.
 */
public class cpun extends BaseActivity {
	Spinner cpuSpinner,maxFreqSpinner,minFreqSpinner,governorSpinner,tunableSpinner,gpuMaxSpinner,gpuMinSpinner,gpuGovernorSpinner;
	EditText tunableEdit;
	CheckBox bootCheck;
	AlertDialog progressDialog;
	/**
	 * Device entry names printed by ls /sys/bus/cpu/devices, in that order, such as cpu0. init
	 * fills it, and on_boot uses only its size as the number of cores.
	 */
	ArrayList cpu = new ArrayList();
	/**
	 * Frequency tokens of the selected core; the max and min spinners share this list through one
	 * adapter.
	 */
	ArrayList freq = new ArrayList();
	/**
	 * Entry name of the core chosen in cpuSpinner, inserted into every per-core sysfs path.
	 */
	String cpus;
	/**
	 * Available governors of the core, tunable names of its current governor, and the GPU
	 * frequency and governor tokens; each is replaced by a new list on every reload.
	 */
	ArrayList gov,govs,gpufreq,gpugov;
	/**
	 * Governor name read last by getgovs. The tunable listener and yy build paths from it, so it
	 * must name the directory that govs was listed from.
	 */
	String govn = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cpun);
		cpuSpinner = findViewById(R.id.cpunSpinner1);
		maxFreqSpinner = findViewById(R.id.cpunSpinner2);
		minFreqSpinner = findViewById(R.id.cpunSpinner3);
		governorSpinner = findViewById(R.id.cpunSpinner4);
		tunableSpinner = findViewById(R.id.cpunSpinner5);
		gpuMaxSpinner = findViewById(R.id.cpunSpinner6);
		gpuMinSpinner = findViewById(R.id.cpunSpinner7);
		gpuGovernorSpinner = findViewById(R.id.cpunSpinner8);
		tunableEdit = findViewById(R.id.cpunEditText1);
		bootCheck = findViewById(R.id.cpunCheckBox1);
		// Built once here and shown only while on_boot runs; setCancelable(false) keeps the user
		// from dismissing it.
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("请稍候...").setView(LayoutInflater.from(this).inflate(R.layout.circle, null)).setCancelable(false);
		progressDialog = b.create();
		// Only restores the checkbox from the saved flag; it does not start on_boot.
		if (sh.getBoolean("cpun_on_boot", false)){
			bootCheck.setChecked(true);
		}
		bootCheck.setOnClickListener(new  View.OnClickListener(){
			@Override
			public void onClick(View p1)
			{
				// Saving boot settings is gated on BaseActivity.isfull. Without it the flag is
				// cleared, the box is unchecked again and a notice is shown, so the saved flag
				// stays false.
				if(BaseActivity.isfull){
					if (bootCheck.isChecked()){
						// The snapshot runs on a worker thread so the root shell reads do not
						// block the UI. The flag is committed at once, before the thread has
						// finished.
						progressDialog.show();
						new on_boot().start();
						se.putBoolean("cpun_on_boot",true);
						se.commit();
					}else{
						// Unchecking only clears the flag; values saved by an earlier snapshot are
						// left in place.
						se.putBoolean("cpun_on_boot",false);
						se.commit();
					}
				}else{
					se.putBoolean("cpun_on_boot",false);
					se.commit();
					bootCheck.setChecked(false);
					toast(getResources().getString(R.string.need_jz));
				}
			}
		});
		// Both calls run their root shell commands on the UI thread, and init's listing must
		// finish before cpuSpinner gets its adapter.
		init();
		getgpufreq();
	}

	/**
	 * Worker that copies each core's max, min and governor, plus the values of that governor's
	 * tunables, into keys indexed by core number.
	 */
	public class on_boot extends Thread{

		@Override
		public void run(){
				// Cores are addressed as cpu plus the loop index, so the entries in cpu are taken
				// to be cpu0 to cpuN-1. For example, four entries mean cpu0 through cpu3 are read.
				for (int i = 0;i < cpu.size();i++){
					try{
						// Each read uses its own su process. cat is sent without a trailing
						// marker, so readLine returns the file's first line. A failure is
						// swallowed and only skips that key.
						Process p = Runtime.getRuntime().exec("su");
						OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
						BufferedReader b  = new BufferedReader(new InputStreamReader(p.getInputStream()));
						o.write("cat /sys/bus/cpu/devices/cpu" + i + "/cpufreq/scaling_max_freq\n");
						o.flush();
						// The key is cpu, the index and max; for example, the third core uses
						// cpu2max.
						se.putString("cpu" + i + "max",b.readLine());
						b.close();
						p.destroy();
					}catch (Exception es){}
					try{
						Process p = Runtime.getRuntime().exec("su");
						OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
						BufferedReader b  = new BufferedReader(new InputStreamReader(p.getInputStream()));
						o.write("cat /sys/bus/cpu/devices/cpu" + i + "/cpufreq/scaling_min_freq\n");
						o.flush();
						se.putString("cpu" + i + "min",b.readLine());
						b.close();
						p.destroy();
					}catch (Exception es){}
					try{
						Process p = Runtime.getRuntime().exec("su");
						OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
						BufferedReader b  = new BufferedReader(new InputStreamReader(p.getInputStream()));
						o.write("cat /sys/bus/cpu/devices/cpu" + i + "/cpufreq/scaling_governor\n");
						o.flush();
						se.putString("cpu" + i + "gov",b.readLine());
						b.close();
						p.destroy();
					}catch (Exception es){}
					// Committed before govdir is built, because govdir reads the governor back
					// through the key that was just put.
					se.commit();
					// g1 holds the tunable names of cpu i's own governor and g2 their values read
					// from cpu i, at the same positions.
					String govdir = "/sys/bus/cpu/devices/cpu" + i + "/cpufreq/" + sh.getString("cpu" + i + "gov", null);
					ArrayList g1 = new ArrayList();
					// Empty lines are dropped so that only entry names reach g1.
					for (String name : sh("ls " + govdir + " 2>/dev/null").split("\n"))
						if (!name.equals(""))
							g1.add(name);
					ArrayList g2 = new ArrayList(); 
					for (int c = 0;c < g1.size();c++){
						try{
							Process p = Runtime.getRuntime().exec("su");
							OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
							BufferedReader b  = new BufferedReader(new InputStreamReader(p.getInputStream()));
							o.write("cat " + govdir + "/" + g1.get(c) + "\n");
							// The extra echo makes the shell print a line even when the file is
							// empty, so readLine returns an empty string and does not wait.
							o.write("echo\n");
							o.flush();
							g2.add(b.readLine());
							b.close();
							p.destroy();
						}catch (Exception ess){}
					}
					ListSave l = new ListSave();
						// Both lists are stored per core as the text that ListSave produces, under
						// cpu<i>govs for names and cpu<i>govss for values.
						se.putString("cpu" + i + "govs",l.toString(g1));
						se.putString("cpu" + i + "govss",l.toString(g2));
						se.commit();
					// These index the GPU lists with the spinner positions. They only hold values
					// once getgpufreq has filled gpufreq and gpugov; without the GPU nodes they
					// stay empty and no GPU value is saved.
					if (!gpufreq.isEmpty()){
						se.putString("gpu_max",gpufreq.get(gpuMaxSpinner.getSelectedItemPosition()).toString());
						se.putString("gpu_min",gpufreq.get(gpuMinSpinner.getSelectedItemPosition()).toString());
					}
					if (!gpugov.isEmpty())
						se.putString("gpu_gov",gpugov.get(gpuGovernorSpinner.getSelectedItemPosition()).toString());
						se.commit();
					progressDialog.dismiss();
				}
			}
	}
	
	/**
	 * Click handler that opens the gtsh activity. It shares its name with the sh call used in
	 * on_boot but takes a View.
	 */
	public void sh(View v){
		startActivity(new Intent(getApplicationContext(),gtsh.class));
	}
	
	/**
	 * Lists CPU device entries through one root shell. Because the shell stays open, the echo
	 * after ls prints a marker line, and that line is what ends the read loop. Each line read
	 * before the marker becomes one entry in cpu.
	 */
	public void init(){
		try{
			Process p = Runtime.getRuntime().exec("su");
			OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
			BufferedReader b  = new BufferedReader(new InputStreamReader(p.getInputStream()));
			o.write("ls /sys/bus/cpu/devices\necho by example_user\n");
			o.flush();
			while(true){
				String s = b.readLine();
				// If the shell ends before printing the marker (root denied), readLine returns null
				// and the CPUs read so far are listed.
				if (s == null || s.equals("by example_user")){
					b.close();
					p.destroy();
					// The adapter is bound only after the whole listing has been read, so the
					// spinner shows every core at once.
					ArrayAdapter adap = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item,cpu);
					cpuSpinner.setAdapter(adap);
					cpuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

							@Override
							public void onItemSelected(AdapterView<?> p1, View p2, int p3, long p4)
							{
								// Selecting a core stores its entry name and reloads its frequency
								// and governor controls. The spinner reports its initial selection
								// too, which loads the first core when the list appears.
								cpus = cpu.get(p3).toString();
								getfreqlist();
								getgovlist();
							}

							@Override
							public void onNothingSelected(AdapterView<?> p1)
							{
							}
						});
					break;
				}else{
					cpu.add(s);
				}
			}
		}catch (IOException e){}
	}

	/**
	 * Reads the GPU's available frequencies and governors from the kgsl devfreq node and binds
	 * them to the three GPU spinners. It selects the current values and then installs listeners
	 * that write a chosen value back.
	 */
	public void getgpufreq(){
		gpufreq = new ArrayList();
		gpugov = new ArrayList();
		try{
			Process p = Runtime.getRuntime().exec("su");
			OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
			BufferedReader b  = new BufferedReader(new InputStreamReader(p.getInputStream()));
			// The echo after cat ensures a line can be read even if the file has no trailing
			// newline or is empty. Only the first line is parsed.
			o.write("cat /sys/class/kgsl/kgsl-3d0/devfreq/available_frequencies\necho\n");
			o.flush();
			String s = b.readLine();
			b.close();
			p.destroy();
			int i = 0;
			String of = "";
			try{
				// Splits the line on spaces one character at a time, and runs of spaces give no
				// empty tokens. The loop ends when substring passes the end and throws, and the
				// catch then adds the last token. For example, "200 400  600" gives 200, 400 and
				// 600. If s is null, the first substring throws, nothing is added and gpufreq
				// stays empty.
				while (true){
					String cache = s.substring(i,i + 1);
					if (!cache.equals(" ")){
						of += cache;
					}else{
						if (!of.equals("")){
							gpufreq.add(of);
						}
						of = "";
					}
					i ++;
				}
			}catch (Exception ess){
				if (!of.equals("")){
					gpufreq.add(of);
				}
			}
		}catch (Exception e){}
		// The list is filled before the adapter is built. gpuMaxSpinner and gpuMinSpinner share one
		// adapter, so both show the same frequencies.
		final ArrayAdapter adap = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item,gpufreq);
		runOnUiThread(new Runnable(){
				@Override
				public void run()
				{
					gpuMaxSpinner.setAdapter(adap);
					gpuMinSpinner.setAdapter(adap);
				}
			});
		try{
			Process p = Runtime.getRuntime().exec("su");
			OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
			BufferedReader b  = new BufferedReader(new InputStreamReader(p.getInputStream()));
			o.write("cat /sys/class/kgsl/kgsl-3d0/devfreq/max_freq\necho\n");
			o.flush();
			String s = b.readLine();
			b.close();
			p.destroy();
			// num gives the position of the current max in gpufreq, or -1 when the value is not
			// listed.
			gpuMaxSpinner.setSelection(num(gpufreq,s),true);
		}catch (Exception e){}
		try{
			Process p = Runtime.getRuntime().exec("su");
			OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
			BufferedReader b  = new BufferedReader(new InputStreamReader(p.getInputStream()));
			o.write("cat /sys/class/kgsl/kgsl-3d0/devfreq/min_freq\necho\n");
			o.flush();
			String s = b.readLine();
			b.close();
			p.destroy();
			gpuMinSpinner.setSelection(num(gpufreq,s),true);
		}catch (Exception e){}
		// Attached after the current values are selected. Each choice writes the token at that
		// position to max_freq. The trailing echo and readLine wait until the shell has run the
		// write before the process is destroyed.
		gpuMaxSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> p1, View p2, int p3, long p4)
				{
						try{
							Process p = Runtime.getRuntime().exec("su");
							OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
							BufferedReader b  = new BufferedReader(new InputStreamReader(p.getInputStream()));
							o.write("echo " + gpufreq.get(p3) + " > /sys/class/kgsl/kgsl-3d0/devfreq/max_freq\necho\n");
							o.flush();
							b.readLine();
							b.close();
							p.destroy();
						}catch (Exception e){}
				}

				@Override
				public void onNothingSelected(AdapterView<?> p1)
				{
				}
			});
		// Works like the max listener but writes min_freq. The two spinners are independent, and
		// each writes only its own file.
		gpuMinSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> p1, View p2, int p3, long p4)
				{
					try{
						Process p = Runtime.getRuntime().exec("su");
						OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
						BufferedReader b  = new BufferedReader(new InputStreamReader(p.getInputStream()));
						o.write("echo " + gpufreq.get(p3) + " > /sys/class/kgsl/kgsl-3d0/devfreq/min_freq\necho\n");
						o.flush();
						b.readLine();
						b.close();
						p.destroy();
					}catch (Exception e){}
				}

				@Override
				public void onNothingSelected(AdapterView<?> p1)
				{
				}
			});
		try{
			Process p = Runtime.getRuntime().exec("su");
			OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
			BufferedReader b  = new BufferedReader(new InputStreamReader(p.getInputStream()));
			// Parsed with the same space-splitting loop into gpugov. Here the process is destroyed
			// inside the catch that ends the loop.
			o.write("cat /sys/class/kgsl/kgsl-3d0/devfreq/available_governors\necho\n");
			o.flush();
			String s = b.readLine();
			b.close();
			int i = 0;
			String of = "";
			try{
				while (true){
					String cache = s.substring(i,i + 1);
					if (!cache.equals(" ")){
						of += cache;
					}else{
						if (!of.equals("")){
							gpugov.add(of);
						}
						of = "";
					}
					i ++;
				}
			}catch (Exception ess){
				if (!of.equals("")){
					gpugov.add(of);
				}
				p.destroy();
			}
		}catch (Exception e){}
		final ArrayAdapter madap = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item,gpugov);
		// Unlike the frequency adapter, this one is set directly on the calling thread.
		gpuGovernorSpinner.setAdapter(madap);
		try{
			Process p = Runtime.getRuntime().exec("su");
			OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
			BufferedReader b  = new BufferedReader(new InputStreamReader(p.getInputStream()));
			// echo null follows cat, so when cat prints nothing the first line read is the text
			// null. num does not find it unless a governor has that name.
			o.write("cat /sys/class/kgsl/kgsl-3d0/devfreq/governor\necho null\n");
			o.flush();
			gpuGovernorSpinner.setSelection(num(gpugov,b.readLine()),true);
			b.close();
			p.destroy();
		}catch (Exception e){}
		// Writes the chosen governor name to the devfreq governor file, waiting on the echoed line
		// as the frequency listeners do.
		gpuGovernorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> p1, View p2, int p3, long p4)
				{
					try{
						Process p = Runtime.getRuntime().exec("su");
						OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
						BufferedReader b  = new BufferedReader(new InputStreamReader(p.getInputStream()));
						o.write("echo " + gpugov.get(p3) + " >  /sys/class/kgsl/kgsl-3d0/devfreq/governor\necho\n");
						o.flush();
						b.readLine();
						b.close();
						p.destroy();
					}catch (Exception e){}
				}

				@Override
				public void onNothingSelected(AdapterView<?> p1)
				{
				}
			});
	} 

	/**
	 * Rebuilds the frequency list for the core in cpus and binds it to maxFreqSpinner and
	 * minFreqSpinner. It then selects the values currently in effect.
	 */
	public void getfreqlist(){
		// A new list on each call. The listeners read the field freq when they fire, so they
		// always index the latest list.
		freq = new ArrayList();
		try{
			Process p = Runtime.getRuntime().exec("su");
			OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
			BufferedReader b  = new BufferedReader(new InputStreamReader(p.getInputStream()));
			// Only the first output line is parsed. The marker after cat is not read, and the
			// shell is closed.
			o.write("cat /sys/bus/cpu/devices/" + cpus + "/cpufreq/scaling_available_frequencies\necho by example_user\n");
			o.flush();
			String s = b.readLine();
			b.close();
			int i = 0;
			String of = "";
			try{
				// Splits on spaces as in getgpufreq. For example, "300000 600000 900000 " gives
				// three tokens, and the trailing space adds none.
				while (true){
					String cache = s.substring(i,i + 1);
					if (!cache.equals(" ")){
						of += cache;
					}else{
						if (!of.equals("")){
							freq.add(of);
						}
						of = "";
					}
					i ++;
				}
			}catch (Exception ess){
				if (!of.equals("")){
					freq.add(of);
				}
				p.destroy();
			}
		}catch (Exception e){}
		// One adapter is shared by both spinners, so max and min offer the same list.
		final ArrayAdapter adap = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item,freq);
		maxFreqSpinner.setAdapter(adap);
		minFreqSpinner.setAdapter(adap);
		maxFreqSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> p1, View p2, int p3, long p4)
				{
					try{
						Process p = Runtime.getRuntime().exec("su");
						OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
						BufferedReader b  = new BufferedReader(new InputStreamReader(p.getInputStream()));
						// The file is made writable with chmod 755, written, then set to 444. The
						// final echo ok and readLine wait for all three commands before destroy.
						o.write("chmod 755 /sys/bus/cpu/devices/" + cpus   + "/cpufreq/scaling_max_freq\n");
						// Writes the token at the chosen position. For example, position 2 of
						// [300000, 600000, 900000] writes 900000.
						o.write("echo " + freq.get(p3).toString() +" > /sys/bus/cpu/devices/" + cpus   + "/cpufreq/scaling_max_freq\n");
						o.write("chmod 444 /sys/bus/cpu/devices/" + cpus   + "/cpufreq/scaling_max_freq\necho ok\n");
						o.flush();
						b.readLine();
						b.close();
						p.destroy();
					}catch (Exception e){}
				}

				@Override
				public void onNothingSelected(AdapterView<?> p1)
				{
				}
			});
		minFreqSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> p1, View p2, int p3, long p4)
				{
					try{
						Process p = Runtime.getRuntime().exec("su");
						OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
						BufferedReader b  = new BufferedReader(new InputStreamReader(p.getInputStream()));
						o.write("chmod 755 /sys/bus/cpu/devices/" + cpus  + "/cpufreq/scaling_min_freq\n");
						o.write("echo " + freq.get(p3).toString() +" > /sys/bus/cpu/devices/" + cpus  + "/cpufreq/scaling_min_freq\n");
						o.write("chmod 444 /sys/bus/cpu/devices/" + cpus  + "/cpufreq/scaling_min_freq\necho ok\n");
						o.flush();
						b.readLine();
						b.close();
						p.destroy();
					}catch (Exception e){}
				}

				@Override
				public void onNothingSelected(AdapterView<?> p1)
				{
				}
			});
		// The listeners are attached before these selections, so restoring the current value can
		// pass through onItemSelected and write the same value back.
		try{
			Process p = Runtime.getRuntime().exec("su");
			OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
			BufferedReader b  = new BufferedReader(new InputStreamReader(p.getInputStream()));
			o.write("cat /sys/bus/cpu/devices/" + cpus + "/cpufreq/scaling_max_freq\necho by example_user\n");
			o.flush();
			maxFreqSpinner.setSelection(num(freq,b.readLine()),true);
			b.close();
			p.destroy();
		}catch (Exception e){}
		try{
			Process p = Runtime.getRuntime().exec("su");
			OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
			BufferedReader b  = new BufferedReader(new InputStreamReader(p.getInputStream()));
			o.write("cat /sys/bus/cpu/devices/" + cpus + "/cpufreq/scaling_min_freq\necho by example_user\n");
			o.flush();
			minFreqSpinner.setSelection(num(freq,b.readLine()),true);
			b.close();
			p.destroy();
		}catch (Exception e){}
	}

	/**
	 * Linear search comparing each item's toString with c. It returns the first match's index, or
	 * -1 when the list is empty, c is absent or c is null. For example, [300000, 600000] with
	 * 600000 gives 1.
	 */
	public int num(ArrayList s,String c){
		for (int i = 0;i < s.size();i++){
			if (s.get(i).toString().equals(c)){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Loads the governors the core offers into governorSpinner. Choosing one writes it to
	 * scaling_governor and then calls getgovs to reload that governor's tunables.
	 */
	public void getgovlist(){
		// Replaced on every call, like freq, and parsed from the single line of available
		// governors.
		gov = new ArrayList();
		try{
			Process p = Runtime.getRuntime().exec("su");
			OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
			BufferedReader b  = new BufferedReader(new InputStreamReader(p.getInputStream()));
			o.write("cat /sys/bus/cpu/devices/" + cpus + "/cpufreq/scaling_available_governors\necho by example_user\n");
			o.flush();
			String s = b.readLine();
			b.close();
			p.destroy();
			int i = 0;
			String of = "";
			try{
				while (true){
					// Same space-splitting loop as the frequency lists; a null line leaves gov
					// empty.
					String cache = s.substring(i,i + 1);
					if (!cache.equals(" ")){
						of += cache;
					}else{
						if (!of.equals("")){
							gov.add(of);
						}
						of = "";
					}
					i ++;
				}
			}catch (Exception ess){
				if (!of.equals("")){
					gov.add(of);
				}
			}
		}catch (Exception e){}
		final ArrayAdapter adap = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item,gov);
		governorSpinner.setAdapter(adap);
		governorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> p1, View p2, int p3, long p4)
				{
					try{
						Process p = Runtime.getRuntime().exec("su");
						OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
						BufferedReader b  = new BufferedReader(new InputStreamReader(p.getInputStream()));
						o.write("chmod 755 /sys/bus/cpu/devices/" + cpus  + "/cpufreq/scaling_governor\n");
						o.write("echo " + gov.get(p3).toString() +" > /sys/bus/cpu/devices/" + cpus  + "/cpufreq/scaling_governor\n");
						o.write("chmod 444 /sys/bus/cpu/devices/" + cpus + "/cpufreq/scaling_governor\necho ok\n");
						o.flush();
						b.readLine();
						b.close();
						p.destroy();
						// Called only after readLine has waited for the governor write, so getgovs
						// lists the directory of the governor that is now in effect.
						getgovs();
					}catch (Exception e){}
				}

				@Override
				public void onNothingSelected(AdapterView<?> p1)
				{
				}
			});	
		// getgovs is called only from the listener above. The tunables spinner is therefore filled
		// when a governor selection is delivered, including the one made here.
		try{
			Process p = Runtime.getRuntime().exec("su");
			OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
			BufferedReader b  = new BufferedReader(new InputStreamReader(p.getInputStream()));
			o.write("cat /sys/bus/cpu/devices/" + cpus + "/cpufreq/scaling_governor\necho by example_user\n");
			o.flush();
			governorSpinner.setSelection(num(gov,b.readLine()),true);
			b.close();
			p.destroy();
		}catch (Exception e){}
	}
	
	/**
	 * Reads the core's current governor into govn, then lists that governor's directory into govs
	 * and binds it to tunableSpinner.
	 */
	public void getgovs(){
		govs = new ArrayList();
		try{
			Process p = Runtime.getRuntime().exec("su");
			OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
			BufferedReader b  = new BufferedReader(new InputStreamReader(p.getInputStream()));
			o.write("cat /sys/bus/cpu/devices/" + cpus + "/cpufreq/scaling_governor\necho by example_user\n");
			o.flush();
		// govn comes from the scaling_governor file, not from the spinner, so it names the
		// governor the kernel actually holds.
		govn = b.readLine();
		b.close();
		p.destroy();
		}catch (Exception e){}
		try{
			Process p = Runtime.getRuntime().exec("su");
			OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
			BufferedReader b  = new BufferedReader(new InputStreamReader(p.getInputStream()));
			// Each line before the marker is one tunable name. The marker is what ends the loop
			// while the shell stays open.
			o.write("ls /sys/bus/cpu/devices/" + cpus  + "/cpufreq/" + govn +"\necho by example_user\n");
			o.flush();
			while(true){
				String s = b.readLine();
				if (s.equals("by example_user")){
					b.close();
					p.destroy();
					break;
				}else{
					govs.add(s);
				}
			}
		}catch (Exception e){}
		final ArrayAdapter adap = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item,govs);
		tunableSpinner.setAdapter(adap);
		// Tunable names are read from govs at selection time, so this listener follows the latest
		// reload.
		tunableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> p1, View p2, int p3, long p4)
				{
					try{
						Process p = Runtime.getRuntime().exec("su");
						OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
						BufferedReader b  = new BufferedReader(new InputStreamReader(p.getInputStream()));
						// Shows the current value of the chosen tunable in tunableEdit so it can be edited
						// and applied with yy.
						o.write("cat /sys/bus/cpu/devices/" + cpus  + "/cpufreq/" + govn + "/" + govs.get(p3).toString() +"\necho\n");
						o.flush();
						tunableEdit.setText(b.readLine());
						b.close();
						p.destroy();
					}catch (Exception e){}
				}

				@Override
				public void onNothingSelected(AdapterView<?> p1)
				{
				}
			});
	}
	
	/**
	 * Writes the text in tunableEdit to the tunable selected in tunableSpinner, under the governor
	 * read last into govn. The chmod 755 and 444 around the write match the CPU frequency setters.
	 */
	public void yy(View v){
		try{
			Process p = Runtime.getRuntime().exec("su");
			OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
			BufferedReader b  = new BufferedReader(new InputStreamReader(p.getInputStream()));
			// The same govs entry, taken from the tunableSpinner position, is used in all three
			// commands, so they act on one file.
			o.write("chmod 755 /sys/bus/cpu/devices/" + cpus + "/cpufreq/"  + govn + "/" + govs.get(tunableSpinner.getSelectedItemPosition()) + "\n");
			// single-quote the user's text so the root shell writes it literally
			o.write("echo '" + tunableEdit.getText().toString().replace("'", "'\\''") +"' > /sys/bus/cpu/devices/" + cpus + "/cpufreq/" + govn + "/" + govs.get(tunableSpinner.getSelectedItemPosition()) + "\n");
			o.write("chmod 444 /sys/bus/cpu/devices/" + cpus + "/cpufreq/"  + govn + "/" + govs.get(tunableSpinner.getSelectedItemPosition()) + "\necho ok\n");
			o.flush();
			// readLine waits for the echo ok line, so the chmod and write commands have run before
			// the process is destroyed. The toast appears whenever no Java exception is thrown; a
			// failed shell command does not throw one.
			b.readLine();
			b.close();
			p.destroy();
			toast("已应用");
		}catch (Exception e){}
	}
	
}
