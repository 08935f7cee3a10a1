/*
 * Lets the user pick a file by browsing directories through one long-lived root shell. onCreate
 * starts the shell, lists the current directory and shows it. Each click asks the shell whether
 * the entry is a regular file, then either changes into it and relists or records the file's full
 * path and closes the screen. The writer and reader stay attached to that one shell, so each
 * command's output must be read fully before the next command is sent.
 */
package com.belrivio.La.systemtoolbox;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class file extends BaseActivity {
	ArrayList list = new ArrayList();
	ListView fileListView;
	BufferedReader reader;
	OutputStreamWriter writer;
	Process process;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file);
		fileListView=findViewById(R.id.fileListView1);
		try {
			// Merging stderr into stdout means shell error text also arrives in the output read by
			// readbuffer.
			process=new ProcessBuilder("su").redirectErrorStream(true).start();
			writer=new OutputStreamWriter(process.getOutputStream());
			reader=new BufferedReader(new InputStreamReader(process.getInputStream()));
			writer.write("ls -a\n");
			writer.write("echo \"#by jdoe#\"\n");
			writer.flush();	
			list=readbuffer();
			set();
			fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
							// The shell answers with a single line, 1 for a regular file and 0
							// otherwise, so one readLine consumes it and keeps the stream in step.
							writer.write("if [ -f "+quote(list.get(position))+" ]\nthen\necho 1\nelse\necho 0\nfi\n");
							writer.flush();
							// Directories, and any entry that is not a regular file, take this
							// branch.
							if(reader.readLine().equals("0")){
								writer.write("cd "+quote(list.get(position))+"\n");
								writer.write("ls -a\n");
								writer.write("echo \"#by jdoe#\"\n");
								writer.flush();	
								list=readbuffer();
								set();
							}
							else{
								writer.write("pwd\n");
								writer.flush();
								// pwd gives the shell's current directory, so clicking a.txt while
								// in /sdcard stores /sdcard/a.txt.
								se.putString("chosed_path",reader.readLine()+"/"+list.get(position));
								se.commit();
								reader.close();
								process.destroy();
								finish();
							}
						}
						catch (Exception e) {}
					}
				});
		}
		catch (Exception e) {
			toast("出错了");
		}
	}
	// The root shell lives as long as the screen
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (process != null)
			process.destroy();
	}
	// Wraps a name in single quotes so the shell treats it as one literal word
	static String quote(Object name){
		return "'"+String.valueOf(name).replace("'","'\\''")+"'";
	}
	public void set(){
		// A new adapter is built each time because list is replaced, not mutated, by readbuffer.
		ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, list);
		fileListView.setAdapter(adapter);
	}
	public ArrayList readbuffer(){
		ArrayList li=new ArrayList();
		try {
			// read the listing up to the marker line echoed after it
			while(true){
				String s=reader.readLine();
				// A null line when the shell ends throws here, and the catch then returns whatever
				// was collected.
				if(s.equals("#by jdoe#"))break;
				else if(!s.equals(".")){
					li.add(s);
				}
			}
			// With ls -a the first kept entry is normally ".."; any other first line is shown as a
			// toast and dropped. An empty list makes get(0) throw, so the empty list is returned.
			if(!li.get(0).equals("..")){
				toast(li.get(0).toString());
				li.remove(0);
			}
			return li;
		}
		catch (Exception e) {}
		return li;
	}

}
