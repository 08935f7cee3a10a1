/*
 * Swaps the system hosts file between a bundled copy and a backup taken on first open, using a
 * root shell that remounts /system writable only around the copy.
 */
package com.belrivio.La.systemtoolbox;

import android.os.Bundle;
import android.view.View;

import extraclasses.resutil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class hosts extends BaseActivity {
	resutil resUtil=new resutil();
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hosts);
		File f=new File(ppp+"/hosts.bak");
		// The backup is taken only when absent, so later opens never overwrite it with an already
		// replaced file; this exec runs without su.
		if(!f.exists())
			try {
				Process p=Runtime.getRuntime().exec("cp /system/etc/hosts "+ppp+"/hosts.bak");
				p.waitFor();
			}
			catch (Exception e) {}
	}
	public void fq(View v){
		// The bundled hosts is exported into ppp/.cache first, since the root copy below reads it
		// from there.
		resUtil.export(this,"hosts",ppp+"/.cache","hosts");
		try {
			Process process=new ProcessBuilder("su").redirectErrorStream(true).start();
			OutputStreamWriter o=new OutputStreamWriter(process.getOutputStream());
			BufferedReader b=new BufferedReader(new InputStreamReader(process.getInputStream()));
			o.write("mount -o rw,remount /system\n");
			o.write("cp "+ppp+"/.cache/hosts /system/etc/hosts\n");
			// The marker is echoed last; because stderr is merged, a failing step prints its error
			// first and that line is shown instead of the success toast. A null line gets the
			// generic message.
			o.write("mount -o ro,remount /system\n"
					+"echo jdoe\n");
			o.flush(); 
			String s=b.readLine();
			if ("jdoe".equals(s))toast("成功");
			else toast(s==null?"出错了":s);
			b.close();
			process.destroy();
		}catch(Exception e){}
	}
	public void restore(View v){
		try {
			Process process=new ProcessBuilder("su").redirectErrorStream(true).start();
			OutputStreamWriter o=new OutputStreamWriter(process.getOutputStream());
			BufferedReader b=new BufferedReader(new InputStreamReader(process.getInputStream()));
			o.write("mount -o rw,remount /system\n");
			// Copies back the backup from onCreate; if it was never made, cp's error becomes the
			// first line and is shown.
			o.write("cp "+ppp+"/hosts.bak /system/etc/hosts\n");
			o.write("mount -o ro,remount /system\n"
					+"echo jdoe\n");
			o.flush(); 
			String s=b.readLine();
			if ("jdoe".equals(s))toast("成功");
			else toast(s==null?"出错了":s);
			b.close();
			process.destroy();
		}catch(Exception e){}
	}
}
