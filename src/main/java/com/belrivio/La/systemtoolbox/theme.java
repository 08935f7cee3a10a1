/*
 * Lets the user pick one of twelve styles. Each radio button stores its style resource id under
 * "theme" in the private "main" preferences and then relaunches the app through restart().
 * onCreate also calls restart() at once when the "lf" preference is false or missing, and still
 * wires every button after that call.
 */
package com.belrivio.La.systemtoolbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

public class theme extends Activity {
    /**
     * Both refer to the "main" file; the one editor is shared by all twelve listeners.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    RadioButton themeChoice1;
    RadioButton themeChoice2;
    RadioButton themeChoice3;
    RadioButton themeChoice4;
    RadioButton themeChoice5;
    RadioButton themeChoice6;

    RadioButton themeChoice7;
    RadioButton themeChoice8;
    RadioButton themeChoice9;
    RadioButton themeChoice10;
    RadioButton themeChoice11;
    RadioButton themeChoice12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme);
        prefs = this.getSharedPreferences("main", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        boolean lf = prefs.getBoolean("lf", false);
        // restart() only starts an activity and does not return early, so the setup below runs
        // either way.
        if (!lf) {
            restart();
        }
        // Each field is bound to its own layout id; the order of ids matches the order of styles
        // in the listeners below.
        themeChoice1 = findViewById(R.id.themeRadioButton1);
        themeChoice2 = findViewById(R.id.themeRadioButton2);
        themeChoice3 = findViewById(R.id.themeRadioButton3);
        themeChoice4 = findViewById(R.id.themeRadioButton4);
        themeChoice5 = findViewById(R.id.themeRadioButton5);
        themeChoice6 = findViewById(R.id.themeRadioButton6);

        themeChoice7 = findViewById(R.id.themeRadioButton7);
        themeChoice8 = findViewById(R.id.themeRadioButton8);
        themeChoice9 = findViewById(R.id.themeRadioButton9);
        themeChoice10 = findViewById(R.id.themeRadioButton10);
        themeChoice11 = findViewById(R.id.themeRadioButton11);
        themeChoice12 = findViewById(R.id.themeRadioButton12);
        // Every listener follows the same three steps; commit() writes synchronously, so the new
        // style id is stored before restart() relaunches the app.
        themeChoice1.setOnClickListener(new View.OnClickListener() {   // 设置该对象的监听器
            @Override
            public void onClick(View v) {
                prefsEditor.putInt("theme", R.style.AppTheme);
                prefsEditor.commit();
                restart();
            }
        });
        themeChoice2.setOnClickListener(new View.OnClickListener() {   // 设置该对象的监听器
            @Override
            public void onClick(View v) {
                prefsEditor.putInt("theme", R.style.Blue);
                prefsEditor.commit();
                restart();
            }
        });
        themeChoice3.setOnClickListener(new View.OnClickListener() {   // 设置该对象的监听器
            @Override
            public void onClick(View v) {
                prefsEditor.putInt("theme", R.style.Normal);
                prefsEditor.commit();
                restart();
            }
        });
        themeChoice4.setOnClickListener(new View.OnClickListener() {   // 设置该对象的监听器
            @Override
            public void onClick(View v) {
                prefsEditor.putInt("theme", R.style.Normal_Light);
                prefsEditor.commit();
                restart();
            }
        });
        themeChoice5.setOnClickListener(new View.OnClickListener() {   // 设置该对象的监听器
            @Override
            public void onClick(View v) {
                prefsEditor.putInt("theme", R.style.Green);
                prefsEditor.commit();
                restart();
            }
        });
        themeChoice6.setOnClickListener(new View.OnClickListener() {   // 设置该对象的监听器
            @Override
            public void onClick(View v) {
                prefsEditor.putInt("theme", R.style.Normal_DAB);
                prefsEditor.commit();
                restart();
            }
        });

        // Buttons seven to twelve repeat the pattern with the remaining styles; all use the single
        // "theme" key, so the last choice overwrites any earlier one.
        themeChoice7.setOnClickListener(new View.OnClickListener() {   // 设置该对象的监听器
            @Override
            public void onClick(View v) {
                prefsEditor.putInt("theme", R.style.Purple);
                prefsEditor.commit();
                restart();
            }
        });
        themeChoice8.setOnClickListener(new View.OnClickListener() {   // 设置该对象的监听器
            @Override
            public void onClick(View v) {
                prefsEditor.putInt("theme", R.style.Bluegray);
                prefsEditor.commit();
                restart();
            }
        });
        themeChoice9.setOnClickListener(new View.OnClickListener() {   // 设置该对象的监听器
            @Override
            public void onClick(View v) {
                prefsEditor.putInt("theme", R.style.AICP);
                prefsEditor.commit();
                restart();
            }
        });
        themeChoice10.setOnClickListener(new View.OnClickListener() {   // 设置该对象的监听器
            @Override
            public void onClick(View v) {
                prefsEditor.putInt("theme", R.style.Duck);
                prefsEditor.commit();
                restart();
            }
        });
        themeChoice11.setOnClickListener(new View.OnClickListener() {   // 设置该对象的监听器
            @Override
            public void onClick(View v) {
                prefsEditor.putInt("theme", R.style.Dblue);
                prefsEditor.commit();
                restart();
            }
        });
        themeChoice12.setOnClickListener(new View.OnClickListener() {   // 设置该对象的监听器
            @Override
            public void onClick(View v) {
                prefsEditor.putInt("theme", R.style.pink);
                prefsEditor.commit();
                restart();
            }
        });
    }
    /**
     * Starts the package's launch activity with FLAG_ACTIVITY_CLEAR_TOP: if that activity is
     * already in the task, it and every activity above it, this one included, are closed and it is
     * started again, so screens are rebuilt after a new style is stored. This activity does not
     * call finish() itself.
     */
    public void restart() {
        Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mStartActivity);
    }
}
