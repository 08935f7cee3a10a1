/*
 * Shows and edits the kernel entropy-pool wake-up thresholds under /proc/sys/kernel/random through
 * a root shell. onCreate binds the views and restores the boot checkbox from the "random" flag. It
 * then loads the pool size and current thresholds with readthresholds, starts the info polling
 * thread, and attaches slider listeners that write a value when a drag ends. The sh and se
 * preference objects, isfull and toast come from BaseActivity. The max field is shared by
 * readthresholds and the info thread.
 */
package com.belrivio.La.systemtoolbox;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Screen for the kernel entropy pool wake-up thresholds; both sliders range from 0 to the pool
 * size read in readthresholds.
 */
public class random extends BaseActivity {
    TextView entropyText;
    TextView writeText;
    TextView readText;
    SeekBar writeSeekBar;
    SeekBar readSeekBar;
    CheckBox bootCheck;
    /**
     * Pool size read in readthresholds; it stays 0 if that read fails, and then the percentage in
     * info shows as Infinity or NaN.
     */
    int max;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.random);
        entropyText=findViewById(R.id.randomTextView1);
        writeText=findViewById(R.id.randomTextView2);
        readText=findViewById(R.id.randomTextView3);
        writeSeekBar=findViewById(R.id.randomSeekBar1);
        readSeekBar=findViewById(R.id.randomSeekBar2);
        bootCheck=findViewById(R.id.randomCheckBox1);
        if(sh.getBoolean("random",false)){
            bootCheck.setChecked(true);
        }
        bootCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isfull comes from BaseActivity; when it is false, the box is forced off, the
                // saved flag is removed, and a toast shows the need_jz string.
                if(isfull){
                    if(bootCheck.isChecked()){
                        se.putBoolean("random",true);
                        // The slider values are captured only when the box is ticked; later drags
                        // do not update random_write or random_read.
                        se.putInt("random_write",writeSeekBar.getProgress());
                        se.putInt("random_read",readSeekBar.getProgress());
                        se.commit();
                    }
                    else {
                        // Unticking removes only the flag, so the stored thresholds remain.
                        se.remove("random");
                        se.commit();
                    }
                }
                else {
                    toast(getResources().getString(R.string.need_jz));
                    bootCheck.setChecked(false);
                    se.remove("random");
                    se.commit();

                }
            }
        });
        // readthresholds sets max before the info thread starts using it as a divisor.
        readthresholds();
        new info().start();
        writeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            /**
             * 拖动条停止拖动的时候调用
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Process p = null;
                try{
                    // Merging stderr into stdout lets an error from the echo arrive as the first
                    // line read.
                    p = new ProcessBuilder("su").redirectErrorStream(true).start();
                    OutputStreamWriter out = new OutputStreamWriter(p.getOutputStream());
                    BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    // Progress runs from 0 to max; for example, with a pool size of 4096, any
                    // value from 0 to 4096 can be written.
                    out.write("echo " + seekBar.getProgress() +
                            " > /proc/sys/kernel/random/write_wakeup_threshold\n");
                    out.write("echo\n");
                    out.flush();
                    // An error line instead of the empty echo: the value was not written
                    if (!"".equals(in.readLine()))//必须读取，否则卡死
                        toast("修改失败");
                    in.close();
                }
                catch (Exception e){

                }
                // This sits outside the try, so the shell is destroyed even when the write threw.
                if (p != null)
                    p.destroy();

            }
            /**
             * 拖动条开始拖动的时候调用
             */
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            /**
             * 拖动条进度改变的时候调用
             */
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the drag live, while the kernel value is written only when the
                // drag ends.
                writeText.setText(""+progress);
            }
        });
        readSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            /**
             * 拖动条停止拖动的时候调用
             */
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Process p = null;
                try{
                    // Same sequence as the write slider, aimed at read_wakeup_threshold.
                    p = new ProcessBuilder("su").redirectErrorStream(true).start();
                    OutputStreamWriter out = new OutputStreamWriter(p.getOutputStream());
                    BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    out.write("echo " + seekBar.getProgress() +
                            " > /proc/sys/kernel/random/read_wakeup_threshold\n");
                    out.write("echo\n");
                    out.flush();
                    // An error line instead of the empty echo: the value was not written
                    if (!"".equals(in.readLine()))//必须读取，否则卡死
                        toast("修改失败");
                    in.close();
                }
                catch (Exception e){

                }
                if (p != null)
                    p.destroy();

            }
            /**
             * 拖动条开始拖动的时候调用
             */
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            /**
             * 拖动条进度改变的时候调用
             */
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                readText.setText(""+progress);
            }
        });
    }
    /**
     * Sends one cat at a time over a single su session and reads each reply before sending the
     * next, so every line matches its command. It is called from onCreate on the UI thread and
     * blocks until the shell answers. Any failure, such as a missing su or a line that is not a
     * number, shows a toast and leaves the sliders not yet set unchanged.
     */
    public void readthresholds(){
        Process p = null;
        try{
            p = new ProcessBuilder("su").redirectErrorStream(true).start();
            OutputStreamWriter out = new OutputStreamWriter(p.getOutputStream());
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            out.write("cat /proc/sys/kernel/random/poolsize\n");
            out.flush();
            String shstr = in.readLine();//必须读取，否则卡死
            max=Integer.parseInt(shstr);
            // setMax has to come before setProgress, because SeekBar clamps progress to its
            // current max, which defaults to 100.
            writeSeekBar.setMax(max);
            readSeekBar.setMax(max);
            out.write("cat /proc/sys/kernel/random/write_wakeup_threshold\n");
            out.flush();
            writeSeekBar.setProgress(Integer.parseInt(in.readLine()));
            writeText.setText(""+writeSeekBar.getProgress());
            out.write("cat /proc/sys/kernel/random/read_wakeup_threshold\n");
            out.flush();
            readSeekBar.setProgress(Integer.parseInt(in.readLine()));
            readText.setText(""+readSeekBar.getProgress());
            in.close();
            p.destroy();
        }
        catch (Exception e){
            toast("毁灭性错误");
            if (p != null)
                p.destroy();
        }


    }
    /**
     * Polls entropy once a second until the activity is destroyed.
     */
    public class info extends Thread {
        @Override
        public void run() {
            while (!isDestroyed()) {
                try {
                    // Starts a new plain cat process on each tick, with no root shell.
                    Process p = new ProcessBuilder("cat", "/proc/sys/kernel/random/entropy_avail").redirectErrorStream(true).start();
                    BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    String s = in.readLine();
                    in.close();
                    // View updates must run on the main thread; the runnable captures s, which is
                    // effectively final.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A line that is not a number (an error message) counts as missing
                            if (s != null && s.matches("[0-9]+")) {
                                // For example, s = "3072" with max = 4096 gives 75.0%; the
                                // percentage is shown as an unrounded double.
                                entropyText.setText("当前可用熵：" + s + "(" + (double) Integer.parseInt(s) / max * 100 + "%)    总共：" + max);
                            } else {
                                entropyText.setText("不支持");
                            }
                        }
                    });
                    p.destroy();
                    Thread.sleep(1000);
                } catch (Exception e) {
                    // After an exception the sleep is skipped, and the next iteration starts at
                    // once.
                    continue;
                }
            }
        }
    }


}
