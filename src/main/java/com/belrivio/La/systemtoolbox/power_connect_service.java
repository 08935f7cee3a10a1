/*
 * Applies saved charging settings when the service is started. onStartCommand checks the "b_s"
 * flag in the "main" preferences and either stops the service at once or starts a b_on_boot
 * thread. That thread opens one root shell and writes the chosen values into battery and charger
 * sysfs files and module parameters, then stops the service. The prefs field is loaded in onCreate
 * and read by both the service and the thread, and Android runs onCreate before onStartCommand.
 * Each sysfs value file is set to mode 755 with chmod, written, and then set back to mode 444.
 */
package com.belrivio.La.systemtoolbox;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class power_connect_service extends Service {
    /**
     * Set in onCreate; the worker thread reads it through the enclosing instance.
     */
    SharedPreferences prefs;
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so clients have to use startService to run this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("main",Context.MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The toast appears as soon as the worker thread has started, before any value has
        // actually been written.
        if(prefs.getBoolean("b_s",false)){
            new b_on_boot().start();
            Toast.makeText(getApplicationContext(),"充电配置已应用",Toast.LENGTH_SHORT).show();
        }
        else {
            // With the feature off nothing is applied, and the service ends straight away.
            this.stopSelf();
        }
        // The default result asks the system to recreate the service if its process is killed
        // while it is started, which would run this check again.
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * Does the root shell I/O off the main thread, because it blocks until the shell replies.
     */
    public class b_on_boot extends Thread{
        @Override
        public void run(){
            // The flag is read again inside the thread; if it is false, the thread only stops the
            // service.
            if(prefs.getBoolean("b_s",false)){
                if(false==prefs.getBoolean("lf",false)){
                    // throws ArithmeticException and ends this thread when "lf" is not set
                    int a=1/0;
                    power_connect_service.this.stopSelf();
                }
                try{
                    // All commands go to a single su process through its stdin; the writer
                    // collects them and the flush below sends them.
                    Process p = Runtime.getRuntime().exec("su");
                    OutputStreamWriter out = new OutputStreamWriter(p.getOutputStream());
                    BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    // Fast charge is only ever switched on here; when the preference is false, the
                    // file is left as it is.
                    if(prefs.getBoolean("usb_fast_charge",false)) {
                        out.write("echo 1 > /sys/kernel/fast_charge/force_fast_charge\n");
                    }
                    // Unlike fast charge, this toggle and the later boolean toggles write 1 or 0
                    // either way, so the saved choice replaces whatever the file held.
                    if(prefs.getBoolean("allow_c",false)) {
                        out.write("chmod 755 /sys/class/power_supply/battery/battery_charging_enabled\n");
                        out.write("echo 1 > /sys/class/power_supply/battery/battery_charging_enabled\n");
                        out.write("chmod 444 /sys/class/power_supply/battery/battery_charging_enabled\n");
                    }
                    else {
                        out.write("chmod 755 /sys/class/power_supply/battery/battery_charging_enabled\n");
                        out.write("echo 0 > /sys/class/power_supply/battery/battery_charging_enabled\n");
                        out.write("chmod 444 /sys/class/power_supply/battery/battery_charging_enabled\n");
                    }
                    if(prefs.getBoolean("qc3",false)) {
                        out.write("chmod 755 /sys/class/power_supply/battery/allow_hvdcp3\n");
                        out.write("echo 1 > /sys/class/power_supply/battery/allow_hvdcp3\n");
                        out.write("chmod 444 /sys/class/power_supply/battery/allow_hvdcp3\n");
                    }
                    else {
                        out.write("chmod 755 /sys/class/power_supply/battery/allow_hvdcp3\n");
                        out.write("echo 0 > /sys/class/power_supply/battery/allow_hvdcp3\n");
                        out.write("chmod 444 /sys/class/power_supply/battery/allow_hvdcp3\n");
                    }
                    // When the preference is on, both restricted_charging and
                    // input_current_limited get 1; when it is off, only restricted_charging is
                    // reset to 0 and input_current_limited keeps its value.
                    if(prefs.getBoolean("b_xl",false)) {
                        out.write("chmod 755 /sys/class/power_supply/battery/restricted_charging\n");
                        out.write("echo 1 > /sys/class/power_supply/battery/restricted_charging\n");
                        out.write("chmod 444 /sys/class/power_supply/battery/restricted_charging\n");
                        out.write("chmod 755 /sys/class/power_supply/battery/input_current_limited\n");
                        out.write("echo 1 > /sys/class/power_supply/battery/input_current_limited\n");
                        out.write("chmod 444 /sys/class/power_supply/battery/input_current_limited\n");
                    }
                    else {
                        out.write("chmod 755 /sys/class/power_supply/battery/restricted_charging\n");
                        out.write("echo 0 > /sys/class/power_supply/battery/restricted_charging\n");
                        out.write("chmod 444 /sys/class/power_supply/battery/restricted_charging\n");
                    }
                    if(prefs.getBoolean("b_timer",false)) {
                        out.write("chmod 755 /sys/class/power_supply/battery/safety_timer_enabled\n");
                        out.write("echo 1 > /sys/class/power_supply/battery/safety_timer_enabled\n");
                        out.write("chmod 444 /sys/class/power_supply/battery/safety_timer_enabled\n");
                    }
                    else {
                        out.write("chmod 755 /sys/class/power_supply/battery/safety_timer_enabled\n");
                        out.write("echo 0 > /sys/class/power_supply/battery/safety_timer_enabled\n");
                        out.write("chmod 444 /sys/class/power_supply/battery/safety_timer_enabled\n");
                    }
                    // The stored temperature strings are written exactly as saved, with no
                    // parsing; a missing key skips that file.
                    if(prefs.getString("b_temp_h",null)!=null) {
                        out.write("chmod 755 /sys/class/power_supply/bms/temp_warm\n");
                        out.write("echo "+prefs.getString("b_temp_h","")+" > /sys/class/power_supply/bms/temp_warm\n");
                        out.write("chmod 444 /sys/class/power_supply/bms/temp_warm\n");
                    }
                    if(prefs.getString("b_temp_l",null)!=null){
                        out.write("chmod 755 /sys/class/power_supply/bms/temp_cool\n");
                        out.write("echo "+prefs.getString("b_temp_l","")+" > /sys/class/power_supply/bms/temp_cool\n");
                        out.write("chmod 444 /sys/class/power_supply/bms/temp_cool\n");
                    }
                    if(prefs.getString("b_dl",null)!=null) {
                        // For example, "1500" gives 1500000 for the two power_supply current
                        // files, whose current attributes are in microamps, and stays 1500 for the
                        // module parameters. A non-numeric string throws here and is caught below
                        // before the flush, so none of the buffered commands is sent.
                        int b_dl=Integer.parseInt(prefs.getString("b_dl",null));
                        out.write("chmod 755 /sys/class/power_supply/battery/constant_charge_current_max\n");
                        out.write("echo " + b_dl*1000 + " > /sys/class/power_supply/battery/constant_charge_current_max\n");
                        out.write("chmod 444 /sys/class/power_supply/battery/constant_charge_current_max\n");
                        out.write("chmod 755 /sys/class/power_supply/battery/input_current_max\n");
                        out.write("echo " + b_dl*1000 + " > /sys/class/power_supply/battery/input_current_max\n");
                        out.write("chmod 444 /sys/class/power_supply/battery/input_current_max\n");

                        // These module parameters get no chmod steps. A path the device lacks only
                        // makes that echo fail inside the shell, and the later commands still run.
                        out.write("echo "+b_dl+" > /sys/module/dwc3_msm/parameters/dcp_max_current\n");
                        out.write("echo "+b_dl+" > /sys/module/dwc3_msm/parameters/hvdcp_max_current\n");
                        out.write("echo "+b_dl+" > /sys/module/qpnp_smbcharger/parameters/default_dcp_icl_ma\n");
                        out.write("echo "+b_dl+" > /sys/module/qpnp_smbcharger/parameters/default_hvdcp3_icl_ma\n");
                        out.write("echo "+b_dl+" > /sys/module/qpnp_smbcharger/parameters/default_hvdcp_icl_ma\n");
                    }

                    // The bare echo prints an empty line for readLine to wait on, so the thread
                    // blocks until the shell has run every earlier command.
                    out.write("echo\n");
                    out.flush();
                    in.readLine();
                    in.close();
                    p.destroy();
                }
                catch (Exception e){
                }
            }
            // Reached after the shell step finishes or fails, since the catch above swallows its
            // exceptions.
            power_connect_service.this.stopSelf();
        }
    }
}
