/*
 * Shows and changes which CPU cores are online, through root shell scripts against sysfs.
 * checkifcanuse reads the current state of cores 0 to 9 from one shell and sets the switches to
 * match, and only then attaches listeners, so the initial setChecked calls run no commands. A
 * switch click applies the whole set of switches at once, either as a bitmask written to the
 * msm_thermal core_control files or as one echo per core into each online file, chosen by
 * thermalCheck. setonboot stores a script of the same form under the key shcmd.
 */
package com.belrivio.La.systemtoolbox;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class gtsh extends BaseActivity {
		/**
		 * Switch N stands for core N and, in lock(), for bit value 2^N, matching the 1 to 512
		 * suffixes of the view ids.
		 */
		Switch cpu0Switch,cpu1Switch,cpu2Switch,cpu3Switch,cpu4Switch,cpu5Switch,
	cpu6Switch,cpu7Switch,cpu8Switch,cpu9Switch;
	CheckBox thermalCheck,bootCheck,readOnlyCpuCheck;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gtsh);
		cpu0Switch = findViewById(R.id.gtshSwitch1);
		cpu1Switch = findViewById(R.id.gtshSwitch2);
		cpu2Switch = findViewById(R.id.gtshSwitch4);
		cpu3Switch = findViewById(R.id.gtshSwitch8);
		cpu4Switch = findViewById(R.id.gtshSwitch16);
		cpu5Switch = findViewById(R.id.gtshSwitch32);
		cpu6Switch = findViewById(R.id.gtshSwitch64);
		cpu7Switch = findViewById(R.id.gtshSwitch128);
		cpu8Switch = findViewById(R.id.gtshSwitch256);
		cpu9Switch = findViewById(R.id.gtshSwitch512);
		thermalCheck = findViewById(R.id.gtshCheckBox1);
		bootCheck = findViewById(R.id.gtshCheckBox2);
		readOnlyCpuCheck=findViewById(R.id.gtshCheckBox3);
		// Must run before any user click, since every command built later reads the switch states
		// it sets here.
		checkifcanuse();
		setonboot();
	}

	public void setonboot(){
		// Only the presence of a stored script is checked, not whether it still matches the
		// switches.
		if (sh.getString("shcmd", null)!=null){
			bootCheck.setChecked(true);
		}
		bootCheck.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Every branch below ends by committing, so the stored key matches the box
					// after each click.
					if (isfull){
						if (bootCheck.isChecked()){
							if (thermalCheck.isChecked()){
								// The script is built once from the switch states at this moment;
								// changing switches later leaves it stale until the box is clicked
								// again.
								se.putString("shcmd",
											 "path=\"/sys/module/msm_thermal/core_control/enabled\"\n"
											 +"chmod 666 $path\n"
											 +"echo 1 > $path\n"
											 +"chmod 444 $path\n"
											 +"path=\"/sys/module/msm_thermal/core_control/cpus_offlined\"\n"
											 +"chmod 666 $path\n"
											 +"echo "+lock()+" > $path\n"
											 +"chmod 444 $path\n"
											);
								se.commit();
							}
								
							else{
								String cmds="";
								// The 444 lines come after lock_mtk's output, since lock_mtk sets
								// each online file to 644 before writing it and would otherwise
								// undo the read-only mode.
								if (readOnlyCpuCheck.isChecked()){
									for(int i=0;i<=9;i++){
										cmds+="chmod 444 /sys/devices/system/cpu/cpu"+i+"/online\n";
									}
								}
								se.putString("shcmd",lock_mtk()
											 +cmds
											);
								se.commit();
							}
								
						}
						else{
							// Removing the key, rather than storing an empty string, makes the
							// check in setonboot leave the box unchecked next time.
							se.remove("shcmd");
							se.commit();
						}
					}
					else{
						// Without isfull the box cannot stay on: it is unchecked and any stored
						// script is removed.
						toast(getResources().getString(R.string.need_jz));
						bootCheck.setChecked(false);
						se.remove("shcmd");
						se.commit();
					}
				}
			});
	}
	public void checkifcanuse(){
		try {
			Process process=new ProcessBuilder("su").redirectErrorStream(true).start();
			OutputStreamWriter o=new OutputStreamWriter(process.getOutputStream());
			BufferedReader b=new BufferedReader(new InputStreamReader(process.getInputStream()));
			// Each script prints 1 and then the online file's content when the file exists, or
			// just 0 when it does not, so the reads below take two lines or one.
			o.write("path=\"/sys/devices/system/cpu/cpu0/online\"\nif [ -f $path ]\nthen\necho 1\ncat $path\nelse\necho 0\nfi\n");
			o.flush(); 
			// Reading the wrong number of lines would shift every later answer, so each read
			// pattern must stay paired with its script.
			if (b.readLine().equals("1")){
				cpu0Switch.setVisibility(View.VISIBLE);
				// Only a content of exactly 1 checks the switch; a 0 leaves it unchecked.
				if (b.readLine().equals("1")){
					cpu0Switch.setChecked(true);
				}
			}
			else{
				// A core with no online file is treated as on, so lock() adds no bit for it and
				// lock_mtk writes 1 to it.
				cpu0Switch.setChecked(true);
			}
			o.write("path=\"/sys/devices/system/cpu/cpu1/online\"\nif [ -f $path ]\nthen\necho 1\ncat $path\nelse\necho 0\nfi\n");
			o.flush(); 
			if (b.readLine().equals("1")){
				cpu1Switch.setVisibility(View.VISIBLE);
				if (b.readLine().equals("1")){
					cpu1Switch.setChecked(true);
				}
			}
			else{
				cpu1Switch.setChecked(true);
			}
			o.write("path=\"/sys/devices/system/cpu/cpu2/online\"\nif [ -f $path ]\nthen\necho 1\ncat $path\nelse\necho 0\nfi\n");
			o.flush(); 
			if (b.readLine().equals("1")){
				cpu2Switch.setVisibility(View.VISIBLE);
				if (b.readLine().equals("1")){
					cpu2Switch.setChecked(true);
				}
			}
			else{
				cpu2Switch.setChecked(true);
			}
			o.write("path=\"/sys/devices/system/cpu/cpu3/online\"\nif [ -f $path ]\nthen\necho 1\ncat $path\nelse\necho 0\nfi\n");
			o.flush(); 
			if (b.readLine().equals("1")){
				cpu3Switch.setVisibility(View.VISIBLE);
				if (b.readLine().equals("1")){
					cpu3Switch.setChecked(true);
				}
			}
			else{
				cpu3Switch.setChecked(true);
			}
			o.write("path=\"/sys/devices/system/cpu/cpu4/online\"\nif [ -f $path ]\nthen\necho 1\ncat $path\nelse\necho 0\nfi\n");
			o.flush(); 
			if (b.readLine().equals("1")){
				cpu4Switch.setVisibility(View.VISIBLE);
				if (b.readLine().equals("1")){
					cpu4Switch.setChecked(true);
				}
			}
			else{
				cpu4Switch.setChecked(true);
			}
			o.write("path=\"/sys/devices/system/cpu/cpu5/online\"\nif [ -f $path ]\nthen\necho 1\ncat $path\nelse\necho 0\nfi\n");
			o.flush(); 
			if (b.readLine().equals("1")){
				cpu5Switch.setVisibility(View.VISIBLE);
				if (b.readLine().equals("1")){
					cpu5Switch.setChecked(true);
				}
			}
			else{
				cpu5Switch.setChecked(true);
			}
			o.write("path=\"/sys/devices/system/cpu/cpu6/online\"\nif [ -f $path ]\nthen\necho 1\ncat $path\nelse\necho 0\nfi\n");
			o.flush(); 
			if (b.readLine().equals("1")){
				cpu6Switch.setVisibility(View.VISIBLE);
				if (b.readLine().equals("1")){
					cpu6Switch.setChecked(true);
				}
			}
			else{
				cpu6Switch.setChecked(true);
			}
			o.write("path=\"/sys/devices/system/cpu/cpu7/online\"\nif [ -f $path ]\nthen\necho 1\ncat $path\nelse\necho 0\nfi\n");
			o.flush(); 
			if (b.readLine().equals("1")){
				cpu7Switch.setVisibility(View.VISIBLE);
				if (b.readLine().equals("1")){
					cpu7Switch.setChecked(true);
				}
			}
			else{
				cpu7Switch.setChecked(true);
			}
			o.write("path=\"/sys/devices/system/cpu/cpu8/online\"\nif [ -f $path ]\nthen\necho 1\ncat $path\nelse\necho 0\nfi\n");
			o.flush(); 
			if (b.readLine().equals("1")){
				cpu8Switch.setVisibility(View.VISIBLE);
				if (b.readLine().equals("1")){
					cpu8Switch.setChecked(true);
				}
			}
			else{
				cpu8Switch.setChecked(true);
			}
			o.write("path=\"/sys/devices/system/cpu/cpu9/online\"\nif [ -f $path ]\nthen\necho 1\ncat $path\nelse\necho 0\nfi\n");
			o.flush(); 
			if (b.readLine().equals("1")){
				cpu9Switch.setVisibility(View.VISIBLE);
				if (b.readLine().equals("1")){
					cpu9Switch.setChecked(true);
				}
			}
			else{
				cpu9Switch.setChecked(true);
			}
			// Only cpu0's file is checked, and its result is taken as the read-only state for all
			// ten cores.
			o.write("path=\"/sys/devices/system/cpu/cpu0/online\"\nif [ -f $path ]\nthen\necho 1\nls -l $path\nelse\necho 0\nfi\n");
			o.flush(); 
			if (b.readLine().equals("1")){
				// ls -l starts with the type and permission bits, so -r--r--r-- (444) counts as
				// read-only while -rw-r--r-- (644) does not.
				if(b.readLine().startsWith("-r-")){
					readOnlyCpuCheck.setChecked(true);
				}
			}
			b.close();
			process.destroy();
		}catch(Exception e){
			// A null line from the shell throws and stops the reads, leaving later switches as the
			// layout set them; the listeners below are still attached.
			toast("毁灭性错误");
		}
		// One listener serves all ten switches because each click reapplies the state of every
		// core, not just the one clicked.
		View.OnClickListener o=new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The chmod 666 before each write and 444 after it let the echo succeed and then
				// keep the file from being changed.
				if (thermalCheck.isChecked()){
					su("path=\"/sys/module/msm_thermal/core_control/enabled\"\n"
					   +"chmod 666 $path\n"
					   +"echo 1 > $path\n"
					   +"chmod 444 $path\n"
					   +"path=\"/sys/module/msm_thermal/core_control/cpus_offlined\"\n"
					   +"chmod 666 $path\n"
					   +"echo "+lock()+" > $path\n"
					   +"chmod 444 $path");
				}
				else {
					sh(lock_mtk());
				}
			}
		};
		cpu0Switch.setOnClickListener(o);
		cpu1Switch.setOnClickListener(o);
		cpu2Switch.setOnClickListener(o);
		cpu3Switch.setOnClickListener(o);
		cpu4Switch.setOnClickListener(o);
		cpu5Switch.setOnClickListener(o);
		cpu6Switch.setOnClickListener(o);
		cpu7Switch.setOnClickListener(o);
		cpu8Switch.setOnClickListener(o);
		cpu9Switch.setOnClickListener(o);
		thermalCheck.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View p1) {
					if (thermalCheck.isChecked()){
						// The read-only box is hidden while thermal mode is on, since only the
						// non-thermal boot script reads it.
						readOnlyCpuCheck.setVisibility(View.GONE);
					}else{
						readOnlyCpuCheck.setVisibility(View.VISIBLE);
					}
				}
			});
		readOnlyCpuCheck.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View p1) {
					// Applied at once on click, to all ten cores whether or not their files exist.
					if (readOnlyCpuCheck.isChecked()){
						String cmds="";
						for(int i=0;i<=9;i++){
							cmds+="chmod 444 /sys/devices/system/cpu/cpu"+i+"/online\n";
						}
						sh(cmds);
					}else{
						String cmds="";
						for(int i=0;i<=9;i++){
							cmds+="chmod 644 /sys/devices/system/cpu/cpu"+i+"/online\n";
						}
						sh(cmds);
					}
				}
			});
	}
	/**
	 * Builds the cpus_offlined value: each unchecked switch adds its bit, so cores 1 and 3 off
	 * gives 2 + 8 = 10, and all on gives 0.
	 */
	public int lock(){
		int lock=0;
		if (!cpu0Switch.isChecked())lock+=1;
		if (!cpu1Switch.isChecked())lock+=2;
		if (!cpu2Switch.isChecked())lock+=4;
		if (!cpu3Switch.isChecked())lock+=8;
		if (!cpu4Switch.isChecked())lock+=16;
		if (!cpu5Switch.isChecked())lock+=32;
		if (!cpu6Switch.isChecked())lock+=64;
		if (!cpu7Switch.isChecked())lock+=128;
		if (!cpu8Switch.isChecked())lock+=256;
		if (!cpu9Switch.isChecked())lock+=512;
		return lock;
	}
	/**
	 * Builds a script that sets every core from 0 to 9 to 1 or 0 from its switch, with chmod 644
	 * before each echo so a file left at 444 by the read-only option can be written.
	 */
	public String lock_mtk(){
		String lock="";
		if (cpu0Switch.isChecked()){
			lock+="chmod 644 /sys/devices/system/cpu/cpu0/online\n";
			lock+="echo 1 > /sys/devices/system/cpu/cpu0/online\n";
		}
		else{
			lock+="chmod 644 /sys/devices/system/cpu/cpu0/online\n";
			lock+="echo 0 > /sys/devices/system/cpu/cpu0/online\n";
		}
		if (cpu1Switch.isChecked()){
			lock+="chmod 644 /sys/devices/system/cpu/cpu1/online\n";
			lock+="echo 1 > /sys/devices/system/cpu/cpu1/online\n";
		}
		else{
			lock+="chmod 644 /sys/devices/system/cpu/cpu1/online\n";
			lock+="echo 0 > /sys/devices/system/cpu/cpu1/online\n";
		}
		if (cpu2Switch.isChecked()){
			lock+="chmod 644 /sys/devices/system/cpu/cpu2/online\n";
			lock+="echo 1 > /sys/devices/system/cpu/cpu2/online\n";
		}
		else{
			lock+="chmod 644 /sys/devices/system/cpu/cpu2/online\n";
			lock+="echo 0 > /sys/devices/system/cpu/cpu2/online\n";
		}
		if (cpu3Switch.isChecked()){
			lock+="chmod 644 /sys/devices/system/cpu/cpu3/online\n";
			lock+="echo 1 > /sys/devices/system/cpu/cpu3/online\n";
		}
		else{
			lock+="chmod 644 /sys/devices/system/cpu/cpu3/online\n";
			lock+="echo 0 > /sys/devices/system/cpu/cpu3/online\n";
		}
		if (cpu4Switch.isChecked()){
			lock+="chmod 644 /sys/devices/system/cpu/cpu4/online\n";
			lock+="echo 1 > /sys/devices/system/cpu/cpu4/online\n";
		}
		else{
			lock+="chmod 644 /sys/devices/system/cpu/cpu4/online\n";
			lock+="echo 0 > /sys/devices/system/cpu/cpu4/online\n";
		}
		if (cpu5Switch.isChecked()){
			lock+="chmod 644 /sys/devices/system/cpu/cpu5/online\n";
			lock+="echo 1 > /sys/devices/system/cpu/cpu5/online\n";
		}
		else{
			lock+="chmod 644 /sys/devices/system/cpu/cpu5/online\n";
			lock+="echo 0 > /sys/devices/system/cpu/cpu5/online\n";
		}
		if (cpu6Switch.isChecked()){
			lock+="chmod 644 /sys/devices/system/cpu/cpu6/online\n";
			lock+="echo 1 > /sys/devices/system/cpu/cpu6/online\n";
		}
		else{
			lock+="chmod 644 /sys/devices/system/cpu/cpu6/online\n";
			lock+="echo 0 > /sys/devices/system/cpu/cpu6/online\n";
		}
		if (cpu7Switch.isChecked()){
			lock+="chmod 644 /sys/devices/system/cpu/cpu7/online\n";
			lock+="echo 1 > /sys/devices/system/cpu/cpu7/online\n";
		}
		else{
			lock+="chmod 644 /sys/devices/system/cpu/cpu7/online\n";
			lock+="echo 0 > /sys/devices/system/cpu/cpu7/online\n";
		}
		if (cpu8Switch.isChecked()){
			lock+="chmod 644 /sys/devices/system/cpu/cpu8/online\n";
			lock+="echo 1 > /sys/devices/system/cpu/cpu8/online\n";
		}
		else{
			lock+="chmod 644 /sys/devices/system/cpu/cpu8/online\n";
			lock+="echo 0 > /sys/devices/system/cpu/cpu8/online\n";
		}
		if (cpu9Switch.isChecked()){
			lock+="chmod 644 /sys/devices/system/cpu/cpu9/online\n";
			lock+="echo 1 > /sys/devices/system/cpu/cpu9/online\n";
		}
		else{
			lock+="chmod 644 /sys/devices/system/cpu/cpu9/online\n";
			lock+="echo 0 > /sys/devices/system/cpu/cpu9/online\n";
		}
		return lock;
	}
}
