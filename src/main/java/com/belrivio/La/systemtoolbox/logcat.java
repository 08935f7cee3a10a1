/*
 * Shows the device log on demand: logcat(View) shows a wait dialog that cannot be cancelled and
 * starts a getlog thread. That thread passes a logcat -d command to sh, then posts the text and
 * the dialog's dismissal back to the UI thread. With the box checked, which is the default, -s
 * AndroidRuntime limits the output to that tag.
 */
package com.belrivio.La.systemtoolbox;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class logcat extends BaseActivity {
	CheckBox logCheck;
	TextView logView;
	AlertDialog progressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logcat);
		logCheck=findViewById(R.id.logcatCheckBox1);
		logCheck.setChecked(true);
		logView=findViewById(R.id.logcatTextView1);
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("请稍候...")
			.setView(LayoutInflater.from(this).inflate(R.layout.circle,null))
			.setCancelable(false); 
		progressDialog=builder.create();
	}
	public void logcat(View view){
		progressDialog.show();
		new getlog().start();
	}
	public class getlog extends Thread{
		public void run(){
			String result;
			if(logCheck.isChecked())
				result=sh("logcat -d -s AndroidRuntime\n");
			else
				result=sh("logcat -d\n");
			final String text=result;
			runOnUiThread(new Runnable(){
				public void run(){
					logView.setText(text);
					progressDialog.dismiss();
				}
			});
		}
	}
}
