/*
 * Runs a root-only charging control screen that reads and writes battery and charger kernel nodes
 * under /sys through su shells, and stores the user's choices through se under keys such as b_s,
 * b_n and c_v for background_service. onCreate builds the voltage dialog and current list, then
 * inflates the layout. It starts getlimit to show the current limit and gettemp to poll
 * temperature once a second. init() then copies node values into the switches and fields, and
 * checksupport() reveals controls whose nodes exist. Each switch writes its node on click, while
 * limitCheckBox saves every switch, temperature field and current choice into keys in one commit.
 */
package com.belrivio.La.systemtoolbox;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Uses sh, se, isfull, toast, quickdialog and su from BaseActivity; every widget field below is
 * bound in onCreate and is null before it runs.
 */
public class charge extends BaseActivity {
    EditText voltageEdit;
    TextView limitText,tipText,tempText;
    LinearLayout warnLayout,limitLayout;
    /**
     * Each switch stands for one kernel node, or a pair of nodes for restrictedChargingSwitch;
     * init() sets them from the nodes, and limitCheckBox copies their states into keys.
     */
    Switch hvdcp3Switch,restrictedChargingSwitch,chargingEnabledSwitch,safetyTimerSwitch,fastChargeSwitch;
    Spinner currentSpinner;
    /**
     * Hold the raw text read from temp_warm and temp_cool, or "不支持" when init() found no such
     * node.
     */
    EditText tempWarmEdit,tempCoolEdit;
    CheckBox limitCheckBox,overrideCheckBox;
    /**
     * Index 0 holds a prompt that is not a number; indices 1 to 13 are currents in mA kept as
     * strings and parsed only when picked.
     */
    ArrayList currentOptions = new ArrayList();
    /**
     * Built once in onCreate and shown again each time overrideCheckBox is ticked; its confirm
     * handler is the only path that leaves that box ticked.
     */
    AlertDialog confirmDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The dialog's view is inflated on its own because the dialog is built before
        // setContentView, so voltageEdit lives in this view and not in the activity layout.
        View layout = LayoutInflater.from(this).inflate(R.layout.charge_vs,null);
        voltageEdit = layout.findViewById(R.id.chargevsEditText1);
        // c_v defaults to 0, which shows as the text "0" the first time.
        int v = sh.getInt("c_v",0);
        voltageEdit.setText(""+v);
        confirmDialog = new AlertDialog.Builder(this).setTitle("确认充电器电压")
                .setMessage("在这里输入你的充电器电压(单位mV) 这个数据将被用于计算功率\n开启这个选项后 您可能需要重新插拔充电线以唤醒相关服务 ")
                .setView(layout).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface p1, int p2) {
                        try{
                            // Empty or non-numeric text throws NumberFormatException here and
                            // lands in the catch with a toast; nothing is stored, b_n keeps its
                            // value and the box stays unticked.
                            int v = Integer.parseInt(voltageEdit.getText().toString());
                            se.putInt("c_v",v);
                            se.commit();
                            // b_n is the key onCreate reads to restore overrideCheckBox; the
                            // service is started only after both commits.
                            se.putBoolean("b_n",true);
                            se.commit();
                            Intent i = new Intent(getApplicationContext(),background_service.class);
                            startService(i);
                            // Only a successful parse reaches this line, so the box is ticked only
                            // when a voltage was saved.
                            overrideCheckBox.setChecked(true);
                        }
                        catch (Exception e){
                        toast("不正确的数值");
                    }
                }
            }).setNegativeButton("取消",null).create();
        currentOptions.add("触摸此处来配置");
        currentOptions.add("500");
        currentOptions.add("1000");
        currentOptions.add("1500");
        currentOptions.add("2000");
        currentOptions.add("2500");
        currentOptions.add("3000");
        currentOptions.add("3500");
        currentOptions.add("4000");
        currentOptions.add("4500");
        currentOptions.add("5000");
        currentOptions.add("5500");
        currentOptions.add("6000");
        currentOptions.add("10000");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge);
        // first_charge defaults to true and is cleared before the dialog shows, so the warning
        // appears on the first visit only.
        if(sh.getBoolean("first_charge",true)){
            se.putBoolean("first_charge",false);
            se.commit();
            quickdialog("兼容性警告","本功能兼容性非常差 如果能使用是你的运气好 不能使用则完全正常 因此 请不要反馈关于这项功能不能使用并要求修复的相关信息。","吼吼吼，不再提醒");
        }
        limitText = findViewById(R.id.chargeTextView2);
        tipText = findViewById(R.id.chargeTextView3);
        warnLayout = findViewById(R.id.chargeLinearLayout1);
        limitLayout = findViewById(R.id.chargeLinearLayout2);
        // getlimit runs off the UI thread and posts its result back; it is started again after
        // each current write, so the shown limit follows the change.
        new getlimit().start();
        currentSpinner = findViewById(R.id.chargeSpinner1);
        ArrayAdapter currentOptionsAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item,currentOptions);
        // Setting the adapter makes the spinner report position 0 as its first selection. Parsing
        // the prompt then throws, and the empty catch turns that callback into a no-op, so nothing
        // is written at startup.
        currentSpinner.setAdapter(currentOptionsAdapter);
        currentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                public void onItemSelected(AdapterView<?> p1, View p2, int p3, long p4) {
                    try {
                        // p3 is the picked index; for example index 3 gives i = 1500.
                        int i = Integer.parseInt(currentOptions.get(p3).toString());
                        Process p = Runtime.getRuntime().exec("su");
                        OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
                        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
                        // The two power_supply nodes take microamps, so 1500 is written as
                        // 1500000. Each node is opened with chmod 755 and set back to 444 once
                        // written, which removes write permission again.
                        o.write("chmod 755 /sys/class/power_supply/battery/constant_charge_current_max\n");
                        o.write("echo "+(i*1000)+" > /sys/class/power_supply/battery/constant_charge_current_max\n");
                        o.write("chmod 444 /sys/class/power_supply/battery/constant_charge_current_max\n");

                        o.write("chmod 755 /sys/class/power_supply/battery/input_current_max\n");
                        o.write("echo "+(i*1000)+" > /sys/class/power_supply/battery/input_current_max\n");
                        o.write("chmod 444 /sys/class/power_supply/battery/input_current_max\n");

                        // The module parameters take the value in mA unscaled, so 1500 goes in as
                        // is; these writes have no chmod around them.
                        o.write("echo " + i + " > /sys/module/dwc3_msm/parameters/dcp_max_current\n");
                        o.write("echo " + i + " > /sys/module/dwc3_msm/parameters/hvdcp_max_current\n");
                        o.write("echo "+i+" > /sys/module/qpnp_smbcharger/parameters/default_dcp_icl_ma\n");
                        o.write("echo "+i+" > /sys/module/qpnp_smbcharger/parameters/default_hvdcp3_icl_ma\n");
                        o.write("echo "+i+" > /sys/module/qpnp_smbcharger/parameters/default_hvdcp_icl_ma\n");
                        // This empty echo gives the line that readLine waits for, so the process
                        // is destroyed only after the shell has run every write above.
                        o.write("echo\n");
                        o.flush();
                        r.readLine();
                        r.close();
                        p.destroy();
                        toast("电流信息已写入");
                        new getlimit().start();
                    }
                    catch (Exception e){

                    }
                }
                public void onNothingSelected(AdapterView<?> p1){}
            });
        hvdcp3Switch = findViewById(R.id.chargeSwitch1);
        restrictedChargingSwitch = findViewById(R.id.chargeSwitch2);
        chargingEnabledSwitch = findViewById(R.id.chargeSwitch3);
        safetyTimerSwitch = findViewById(R.id.chargeSwitch4);
        fastChargeSwitch = findViewById(R.id.chargeSwitch5);
        tempWarmEdit = findViewById(R.id.chargeEditText1);
        tempCoolEdit = findViewById(R.id.chargeEditText2);
        tempText = findViewById(R.id.chargeTextView1);
        limitCheckBox = findViewById(R.id.chargeCheckBox1);
        overrideCheckBox = findViewById(R.id.chargeCheckBox2);
        // b_s and b_n default to false, so both boxes stay as laid out until their keys are set.
        if(sh.getBoolean("b_s",false)){
            limitCheckBox.setChecked(true);
        }
        if(sh.getBoolean("b_n",false)){
            overrideCheckBox.setChecked(true);
        }
        overrideCheckBox.setOnClickListener(new View.OnClickListener(){

                public void onClick(View p1) {
                    // When isfull is false, every click clears b_n and c_now and unticks the box,
                    // whatever state the click gave it.
                    if(isfull){
                        if(overrideCheckBox.isChecked()){
                            confirmDialog.show();
                            // The box is unticked right away and only the dialog's confirm handler
                            // ticks it again, so cancelling leaves it off.
                            overrideCheckBox.setChecked(false);
                        }
                        else{
                            // Unticking clears both b_n and c_now, then starts background_service
                            // again after the commit.
                            se.putBoolean("b_n",false);
                            se.putBoolean("c_now",false);
                            se.commit();
                            Intent i = new Intent(getApplicationContext(),background_service.class);
                            startService(i);    
                        }
                        se.commit();
                    }
                    else{
                        se.putBoolean("b_n",false);
                        se.putBoolean("c_now",false);
                        se.commit();
                        overrideCheckBox.setChecked(false);
                        toast("需要捐赠版");
                        Intent i = new Intent(getApplicationContext(),background_service.class);
                        Bundle b = new Bundle();
                        // Only this branch passes the extra gb=false to the service.
                        b.putBoolean("gb",false);
                        i.putExtras(b);
                        startService(i);
                    }
                }
            });
        limitCheckBox.setOnClickListener(new View.OnClickListener(){

                public void onClick(View p1) {
                    if(isfull){
                        // Ticking records the current state of all five switches, both temperature
                        // fields and the current choice, and the single commit below saves them
                        // together.
                        if(limitCheckBox.isChecked()){
                            se.putBoolean("b_s",true);
                            if(fastChargeSwitch.isChecked()){
                                se.putBoolean("usb_fast_charge",true);
                            }
                            else{
                                se.putBoolean("usb_fast_charge",false);
                            }
                            if(chargingEnabledSwitch.isChecked()){
                                se.putBoolean("allow_c",true);
                            }
                            else{
                                se.putBoolean("allow_c",false);
                            }
                            if(hvdcp3Switch.isChecked()){
                                se.putBoolean("qc3",true);
                            }
                            else{
                                se.putBoolean("qc3",false);
                            }
                            if(restrictedChargingSwitch.isChecked()){
                                se.putBoolean("b_xl",true);
                            }
                            else{
                                se.putBoolean("b_xl",false);
                            }
                            if(safetyTimerSwitch.isChecked()){
                                se.putBoolean("b_timer",true);
                            }
                            else{
                                se.putBoolean("b_timer",false);
                            }

                            // "不支持" is the text init() puts in a field whose node was missing;
                            // such a field is not stored, so any earlier b_temp_h or b_temp_l
                            // value stays.
                            if(!tempWarmEdit.getText().toString().equals("不支持")){
                                se.putString("b_temp_h",tempWarmEdit.getText().toString());
                            }
                            if(!tempCoolEdit.getText().toString().equals("不支持")){
                                se.putString("b_temp_l",tempCoolEdit.getText().toString());
                            }
                            // Position 0 is the prompt and is stored as a null b_dl; any other
                            // position stores its mA string, for example "2000".
                            if(currentSpinner.getSelectedItemPosition() == 0){
                                se.putString("b_dl",null);
                            }
                            else{
                                se.putString("b_dl",currentOptions.get(currentSpinner.getSelectedItemPosition()).toString());
                            }
                        }
                        else{
                            // Unticking clears only b_s; the other keys keep their last saved
                            // values.
                            se.putBoolean("b_s",false);
                        }
                        se.commit();
                    }
                    else{
                        se.putBoolean("b_s",false);
                        se.commit();
                        toast("需要捐赠版");
                        limitCheckBox.setChecked(false);
                    }
                }
            });
        // Started before init(), so the temperature text starts updating while the switch states
        // are still being read; its first reading comes after one second.
        gettemp tw = new gettemp();
        tw.start();
        // init() and checksupport() run after the listeners are attached, but setChecked does
        // not fire OnClickListener, so reflecting the node state here writes nothing back.
        init();
        // Each click writes 1 or 0 to allow_hvdcp3 to match the new checked state. Errors are
        // swallowed with no message, and the switch keeps its new state either way.
        hvdcp3Switch.setOnClickListener(new View.OnClickListener(){

                public void onClick(View p1) {
                    if(hvdcp3Switch.isChecked()){
                        try {
                            Process p = Runtime.getRuntime().exec("su");
                            OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
                            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
                            o.write("chmod 755 /sys/class/power_supply/battery/allow_hvdcp3\n");
                            o.write("echo 1 > /sys/class/power_supply/battery/allow_hvdcp3\n");
                            o.write("chmod 444 /sys/class/power_supply/battery/allow_hvdcp3\necho\n");
                            o.flush();
                            // Reading the line from the trailing echo blocks until the chmod and
                            // write lines have run, so destroy does not cut them short.
                            r.readLine();
                            r.close();
                            p.destroy();                    }
                        catch (Exception e){

                        }
                    }
                    else{
                        try {
                            Process p = Runtime.getRuntime().exec("su");
                            OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
                            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
                            o.write("chmod 755 /sys/class/power_supply/battery/allow_hvdcp3\n");
                            o.write("echo 0 > /sys/class/power_supply/battery/allow_hvdcp3\n");
                            o.write("chmod 444 /sys/class/power_supply/battery/allow_hvdcp3\necho\n");
                            o.flush();
                            r.readLine();
                            r.close();
                            p.destroy();                    }
                        catch (Exception e){

                        }
                    }
                }
            });
        // Writes the same digit to both restricted_charging and input_current_limited, matching
        // init(), which ticks this switch when either node reads 1.
        restrictedChargingSwitch.setOnClickListener(new View.OnClickListener(){

                public void onClick(View p1) {
                    if(restrictedChargingSwitch.isChecked()){
                        try {
                            Process p = Runtime.getRuntime().exec("su");
                            OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
                            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
                            o.write("chmod 755 /sys/class/power_supply/battery/restricted_charging\n");
                            o.write("echo 1 > /sys/class/power_supply/battery/restricted_charging\n");
                            o.write("chmod 444 /sys/class/power_supply/battery/restricted_charging\n");
                            o.write("chmod 755 /sys/class/power_supply/battery/input_current_limited\n");
                            o.write("echo 1 > /sys/class/power_supply/battery/input_current_limited\n");
                            o.write("chmod 444 /sys/class/power_supply/battery/input_current_limited\necho\n");
                            o.flush();
                            r.readLine();
                            r.close();
                            p.destroy();                    }
                        catch (Exception e){

                        }
                    }
                    else{
                        try {
                            Process p = Runtime.getRuntime().exec("su");
                            OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
                            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
                            o.write("chmod 755 /sys/class/power_supply/battery/restricted_charging\n");
                            o.write("echo 0 > /sys/class/power_supply/battery/restricted_charging\n");
                            o.write("chmod 444 /sys/class/power_supply/battery/restricted_charging\n");
                            o.write("chmod 755 /sys/class/power_supply/battery/input_current_limited\n");
                            o.write("echo 0 > /sys/class/power_supply/battery/input_current_limited\n");
                            o.write("chmod 444 /sys/class/power_supply/battery/input_current_limited\necho\n");
                            o.flush();
                            r.readLine();
                            r.close();
                            p.destroy();                    }
                        catch (Exception e){

                        }
                    }
                }
            });
        // Writes 1 or 0 to battery_charging_enabled; limitCheckBox also stores this switch's
        // checked state as allow_c.
        chargingEnabledSwitch.setOnClickListener(new View.OnClickListener(){

                public void onClick(View p1) {
                    if(chargingEnabledSwitch.isChecked()){
                        try {
                            Process p = Runtime.getRuntime().exec("su");
                            OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
                            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
                            o.write("chmod 755 /sys/class/power_supply/battery/battery_charging_enabled\n");
                            o.write("echo 1 > /sys/class/power_supply/battery/battery_charging_enabled\n");
                            o.write("chmod 444 /sys/class/power_supply/battery/battery_charging_enabled\necho\n");
                            o.flush();
                            r.readLine();
                            r.close();
                            p.destroy();                    }
                        catch (Exception e){

                        }
                    }
                    else{
                        try {
                            Process p = Runtime.getRuntime().exec("su");
                            OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
                            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
                            o.write("chmod 755 /sys/class/power_supply/battery/battery_charging_enabled\n");
                            o.write("echo 0 > /sys/class/power_supply/battery/battery_charging_enabled\n");
                            o.write("chmod 444 /sys/class/power_supply/battery/battery_charging_enabled\necho\n");
                            o.flush();
                            r.readLine();
                            r.close();
                            p.destroy();                    }
                        catch (Exception e){

                        }

                    }
                }
            });
        // Writes 1 or 0 to safety_timer_enabled; limitCheckBox also stores this switch's checked
        // state as b_timer.
        safetyTimerSwitch.setOnClickListener(new View.OnClickListener(){

                public void onClick(View p1) {
                    if(safetyTimerSwitch.isChecked()){
                        try {
                            Process p = Runtime.getRuntime().exec("su");
                            OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
                            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
                            o.write("chmod 755 /sys/class/power_supply/battery/safety_timer_enabled\n");
                            o.write("echo 1 > /sys/class/power_supply/battery/safety_timer_enabled\n");
                            o.write("chmod 444 /sys/class/power_supply/battery/safety_timer_enabled\necho\n");
                            o.flush();
                            r.readLine();
                            r.close();
                            p.destroy();                    }
                        catch (Exception e){

                        }
                    }
                    else{
                        try {
                            Process p = Runtime.getRuntime().exec("su");
                            OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
                            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
                            o.write("chmod 755 /sys/class/power_supply/battery/safety_timer_enabled\n");
                            o.write("echo 0 > /sys/class/power_supply/battery/safety_timer_enabled\n");
                            o.write("chmod 444 /sys/class/power_supply/battery/safety_timer_enabled\necho\n");
                            o.flush();
                            r.readLine();
                            r.close();
                            p.destroy();                    }
                        catch (Exception e){

                        }
                    }
                }
            });
        // Runs last and on the UI thread, so onCreate returns only after every probe has been
        // answered or has failed.
        checksupport();
        fastChargeSwitch.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View p1) {
                    // Unlike the other switches, this one passes a single command to su, with no
                    // chmod and no read-back.
                    if(fastChargeSwitch.isChecked()){
                        su("echo 1 > /sys/kernel/fast_charge/force_fast_charge");
                    }
                    else{
                        su("echo 0 > /sys/kernel/fast_charge/force_fast_charge");
                    }
                }
            });}
    // Probes which sysfs nodes exist and shows only the matching controls
    public void checksupport(){
        // One su shell, with stderr merged into stdout, answers every probe in turn. Each probe
        // sends its script and reads its reply before the next is sent, so replies stay lined up
        // with their probes.
        try{
            ProcessBuilder builder=new ProcessBuilder("su").redirectErrorStream(true);
            Process p=builder.start();
            OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
            BufferedReader r=new BufferedReader(new InputStreamReader(p.getInputStream()));
            // When the node exists this prints 1 and then the node's value, which is two lines;
            // otherwise it prints only 0. The second read therefore happens only on the supported
            // branch, which keeps the line count in step.
            o.write("if [ -e /sys/kernel/fast_charge/force_fast_charge ]\nthen\necho 1\ncat /sys/kernel/fast_charge/force_fast_charge\nelse\necho 0\nfi\n");

            o.flush();
            // A null from readLine throws here, and the catch skips every later probe, leaving
            // each control with the visibility it already had.
            boolean isSupport = r.readLine().equals("1");
            if(isSupport){
                fastChargeSwitch.setVisibility(View.VISIBLE);
                // Only a node value of 1 ticks the switch; any other value leaves it as it was.
                if(r.readLine().equals("1")){
                    fastChargeSwitch.setChecked(true);
                }
            }
            o.write("path=\"/sys/class/power_supply/battery/allow_hvdcp3\"\nif [ -f $path ]\nthen\necho 1\nelse\necho 0\nfi\n");
            o.flush();
            if(r.readLine().equals("1")){
                // tipText is shown whenever any battery-node switch is shown.
                tipText.setVisibility(View.VISIBLE);
                hvdcp3Switch.setVisibility(View.VISIBLE);
            }
            o.write("path=\"/sys/class/power_supply/battery/restricted_charging\"\nif [ -f $path ]\nthen\necho 1\nelse\necho 0\nfi\n");
            o.flush();
            if(r.readLine().equals("1")){
                tipText.setVisibility(View.VISIBLE);
                restrictedChargingSwitch.setVisibility(View.VISIBLE);
            }
            // restrictedChargingSwitch is shown if either restricted_charging or
            // input_current_limited exists, since its click writes both.
            o.write("path=\"/sys/class/power_supply/battery/input_current_limited\"\nif [ -f $path ]\nthen\necho 1\nelse\necho 0\nfi\n");
            o.flush();
            if(r.readLine().equals("1")){
                tipText.setVisibility(View.VISIBLE);
                restrictedChargingSwitch.setVisibility(View.VISIBLE);
            }
            o.write("path=\"/sys/class/power_supply/battery/restricted_charging\"\nif [ -f $path ]\nthen\necho 1\nelse\necho 0\nfi\n");
            o.flush();
            if(r.readLine().equals("1")){
                tipText.setVisibility(View.VISIBLE);
                restrictedChargingSwitch.setVisibility(View.VISIBLE);
            }
            o.write("path=\"/sys/class/power_supply/battery/battery_charging_enabled\"\nif [ -f $path ]\nthen\necho 1\nelse\necho 0\nfi\n");
            o.flush();
            if(r.readLine().equals("1")){
                tipText.setVisibility(View.VISIBLE);
                chargingEnabledSwitch.setVisibility(View.VISIBLE);
            }
            o.write("path=\"/sys/class/power_supply/battery/safety_timer_enabled\"\nif [ -f $path ]\nthen\necho 1\nelse\necho 0\nfi\n");
            o.flush();
            if(r.readLine().equals("1")){
                tipText.setVisibility(View.VISIBLE);
                safetyTimerSwitch.setVisibility(View.VISIBLE);
            }
            // Only temp_warm is probed, and its presence alone decides warnLayout.
            o.write("path=\"/sys/class/power_supply/bms/temp_warm\"\nif [ -f $path ]\nthen\necho 1\nelse\necho 0\nfi\n");
            o.flush();
            if(r.readLine().equals("1")){
                warnLayout.setVisibility(View.VISIBLE);
            }
            r.close();
            p.destroy();
        }
        catch(Exception e){

        }
    }
    /**
     * Opens the cjl activity; the View argument is not used.
     */
    public void cdjl(View v){
        startActivity(new Intent(getApplicationContext(),cjl.class));
    }
    /**
     * Reads each node in its own su shell and its own try, so a missing node or failed read skips
     * only that one switch or field. Switches are only ever ticked here, never unticked, so a node
     * that does not read 1 leaves its switch unchanged.
     */
    public void init(){
        try {
            Process p = Runtime.getRuntime().exec("su");
            OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // If the node is missing, cat writes to stderr, which is not read, so the first stdout
            // line is the empty one from echo and the switch is not ticked.
            o.write("cat /sys/class/power_supply/battery/allow_hvdcp3\necho\n");
            o.flush();
            String read = r.readLine();
            if (read.equals("1")) {
                hvdcp3Switch.setChecked(true);
            }
            r.close();
            p.destroy();
        }
        catch (Exception e){

        }
        try {
            Process p = Runtime.getRuntime().exec("su");
            OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            o.write("echo $(cat /sys/class/power_supply/battery/restricted_charging)\n");
            o.write("echo $(cat /sys/class/power_supply/battery/input_current_limited)\n");
            o.flush();
            String read1 = r.readLine();
            String read2 = r.readLine();
            // The switch shows as on if either node reads 1. Each echo gives one line, its node's
            // value, or an empty line when the node is missing.
            if (read1.equals("1") || read2.equals("1")) {
                restrictedChargingSwitch.setChecked(true);
            }
            r.close();
            p.destroy();
        }
        catch (Exception e){

        }
        try {
            Process p = Runtime.getRuntime().exec("su");
            OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // Uses the same pattern as the allow_hvdcp3 read: a missing node yields the echo's
            // empty line instead of "1".
            o.write("cat /sys/class/power_supply/battery/battery_charging_enabled\necho\n");
            o.flush();
            String read1 = r.readLine();
            if (read1.equals("1")) {
                chargingEnabledSwitch.setChecked(true);
            }
            r.close();
            p.destroy();
        }
        catch (Exception e){

        }
        try {
            Process p = Runtime.getRuntime().exec("su");
            OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            o.write("cat /sys/class/power_supply/battery/safety_timer_enabled\necho\n");
            o.flush();
            String read1 = r.readLine();
            if (read1.equals("1")) {
                safetyTimerSwitch.setChecked(true);
            }
            r.close();
            p.destroy();
        }
        catch (Exception e){

        }
        // The marker is echoed after cat; reading it first means the node was missing
        try {
            Process p = Runtime.getRuntime().exec("su");
            OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            o.write("cat /sys/class/power_supply/bms/temp_warm\necho no_value_marker\n");
            o.flush();
            String read = r.readLine();
            r.close();
            if (read.equals("no_value_marker")) {
                tempWarmEdit.setText("不支持");
            }
            else {
                // The node's text becomes the field's content, which gwyy writes back and
                // limitCheckBox stores as b_temp_h.
                tempWarmEdit.setText(read);
            }
            p.destroy();
        }
        catch (Exception e){

        }
        try {
            Process p = Runtime.getRuntime().exec("su");
            OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            o.write("cat /sys/class/power_supply/bms/temp_cool\necho no_value_marker\n");
            o.flush();
            String read = r.readLine();
            r.close();
            if (read.equals("no_value_marker")) {
                tempCoolEdit.setText("不支持");
            }
            else {
                // Feeds dwyy and the b_temp_l key in the same way.
                tempCoolEdit.setText(read);
            }
            p.destroy();
        }
        catch (Exception e){

        }
    }
    /**
     * Writes the temp_warm field's text to the node as typed, with no number check. The failure
     * toast covers only errors in starting or talking to su; a write the kernel rejects reports to
     * stderr, which is never read.
     */
    public void gwyy(View v){
        String data=tempWarmEdit.getText().toString();
        try {
            Process p = Runtime.getRuntime().exec("su");
            OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            o.write("chmod 755 /sys/class/power_supply/bms/temp_warm\n");
            // Single quotes keep the text literal in the shell, and each quote inside is turned
            // into '\'' so it closes, escapes and reopens; for example 4'5 becomes '4'\''5'.
            o.write("echo '"+data.replace("'", "'\\''") + "' > /sys/class/power_supply/bms/temp_warm\n");
            o.write("chmod 444 /sys/class/power_supply/bms/temp_warm\necho\n");
            o.flush();
            r.readLine();
            r.close();
            p.destroy();
        }
        catch (Exception e){
            toast("修改失败");
        }
    }
    /**
     * Does the same as gwyy, for the temp_cool node and the tempCoolEdit field.
     */
    public void dwyy(View v){
        String data=tempCoolEdit.getText().toString();
        try {
            Process p = Runtime.getRuntime().exec("su");
            OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            o.write("chmod 755 /sys/class/power_supply/bms/temp_cool\n");
            o.write("echo '"+data.replace("'", "'\\''") + "' > /sys/class/power_supply/bms/temp_cool\n");
            o.write("chmod 444 /sys/class/power_supply/bms/temp_cool\necho\n");
            o.flush();
            r.readLine();
            r.close();
            p.destroy();
        }
        catch (Exception e){
            toast("修改失败");
        }
    }
    /**
     * Polls the temperature once per second until the activity is destroyed. It runs without su.
     */
    public class gettemp extends Thread{
        /**
         * Sleeps before each read, so the first value appears after one second; isDestroyed is
         * checked once per cycle, so one more read can run after the activity ends.
         */
        public void run(){
            while(!isDestroyed()){
                try {
                    Thread.sleep(1000);
                }
                catch (InterruptedException e){}
                try {
                    // A single command runs directly, not through a shell. If the node is missing,
                    // the first line is null and the text shows as "当前温值：null".
                    Process p = Runtime.getRuntime().exec("cat /sys/class/power_supply/bms/temp");
                    BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    final String line = r.readLine();
                    runOnUiThread(new Runnable(){
                            public void run(){
                                tempText.setText("当前温值：" + line);}
                        });
                    // Only IOException is caught; a failed exec ends that cycle quietly, and the
                    // loop tries again after the next sleep.
                    p.destroy();}
                catch (IOException e){

                }
            }
        }
    }
    /**
     * Asks for several limit nodes in one su shell and keeps the first stdout line. Missing nodes
     * print to stderr, which is not read, so the first existing node in this order wins. With none
     * present, the trailing echo gives an empty line.
     */
    public class getlimit extends Thread{
        public void run(){
            try {
                Process p = Runtime.getRuntime().exec("su");
                OutputStreamWriter o = new OutputStreamWriter(p.getOutputStream());
                BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
                o.write("cat /sys/module/qpnp_smbcharger/parameters/default_dcp_icl_ma\n");
                o.write("cat /sys/module/dwc3_msm/parameters/dcp_max_current\n");
                o.write("cat /sys/module/dwc3_msm/parameters/hvdcp_max_current\n");
                o.write("cat /sys/module/qpnp_smbcharger/parameters/default_hvdcp3_icl_ma\n");
                o.write("cat /sys/module/qpnp_smbcharger/parameters/default_hvdcp_icl_ma\n");
                o.write("cat /sys/class/power_supply/battery/constant_charge_current_max\n");
                o.write("cat /sys/class/power_supply/battery/input_current_max\n");
                o.write("echo \n");
                o.flush();
                // Only the first readable value is used
                String line = r.readLine();
                r.close();
                p.destroy();
                // Long values are in microamps
                if(line.length() > 5){
                    try{
                        int i=Integer.parseInt(line);
                        line=String.valueOf(i/1000);
                    }
                    catch(Exception e){

                    }
                }
                final String s=line;
                runOnUiThread(new Runnable(){
                        public void run(){
                            // An empty line means no node was found, so the layout stays hidden. A
                            // null line never gets here, because length() throws first and the
                            // outer catch ends the thread.
                            if(!s.equals("")){
                                limitText.setText("当前电流限制：" + s + "mA");
                                limitLayout.setVisibility(View.VISIBLE);}
                        }
                    });
            }
            catch (Exception e){
            }
        }
    }
}
