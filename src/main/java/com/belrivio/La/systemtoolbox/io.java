/*
 * Lets the user view and change block-queue attributes under the mmcblk0 or sda queue directory.
 * onCreate resolves queuePath first, since every path is built from it, then fills the scheduler
 * spinner from the scheduler file. checkandget then probes five attributes in one su process,
 * shows the rows of those that exist with their current values, and calls set to attach listeners
 * that pass an echo command for each change to su. When isfull is true, checking the box builds a
 * script of all current values and hands it to se as iocmd; otherwise the box is forced off.
 */
package com.belrivio.La.systemtoolbox;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import extraclasses.Getfreqlist;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class io extends BaseActivity {
	String queuePath="/sys/block/mmcblk0/queue";
	Switch addRandomSwitch,rotationalSwitch,iostatsSwitch,nomergesSwitch;
	LinearLayout addRandomLayout,rotationalLayout,iostatsLayout,nomergesLayout,rqAffinityLayout;
	CheckBox enableCheck;
	Spinner governorSpinner;
	SeekBar seekBar;
	/**
	 * Both lists share indexes: governors keeps the raw entries with the active one in brackets,
	 * and listofgovs holds the same names without brackets.
	 */
	ArrayList<String> governors,listofgovs;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.io);
		// The script echoes whichever of the two queue directories exists; a null result becomes
		// an empty string.
		queuePath=newsu("for path in \"/sys/block/mmcblk0/queue\" \"/sys/block/sda/queue\"\ndo\nif [ -d $path ]\nthen\necho $path\nfi\ndone");
		if(queuePath==null)
			queuePath="";
		addRandomSwitch=findViewById(R.id.ioSwitch1);
		rotationalSwitch=findViewById(R.id.ioSwitch2);
		iostatsSwitch=findViewById(R.id.ioSwitch3);
		nomergesSwitch=findViewById(R.id.ioSwitch4);
		addRandomLayout=findViewById(R.id.ioLinearLayout1);
		rotationalLayout=findViewById(R.id.ioLinearLayout2);
		iostatsLayout=findViewById(R.id.ioLinearLayout3);
		nomergesLayout=findViewById(R.id.ioLinearLayout4);
		rqAffinityLayout=findViewById(R.id.ioLinearLayout5);
		enableCheck=findViewById(R.id.ioCheckBox1);
		seekBar=findViewById(R.id.ioSeekBar1);
		if(sh.getString("iocmd",null)!=null)
			enableCheck.setChecked(true);
		// This listener reads governorSpinner and listofgovs, which are assigned further down; a
		// click can only arrive after onCreate returns, so both are set by then.
		enableCheck.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if(isfull){
					String cmd="";
					if(enableCheck.isChecked()){
						// Build the boot-time script from the current settings; with no scheduler
						// listed there is none to keep
						if(governorSpinner.getSelectedItemPosition()>=0)
							cmd="echo "+listofgovs.get(governorSpinner.getSelectedItemPosition())+" > "+queuePath+"/scheduler\n";
						cmd+="echo "+seekBar.getProgress()+" > "+queuePath+"/rq_affinity\n";
						String path=queuePath+"/add_random";
						if(addRandomSwitch.isChecked())
							cmd+="echo 1 > "+path+"\n";
						else
							cmd+="echo 0 > "+path+"\n";
						path=queuePath+"/rotational";
						if(rotationalSwitch.isChecked())
							cmd+="echo 1 > "+path+"\n";
						else
							cmd+="echo 0 > "+path+"\n";
						path=queuePath+"/iostats";
						if(iostatsSwitch.isChecked())
							cmd+="echo 1 > "+path+"\n";
						else
							cmd+="echo 0 > "+path+"\n";
						path=queuePath+"/nomerges";
						if(nomergesSwitch.isChecked())
							cmd+="echo 1 > "+path+"\n";
						else
							cmd+="echo 0 > "+path+"\n";
						// Example with queuePath /sys/block/sda/queue, cfq selected, slider at 1
						// and all switches off: echo cfq > /sys/block/sda/queue/scheduler, echo 1
						// > .../rq_affinity, then echo 0 into add_random, rotational, iostats and
						// nomerges, one line each, even for rows left hidden.
						se.putString("iocmd",cmd);
						se.commit();
					}else{
						se.remove("iocmd");
						se.commit();
					}
				}else{
					// A rejected click leaves neither a checked box nor an iocmd entry.
					toast(getResources().getString(R.string.need_jz));
					enableCheck.setChecked(false);
					se.remove("iocmd");
					se.commit();
				}
			}
		});
		governorSpinner=findViewById(R.id.ioSpinner1);
		Getfreqlist mGetfreqlist=new Getfreqlist();
		governors=new ArrayList<String>(mGetfreqlist.get(queuePath+"/scheduler"));
		listofgovs=new ArrayList<String>(getgovlist(governors));
		ArrayAdapter mArrayAdapter=new ArrayAdapter(this,android.R.layout.simple_dropdown_item_1line,listofgovs);
		governorSpinner.setAdapter(mArrayAdapter);
		// govnow gives the bracketed entry's index, or -1 if none is bracketed. The listener
		// attached next passes the name of every selection it is told about to the scheduler file,
		// including any reported for this initial position.
		governorSpinner.setSelection(govnow(governors),true);
		governorSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){ 
			public void onItemSelected(AdapterView<?> adapterView,View view, int position, long id){
				su("echo "+listofgovs.get(position)+" > "+queuePath+"/scheduler");
			}
			public void onNothingSelected(AdapterView<?> adapterView){}
		});
		checkandget();
	}
	// For each queue attribute the shell prints 1 and its value if it exists, else 0
	public void checkandget(){
		// All five probes share one su process, so each read must consume exactly what its script
		// printed: the value line is read only after a 1, and each attribute is expected to hold a
		// single line. stderr is merged, so an error from cat would be read as the value.
		Process process=null;
		try{
			process=new ProcessBuilder("su").redirectErrorStream(true).start();
			OutputStreamWriter writer=new OutputStreamWriter(process.getOutputStream());
			BufferedReader reader=new BufferedReader(new InputStreamReader(process.getInputStream()));
			writer.write("path=\""+queuePath+"/add_random\"\nif [ -f $path ]\nthen\necho 1\ncat $path\nelse\necho 0\nfi\n");
			writer.flush();
			// The row shows whenever the attribute exists; only the exact value 1 turns its switch
			// on.
			if(reader.readLine().equals("1")){
				addRandomLayout.setVisibility(LinearLayout.VISIBLE);
				if(reader.readLine().equals("1"))
					addRandomSwitch.setChecked(true);
			}
			writer.write("path=\""+queuePath+"/rotational\"\nif [ -f $path ]\nthen\necho 1\ncat $path\nelse\necho 0\nfi\n");
			writer.flush();
			if(reader.readLine().equals("1")){
				rotationalLayout.setVisibility(LinearLayout.VISIBLE);
				if(reader.readLine().equals("1"))
					rotationalSwitch.setChecked(true);
			}
			writer.write("path=\""+queuePath+"/iostats\"\nif [ -f $path ]\nthen\necho 1\ncat $path\nelse\necho 0\nfi\n");
			writer.flush();
			if(reader.readLine().equals("1")){
				iostatsLayout.setVisibility(LinearLayout.VISIBLE);
				if(reader.readLine().equals("1"))
					iostatsSwitch.setChecked(true);
			}
			writer.write("path=\""+queuePath+"/nomerges\"\nif [ -f $path ]\nthen\necho 1\ncat $path\nelse\necho 0\nfi\n");
			writer.flush();
			if(reader.readLine().equals("1")){
				nomergesLayout.setVisibility(LinearLayout.VISIBLE);
				if(reader.readLine().equals("1"))
					nomergesSwitch.setChecked(true);
			}
			writer.write("path=\""+queuePath+"/rq_affinity\"\nif [ -f $path ]\nthen\necho 1\ncat $path\nelse\necho 0\nfi\n");
			writer.flush();
			// The row appears only if the value parses as an integer; a parse failure keeps it
			// hidden without ending the method.
			if(reader.readLine().equals("1")){
				try{
					seekBar.setProgress(Integer.parseInt(reader.readLine()));
					rqAffinityLayout.setVisibility(LinearLayout.VISIBLE);
				}catch(Exception e){}
			}
			reader.close();
		}catch(Exception e){}
		// A failed read, such as a null line throwing on equals, skips the later probes. The
		// shell, still waiting for input, is destroyed anyway, and set still runs.
		if(process!=null)
			process.destroy();
		set();
	}
	public void set(){
		addRandomSwitch.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				String path=queuePath+"/add_random";
				if(((Switch)v).isChecked())
					su("echo 1 > "+path);
				else
					su("echo 0 > "+path);
			}
		});
		rotationalSwitch.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				String path=queuePath+"/rotational";
				if(((Switch)v).isChecked())
					su("echo 1 > "+path);
				else
					su("echo 0 > "+path);
			}
		});
		iostatsSwitch.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				String path=queuePath+"/iostats";
				if(((Switch)v).isChecked())
					su("echo 1 > "+path);
				else
					su("echo 0 > "+path);
			}
		});
		nomergesSwitch.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				String path=queuePath+"/nomerges";
				if(((Switch)v).isChecked())
					su("echo 1 > "+path);
				else
					su("echo 0 > "+path);
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			public void onStartTrackingTouch(SeekBar p1){
			}
			public void onProgressChanged(SeekBar p1,int p2,boolean p3){
			}
			// One write per drag, when it ends, rather than one per progress step.
			public void onStopTrackingTouch(SeekBar p1){
				su("echo "+p1.getProgress()+" > "+queuePath+"/rq_affinity");
			}
		});
	}
	// Strips the brackets that mark the active scheduler
	public ArrayList getgovlist(ArrayList<String> governors){
		ArrayList<String> gov=new ArrayList<String>(governors);
		for(int i=0;i<gov.size();i++){
			String temp=gov.get(i);
			// Example: [cfq] has length 5, so substring(1,4) gives cfq; the first and last
			// characters are dropped whatever the last one is.
			if(temp.startsWith("["))
				gov.set(i,temp.substring(1,temp.length()-1));
		}
		return(gov);
	}
	public int govnow(ArrayList<String> governors){
		for(int i=0;i<governors.size();i++){
			if(governors.get(i).startsWith("["))
				return(i);
		}
		return(-1);
	}
}
