/*
 * Builds a flashable zip from the device's partitions on a background thread, with an optional
 * download of a su.zip dependency. onCreate wires the check boxes and the progress dialog, and
 * start() launches the build thread. That thread copies the model.zip asset into a zipcache folder
 * under ppp, reads the chosen partitions through a root shell with dd, writes an updater-script
 * from the check boxes and the custom lines, and zips the folder to sdp/packaged_ROM.zip. xr(),
 * clear() and refresh() edit the custom lines that the build thread later reads, and the thread
 * reports its progress by posting text to messageText on the UI thread.
 */
package com.belrivio.La.systemtoolbox;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import extraclasses.ZipUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class rompackup extends BaseActivity {
    LinearLayout optionsLayout;
    EditText inputEdit;
    TextView logText;
    CheckBox systemCheckBox;
    TextView messageText;
    String romPath;
    /**
     * Raw list of custom script lines, each added by xr() from the edit box; elements are read
     * back with toString(), so each line is the text as entered.
     */
    ArrayList customLines = new ArrayList();
    AlertDialog progressDialog;
    CheckBox superSuCheckBox;
    CheckBox bootCheckBox;
    CheckBox scriptCheckBox;
    CheckBox recoveryCheckBox;
    AlertDialog downloadDialog;
    View downloadView;
    ProgressBar downloadProgress;
    /**
     * Set by download() and read by the getinfo poller and by the dialog's key listener;
     * downloadid identifies the enqueued request.
     */
    DownloadManager downloadManager;
    long downloadid;

    /**
     * Null whenever no lock is held, so each build acquires at most one lock and releases it at
     * most once.
     */
    PowerManager.WakeLock wakeLock = null;

    /**
     * Takes a partial wake lock with no timeout so the CPU keeps running during a long build; it
     * stays held until releaseWakeLock() runs, which both the success and the failure path of
     * build call.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "TimerWakelock");
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            // Clearing the field lets the next build create and acquire a fresh lock.
            wakeLock = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rompackup);
        // Only whether this preference exists is checked here; build reads it again on its own as
        // the partition directory.
        romPath = sh.getString("path", null);
        View view = LayoutInflater.from(this).inflate(R.layout.circle, null);
        messageText = view.findViewById(R.id.circleTextView1);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Not cancelable, so it stays up until the build thread dismisses it on success or
        // failure.
        dialog.setTitle("请稍候...").setView(view).setCancelable(false);
        this.progressDialog = dialog.create();
        systemCheckBox = findViewById(R.id.rompackupCheckBox1);
        bootCheckBox = findViewById(R.id.rompackupCheckBox2);
        recoveryCheckBox = findViewById(R.id.rompackupCheckBox3);
        scriptCheckBox = findViewById(R.id.rompackupCheckBox4);
        superSuCheckBox = findViewById(R.id.rompackupCheckBox5);
        logText = findViewById(R.id.rompackupTextView1);
        inputEdit = findViewById(R.id.rompackupEditText1);
        optionsLayout = findViewById(R.id.rompackupLinearLayout1);
        // Removes any zipcache left by an earlier build before a new one can start.
        newshell("rm -rf " + ppp + "/zipcache");
        superSuCheckBox.setOnClickListener(new View.OnClickListener() {   // 设置该对象的监听器
            @Override
            public void onClick(View v) {
                // Downloads only when the box is being checked and su.zip is not yet present;
                // unchecking, or an existing file, does nothing.
                if (!new File(ppp + "/su.zip").exists() && superSuCheckBox.isChecked()) {
                    download();
                }
            }
        });
        scriptCheckBox.setOnClickListener(new View.OnClickListener() {   // 设置该对象的监听器
            @Override
            public void onClick(View v) {
                // Custom script lines are allowed only when isfull is true; otherwise the box is
                // reset to unchecked, so the build writes the default banner instead.
                if (isfull) {
                    if (scriptCheckBox.isChecked()) {
                        optionsLayout.setVisibility(View.VISIBLE);
                    } else {
                        optionsLayout.setVisibility(View.GONE);
                    }
                } else {
                    scriptCheckBox.setChecked(false);
                    toast(getResources().getString(R.string.need_jz));
                }
            }
        });
        // finish() does not undo the setup above; the listeners are already attached when the
        // screen is closed.
        if (romPath == null) {
            toast("请至少打开一次分区管理工具");
            finish();
        }
    }

    /**
     * Enqueues the su.zip download with the system DownloadManager into ppp/su.zip, starts the
     * getinfo poller and shows a blocking dialog that the poller dismisses when the download ends.
     */
    void download() {
        downloadView = LayoutInflater.from(this).inflate(R.layout.downloading, null);
        downloadProgress = downloadView.findViewById(R.id.downloadingProgressBar1);
        downloadProgress.setMax(100);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://s3-us-west-2.amazonaws.com/supersu/download/zip/SuperSU-v2.82-201705271822.zip"));
        request.setTitle("必要的依赖");
        request.setDescription("正在下载");
        request.setVisibleInDownloadsUi(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
        request.setDestinationUri(Uri.fromFile(new File(ppp + "/su.zip")));
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        downloadid = downloadManager.enqueue(request);
        Thread thread = new Thread(new getinfo());
        thread.start();
        // Any key event on the dialog removes the download; the poller then finds no row for
        // downloadid and exits.
        downloadDialog = new AlertDialog.Builder(this).setTitle("正在下载必要的依赖").setCancelable(false).setView(downloadView).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                downloadManager.remove(downloadid);
                downloadDialog.dismiss();
                return false;
            }
        }).create();
        downloadDialog.show();
    }

    /**
     * Polls the download once a second. It exits on success or failure, or once the download is
     * no longer listed, for example after it was removed.
     */
    class getinfo implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    // Sleeping first gives the enqueued request time to appear before the first
                    // query; an interrupt only cuts one wait short.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {

                }
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadid);
                final Cursor c = downloadManager.query(query);
                // A null cursor or a missing row means the request no longer exists, which falls
                // through to the exit below.
                if (c != null && c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (status) {
                        case DownloadManager.STATUS_RUNNING:
                            // Read here, since the cursor is closed below. For example, 512 of
                            // 2048 bytes gives progress 25.
                            int sizeIndex = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                            int downloadedIndex = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                            final double size = c.getInt(sizeIndex);
                            final double downloaded = c.getInt(downloadedIndex);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    downloadProgress.setProgress((int) ((downloaded / size) * 100));
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    c.close();
                    // Pending and paused downloads pass the switch without a progress update and
                    // keep the loop polling.
                    if (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED) {
                        continue;
                    }
                    downloadDialog.dismiss();
                    return;
                }
                // The download is gone (removed from the dialog)
                if (c != null)
                    c.close();
                return;
            }
        }
    }

    /**
     * Replaces the list instead of emptying it, then redraws the now empty log.
     */
    public void clear(View view) {
        customLines = new ArrayList();
        refresh();
    }

    /**
     * Both calls run on the UI thread, so any text the thread posts with runOnUiThread is applied
     * only after show() has returned.
     */
    public void start(View v) {
        new build().start();
        progressDialog.show();
    }

    public void xr(View v) {
        // Appends the edit box text as one custom line, even when it is empty.
        customLines.add(inputEdit.getText().toString());
        refresh();
    }

    /**
     * Rebuilds the log text from scratch, one custom line per row with a trailing newline, so it
     * always mirrors customLines.
     */
    public void refresh() {
        logText.setText("");
        for (int i = 0; i < customLines.size(); i++) {
            logText.append(customLines.get(i).toString() + "\n");
        }
    }

    /**
     * Called by build only when custom lines are used; the exception lands in build's catch block,
     * which shows the failure dialog and skips packaging and cache removal.
     */
    public void checkLicense() {
        if (!sh.getBoolean("lf", false)) {
            // Deliberately throws a NumberFormatException when the "lf" flag is not set
            Integer.parseInt("one");
        }
    }

    /**
     * Runs the whole packaging job off the UI thread. All steps sit in one try block, so any
     * exception, including a null first line from the shell, ends in the failure dialog with the
     * wake lock released and the su process destroyed.
     */
    public class build extends Thread {
        @Override
        public void run() {
            Process p = null;
            try {
                acquireWakeLock();
                // The asset is first copied to a real file because ZipUtil.unZiFiles is given file
                // paths; the copy is deleted once it has been extracted.
                new File(ppp + "/zipcache").mkdirs();
                File metaZip = new File(ppp + "/zipcache/meta.zip");
                InputStream is = getApplicationContext().getAssets().open("model.zip");
                FileOutputStream fos = new FileOutputStream(metaZip);
                byte[] buffer = new byte[8192];
                int count = 0;
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
                ZipUtil.unZiFiles(ppp + "/zipcache/meta.zip", ppp + "/zipcache");
                new File(ppp + "/zipcache/meta.zip").delete();
                // One root shell serves all later commands; each command ends with an echo, so the
                // readLine after it blocks until the shell has finished that command.
                p = Runtime.getRuntime().exec("su");
                OutputStreamWriter oth = new OutputStreamWriter(p.getOutputStream());
                BufferedReader inth = new BufferedReader(new InputStreamReader(p.getInputStream()));
                boolean usebig = true;
                String path = sh.getString("path", null);
                // Prints 1 if the lowercase boot node exists, else 0. Example: with no path/boot,
                // tmp is "0" and usebig stays true, so the script later targets path/BOOT,
                // path/SYSTEM and path/RECOVERY. If the shell prints nothing, readLine returns
                // null and equals throws into the catch block.
                String command = "if [ -e " + path + "/boot ]\nthen\necho 1\nelse\necho 0\nfi\n";
                oth.write(command);
                oth.flush();
                String tmp = inth.readLine();
                if (tmp.equals("1")) {
                    usebig = false;
                }
                if (bootCheckBox.isChecked()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageText.setText("正在获取boot...");
                        }
                    });
                    // The lowercase and the uppercase node name are both read into the same
                    // boot.img, since only one of them may exist under path.
                    command = "dd if=" + path + "/boot of=" + ppp + "/zipcache/boot.img\necho 233\n";
                    oth.write(command);
                    oth.flush();
                    inth.readLine();
                    command = "dd if=" + path + "/BOOT of=" + ppp + "/zipcache/boot.img\necho 233\n";
                    oth.write(command);
                    oth.flush();
                    inth.readLine();
                }
                if (recoveryCheckBox.isChecked()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageText.setText("正在获取recovery...");
                        }
                    });
                    command = "dd if=" + path + "/recovery of=" + ppp + "/zipcache/recovery.img\necho 233 \n";
                    oth.write(command);
                    oth.flush();
                    inth.readLine();
                    command = "dd if=" + path + "/RECOVERY of=" + ppp + "/zipcache/recovery.img\necho 233 \n";
                    oth.write(command);
                    oth.flush();
                    inth.readLine();
                }
                if (systemCheckBox.isChecked()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageText.setText("正在获取system...");
                        }
                    });
                    // The raw system partition is stored as system.new.dat, the name the script
                    // later extracts back to the system node.
                    command = "dd if=" + path + "/system of=" + ppp + "/zipcache/system.new.dat\necho 233\n";
                    oth.write(command);
                    oth.flush();
                    inth.readLine();
                    command = "dd if=" + path + "/SYSTEM of=" + ppp + "/zipcache/system.new.dat\necho 233\n";
                    oth.write(command);
                    oth.flush();
                    inth.readLine();
                }
                command = "echo done\n";
                oth.write(command);
                oth.flush();
                inth.readLine();
                // This directory is not created here; it must come from the unzipped asset,
                // otherwise FileWriter throws and the build reports failure.
                File script = new File(ppp + "/zipcache/META-INF/com/google/android/updater-script");
                FileWriter upd = new FileWriter(script.getAbsolutePath());
                BufferedWriter stream = new BufferedWriter(upd);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageText.setText("正在获取制作脚本...");
                    }
                });
                // Without custom lines, a fixed two-line banner is used. Custom lines are written
                // inside the ui_print quotes, with \ and " escaped.
                if (!scriptCheckBox.isChecked()) {
                    stream.write("ui_print(\"made by LaSystemTools\");\n");
                    stream.write("ui_print(\"by toolbox_dev\");\n");
                } else {
                    checkLicense();
                    for (int i = 0; i < customLines.size(); i++) {
                        // Backslashes are escaped before quotes so the added backslashes are not
                        // doubled: the input say "hi" becomes ui_print("say \"hi\"");.
                        stream.write("ui_print(\"" + customLines.get(i).toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\");\n");
                    }
                }
                // Flash commands follow a fixed order of boot, system, recovery, then su, whatever
                // the dd order above; usebig, decided only by the boot check, picks the node name
                // for all three partitions.
                if (bootCheckBox.isChecked()) {
                    stream.write("ui_print(\"Flashing boot...\");\n");
                    if (usebig) {
                        stream.write("package_extract_file(\"boot.img\", \"" + path + "/BOOT\");\n");
                    } else {
                        stream.write("package_extract_file(\"boot.img\", \"" + path + "/boot\");\n");
                    }
                }
                if (systemCheckBox.isChecked()) {
                    stream.write("ui_print(\"Flashing system...\");\n");
                    if (usebig) {
                        stream.write("package_extract_file(\"system.new.dat\", \"" + path + "/SYSTEM\");\n");
                    } else {
                        stream.write("package_extract_file(\"system.new.dat\", \"" + path + "/system\");\n");
                    }
                }
                if (recoveryCheckBox.isChecked()) {
                    stream.write("ui_print(\"Flashing recovery...\");\n");
                    if (usebig) {
                        stream.write("package_extract_file(\"recovery.img\", \"" + path + "/RECOVERY\");\n");
                    } else {
                        stream.write("package_extract_file(\"recovery.img\", \"" + path + "/recovery\");\n");
                    }
                }
                // The archive is copied through the root shell into zipcache/supersu so the script
                // can unpack it to /tmp/supersu and run its own update-binary; if su.zip is
                // missing, only a toast is shown and the package is built without it.
                if (superSuCheckBox.isChecked()) {
                    if (new File(ppp + "/su.zip").exists()) {
                        stream.write("ui_print(\"Installing SuperSU...\");\n");
                        new File(ppp + "/zipcache/supersu").mkdirs();
                        command = "cp -rf " + ppp + "/su.zip " + ppp + "/zipcache/supersu/supersu.zip\necho 666\n";
                        oth.write(command);
                        oth.flush();
                        inth.readLine();
                        stream.write("package_extract_dir(\"supersu\", \"/tmp/supersu\");\n");
                        stream.write("run_program(\"/sbin/busybox\", \"unzip\", \"/tmp/supersu/supersu.zip\", \"META-INF/com/google/android/*\", \"-d\", \"/tmp/supersu\");\n");
                        stream.write("run_program(\"/sbin/busybox\", \"sh\", \"/tmp/supersu/META-INF/com/google/android/update-binary\", \"dummy\", \"1\", \"/tmp/supersu/supersu.zip\");\n");
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toast("必要文件不存在 无法安装su!");
                            }
                        });
                    }
                }
                // The script always ends with these two lines, even when no partition was chosen.
                stream.write("show_progress(1.000000, 0);\n");
                stream.write("ui_print(\"Done...Enjoy..\");\n");
                stream.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageText.setText("正在打包...");
                    }
                });
                ZipUtil.zipFiles(ppp + "/zipcache", sdp + "/packaged_ROM.zip");
                // The cache is removed only after zipping has returned; on any earlier failure it
                // is left for the rm in onCreate.
                command = "rm -rf " + ppp + "/zipcache\necho ok\n";
                oth.write(command);
                oth.flush();
                inth.readLine();
                // The lock is released before the success dialog is posted, and the shell is
                // closed last.
                releaseWakeLock();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        quickdialog("成功了", "刷机包已输出到" + sdp + "/packaged_ROM.zip", "吼啊");
                    }
                });
                inth.close();
                p.destroy();
            } catch (Exception e) {
                // p is still null when the failure happened before the shell started, for example
                // while copying the asset.
                if (p != null)
                    p.destroy();
                releaseWakeLock();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        quickdialog("失败", "毁灭性错误，检查存储路径是否可用。", "好吧");
                    }
                });
            }
        }
    }
}
