/*
 * Edits network kernel parameters and the hostname, with each command going to a freshly started
 * su process. A radio button sets path to /proc/sys/net/core, ipv4 or ipv6 and starts makelist,
 * which lists on a background thread the regular files there whose mode starts with -rw. Clicking
 * one reads its first line into the netdia dialog, whose confirm button writes the edited value
 * back to path plus the name in nameView. The spinner lists the available TCP congestion
 * algorithms and writes each selection to tcp_congestion_control. Writes echo a marker line
 * afterwards, so an error can be told from success.
 */
package com.belrivio.La.systemtoolbox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import extraclasses.catutil;
import extraclasses.resutil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class net extends BaseActivity{
	AlertDialog progressDialog,netdia,hostnameDialog;
	EditText valueEdit,hostnameEdit;
	TextView nameView;
	catutil catUtil=new catutil();
	resutil resUtil=new resutil();
	RadioButton radio1,radio2,radio3;
	ListView listView;
	Spinner congestionSpinner;
	/**
	 * fileNames matches listView positions and congestionList matches spinner positions, so an
	 * item click indexes the matching list directly.
	 */
	ArrayList fileNames,congestionList;
	/**
	 * Null until a radio button is clicked; listing, reading and writing all build their paths
	 * from its current value.
	 */
	String path;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net);
		View hostnameView=LayoutInflater.from(this).inflate(R.layout.epc,null);
		hostnameEdit=hostnameView.findViewById(R.id.epcEditText1);
		final CheckBox checkBox=hostnameView.findViewById(R.id.epcCheckBox1);
		checkBox.setText("开机自动应用(捐赠版)(不使用init.d)");
		checkBox.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if(!isfull){
					toast("需要捐赠版");
					checkBox.setChecked(false);
				}
			}
		});
		hostnameDialog=new AlertDialog.Builder(this)
		.setTitle("主机名修改")
		.setView(hostnameView)
		.setMessage("主机名决定从路由器看到的设备名称")
		.setPositiveButton("修改", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dia,int which){
				// The box only decides whether net_hostname is put or removed; the name is passed
				// to setprop either way.
				if(checkBox.isChecked())
					se.putString("net_hostname",hostnameEdit.getText().toString());
				else
					se.remove("net_hostname");
				se.commit();
				// Quoting keeps a name with spaces or quotes a single setprop argument.
				su("setprop net.hostname "+shellQuote(hostnameEdit.getText().toString()));
			}
		})
		.setNegativeButton("取消",null)
		.create();
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("请稍候...")
		.setView(LayoutInflater.from(this).inflate(R.layout.circle,null))
		.setCancelable(false); 
		progressDialog=builder.create();
		View valueView=LayoutInflater.from(this).inflate(R.layout.netdia,null);
		valueEdit=valueView.findViewById(R.id.netdiaEditText1);
		nameView=valueView.findViewById(R.id.netdiaTextView1);
		netdia=new AlertDialog.Builder(this)
			.setTitle("参数编辑")
			.setView(valueView)
			.setNegativeButton("取消", null)
			.setPositiveButton("确认", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface p1,int p2){
					try{
						Process mProcess=new ProcessBuilder("su").redirectErrorStream(true).start();
						OutputStreamWriter writer=new OutputStreamWriter(mProcess.getOutputStream());
						BufferedReader reader=new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
						// Only the value is quoted; the file name comes from nameView, which was
						// set from the listing when the entry was opened. Example: value 1 0 for
						// tcp_ecn under ipv4 becomes echo '1 0' > /proc/sys/net/ipv4/tcp_ecn.
						writer.write("echo "+shellQuote(valueEdit.getText().toString())+" > "+path+"/"+nameView.getText().toString()+"\n");
						// Marker line: anything read before it is an error message
						writer.write("echo by jdoe\n");
						writer.flush();
						String result=reader.readLine();
						// With stderr merged, a failed echo prints its error before the marker;
						// null means the shell ended without any output.
						if(!"by jdoe".equals(result))
							toast(result==null?"出错了":result);
						reader.close();
						mProcess.destroy();
					}catch(Exception e){}
				}
			})
			.create();
			congestionSpinner=findViewById(R.id.netSpinner1);
			getcongestionlist();
			radio1=findViewById(R.id.netRadioButton1);
			radio1.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					path="/proc/sys/net/core";
					new makelist().start();
					// show runs in this same UI-thread call, so the dismiss that the thread posts
					// back cannot run before it.
					progressDialog.show();
				}
			});
			radio2=findViewById(R.id.netRadioButton2);
			radio2.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					path="/proc/sys/net/ipv4";
					new makelist().start();
					progressDialog.show();
				}
			});
			radio3=findViewById(R.id.netRadioButton3);
			radio3.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					path="/proc/sys/net/ipv6";
					new makelist().start();
					progressDialog.show();
				}
			});
			listView=findViewById(R.id.netListView1);
			congestionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				public void onItemSelected(AdapterView<?> p1,View p2,int p3,long p4){
					try{
						Process mProcess=new ProcessBuilder("su").redirectErrorStream(true).start();
						OutputStreamWriter writer=new OutputStreamWriter(mProcess.getOutputStream());
						BufferedReader reader=new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
						// The name comes from the kernel's own list and is written unquoted;
						// success is checked with the same marker line.
						writer.write("echo "+congestionList.get(p3)
						+" >  /proc/sys/net/ipv4/tcp_congestion_control\n");
						writer.write("echo by jdoe\n");
						writer.flush();
						String result=reader.readLine();
						if(!"by jdoe".equals(result))
							toast(result==null?"出错了":result);
						reader.close();
						mProcess.destroy();
					}catch(Exception e){}
				}
				public void onNothingSelected(AdapterView<?> p1){}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> p1,View p2,int p3,long p4){
					// nameView is set before the read because the confirm button builds the target
					// file from it.
					nameView.setText(fileNames.get(p3).toString());
					try{
						Process mProcess=new ProcessBuilder("su").redirectErrorStream(true).start();
						OutputStreamWriter writer=new OutputStreamWriter(mProcess.getOutputStream());
						BufferedReader reader=new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
						writer.write("cat "+path+"/"+fileNames.get(p3)+"\n");
						writer.flush();
						String result=reader.readLine();
						reader.close();
						mProcess.destroy();
						// Nothing read: the entry is not opened with an empty or stale value
						if(result==null)
							toast("出错了");
						else{
							valueEdit.setText(result);
							netdia.show();
						}
					}catch(Exception e){
						toast("出错了");
					}
				}
			});
		}
		public void zjxg(View view){
			hostnameEdit.setText(newsu("getprop net.hostname"));
			hostnameDialog.show();
		}
		/**
		 * Example: it's becomes 'it'\''s', which the shell reads back as it's.
		 */
		private static String shellQuote(String s){
			return "'"+s.replace("'","'\\''")+"'";
		}
		public void getcongestionlist(){
			congestionList=new ArrayList();
			try{
				// Runtime.exec keeps stderr separate, and only the first output line, the list
				// itself, is read; the marker line is never read.
				Process mProcess=Runtime.getRuntime().exec("su");
				OutputStreamWriter writer=new OutputStreamWriter(mProcess.getOutputStream());
				BufferedReader reader=new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
				writer.write("cat /proc/sys/net/ipv4/tcp_available_congestion_control\n"
				+"echo by jdoe000000000\n");
				writer.flush();
				String result=reader.readLine();
				reader.close();
				String temp="";
				int i=0;
				// Splits the line on spaces; the loop ends when substring runs past the end
				try{
					while(true){
						// Example: reno cubic builds reno until the space at index 4 adds it, then
						// builds cubic until substring(10,11) throws and the catch adds it. A null
						// result throws at once and leaves the list empty.
						String current=result.substring(i,i+1);
						if(!current.equals(" "))
							temp+=current;
						else{
							if(!temp.equals(""))
								congestionList.add(temp);
							temp="";
						}
						i+=1;
					}
				}catch(Exception ignored){
					if(!temp.equals(""))
						congestionList.add(temp);
					// The loop has no normal exit, so this catch always runs, and it is where the
					// shell is ended.
					mProcess.destroy();
				}
			}catch(Exception e){}
			ArrayAdapter adapter=new ArrayAdapter(this,android.R.layout.simple_dropdown_item_1line,congestionList);
			congestionSpinner.setAdapter(adapter);
			// Shows the algorithm in effect, so the first selection writes back the same one
			congestionSpinner.setSelection(congestionList.indexOf(newsu("cat /proc/sys/net/ipv4/tcp_congestion_control")));
		}
		public class makelist extends Thread{
			public void run(){
				ArrayList cList=new ArrayList();
				try{
					Process mProcess=new ProcessBuilder("su").redirectErrorStream(true).start();
					OutputStreamWriter writer=new OutputStreamWriter(mProcess.getOutputStream());
					BufferedReader reader=new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
					// ls -A also lists dot entries but not . and ..; the echoed marker ends the
					// read loop. If the shell ends first, equals throws on null and the names read
					// so far are kept.
					writer.write("ls -A "+path+"\n");
					writer.write("echo \"#by jdoe#\"\n");
					writer.flush();
					while(true){
						String result=reader.readLine();
						if(result.equals("#by jdoe#")){
							break;
						}else{
							cList.add(result);
						}
					}
					reader.close();
					mProcess.destroy();
				}catch(Exception e){}
				fileNames=new ArrayList();
				// Keep only regular files that are writable
				for(int i=0;i<cList.size();i++){
					try{
						Process mProcess=new ProcessBuilder("su").redirectErrorStream(true).start();
						OutputStreamWriter writer=new OutputStreamWriter(mProcess.getOutputStream());
						BufferedReader reader=new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
						// One su process per entry. A regular file prints its ls -l line, kept
						// when the mode, such as -rw-r--r--, starts with -rw; -r--r--r-- or the
						// -ro printed for a non-file is dropped.
						writer.write("if [ -f "+path+"/"+cList.get(i)+" ]\nthen\n"
						+"ls -l "+path+"/"+cList.get(i)+"\nelse\necho -ro\nfi\n");
						writer.flush();
						String result=reader.readLine();
						if(result.startsWith("-rw"))
							fileNames.add(cList.get(i));
						reader.close();
						mProcess.destroy();
					}catch(Exception e){}
				}
				runOnUiThread(new Runnable(){
					public void run(){
						// The adapter is replaced on the UI thread, and the dialog shown by the
						// radio click is dismissed here.
						listView.setAdapter(new ArrayAdapter(net.this,android.R.layout.simple_list_item_1,fileNames));
						progressDialog.dismiss();
					}
				});
			}
		}
		/**
		 * When resUtil.export returns true, the command that catUtil.getcmd builds for .cache/ipv4
		 * under ppp is passed to sh and its output is shown by quickdialog; otherwise a toast
		 * reports the failure.
		 */
		public void zhb(View view){
			if(resUtil.export(this,"ipv4",ppp+"/.cache","ipv4"))
				quickdialog("返回值",sh(catUtil.getcmd(ppp+"/.cache/ipv4")),"ok");
			else
				toast("毁灭性错误");
		}
	}
