/*
 * Pings the Wi-Fi gateway taken from DHCP until the screen closes. A pings thread reads ping's
 * output line by line, parses the time after each e=, keeps the largest and smallest, and posts
 * each line and the max/min text to the UI thread. Back press and onDestroy stop the loop.
 */
package com.belrivio.La.systemtoolbox;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class ping extends BaseActivity {
	String gatewayIp;
	boolean run=true;
	/**
	 * Any parsed time below 23333 replaces min; until a reply parses, the stats show min as
	 * 23333.0.
	 */
	double max=0,min=23333;
	TextView outputView,statsView;
	Process mProcess;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ping);
		WifiManager wifiManager=(WifiManager) getApplicationContext() 
			.getSystemService(WIFI_SERVICE);
		DhcpInfo dhcpInfo=wifiManager.getDhcpInfo();
		gatewayIp = Formatter.formatIpAddress(dhcpInfo.gateway);
		outputView=findViewById(R.id.pingTextView1);
		statsView=findViewById(R.id.pingTextView2);
		new pings().start();
	}

	public class pings extends Thread{
		public void run(){
			try{
				double data=-1;
				// ping runs until the activity ends; run is cleared by back press and checked once
				// per line, and onDestroy ends ping itself.
				mProcess=new ProcessBuilder("ping",gatewayIp).redirectErrorStream(true).start();
				BufferedReader reader=new BufferedReader(new InputStreamReader(mProcess.getInputStream()));
				while(run){
					Thread.sleep(10);
					final String line=reader.readLine();
					if(line!=null){
						// Read the round-trip time that follows "time="
						int start=line.indexOf("e=")+2,i=start;
						String temp="";
						while(true){
							String ch=line.substring(i,i+1);
							if(!ch.equals(" "))
								temp+=ch;
							else
								break;
							i+=1;
						}
						data=-1;
						try{
							data=Double.parseDouble(temp);
						}catch(Exception e){}
						if(data!=-1){
							if(data>max)
								max=data;
							if(data<min)
								min=data;
						}
						runOnUiThread(new Runnable(){
							public void run(){
								outputView.append(line+"\n");
								statsView.setText("最大："+max+"ms   最小："+min+"ms");
							}
						});
					}
				}
				reader.close();
				mProcess.destroy();
			}catch(Exception e){}
		}
	}
	@Override
	public void onBackPressed(){
		run=false;
		super.onBackPressed();
	}
	@Override
	protected void onDestroy(){
		run=false;
		// Destroying ping unblocks the thread's pending readLine so it can leave its loop.
		if(mProcess!=null)
			mProcess.destroy();
		super.onDestroy();
	}
}
