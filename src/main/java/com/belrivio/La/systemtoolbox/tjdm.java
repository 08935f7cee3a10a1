/*
 * Runs a user-typed command through su on a background thread, shows its output, and uploads the
 * command with that output as an AVObject of class cmd. yx captures the three fields, writes the
 * command followed by an echo of done, and streams each output line onto resultView until that
 * line arrives, which sets ischecked. tj uploads only while ischecked is true, using the fields
 * captured by the last yx rather than the current edit text.
 */
package com.belrivio.La.systemtoolbox;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class tjdm extends BaseActivity {
	String user = "", description = "", cmd = "";
	EditText userEdit, descriptionEdit, cmdEdit;
	TextView resultView;

	/**
	 * Written on the worker thread and read by tj on the UI thread.
	 */
	volatile boolean ischecked ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tjdm);

		if(AVUser.getCurrentUser() == null){
			finish();
			toast("需要登录");
		}

		userEdit = this.findViewById(R.id.tjdmEditText1);
		descriptionEdit = this.findViewById(R.id.tjdmEditText2);
		cmdEdit = this.findViewById(R.id.tjdmEditText3);
		resultView = this.findViewById(R.id.tjdmTextView1);
	}

	public void yx(View v){
		user = userEdit.getText().toString();
		description = descriptionEdit.getText().toString();
		cmd = cmdEdit.getText().toString();
		// Reset here so a new run must reach the done line before submitting again.
		ischecked = false;
		resultView.setText("");
		// Both cmd and description must be non-empty; user may be blank.
		if(cmd.equals("") || description.equals("")){
			toast("Naive！");
		}
		else{
			//命令在后台线程运行，输出回到界面
			new Thread(){
				@Override
				public void run() {
					Process process = null;
					try
					{
						process = new ProcessBuilder("su")
							.redirectErrorStream(true).start();

						OutputStreamWriter os = new OutputStreamWriter(process.getOutputStream());
						BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));

						// The echo prints a line the read loop watches for, marking where the
						// command's output ends.
						os.write(cmd + "\n");
						os.write("echo done\n");
						os.write("233\n");

						os.flush();

						while (true)
						{
							final String result = br.readLine();
							//进程提前结束
							if (result == null)
							{
								break;
							}
							// Reaching this line is the only place ischecked becomes true; the
							// line itself is not shown.
							if (result.equals("done"))
							{
								ischecked = true;
								break;
							}
							// UI updates must run on the main thread; result is final so the
							// Runnable can capture it.
							runOnUiThread(new Runnable(){
									public void run(){
										resultView.append(result + "\n");
									}
								});
						}
						br.close();
					}
					catch (IOException e){
						runOnUiThread(new Runnable(){
								public void run(){
									toast("出错了");
								}
							});
					}
					// The shell is destroyed whether the loop ended on done, on end of stream, or
					// after an IOException.
					if (process != null)
						process.destroy();
				}
			}.start();
		}
	}

	public void tj(View v){
		if(ischecked){
			AVObject obj = new AVObject("cmd");
			obj.put("avuser", AVUser.getCurrentUser().getUsername());
			obj.put("user", user);
			obj.put("Description", description);
			obj.put("cmd", cmd);
			// re holds the output exactly as shown in resultView.
			obj.put("re", resultView.getText().toString());
			obj.saveInBackground(new SaveCallback(){

					@Override
					public void done(AVException e) {
						if(e == null){
							Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
						}
						else{
							Toast.makeText(getApplicationContext(), "出错了", Toast.LENGTH_SHORT).show();
						}

					}

				});
		}
		else{
			toast("至少需要运行一次");
		}
	}
}
