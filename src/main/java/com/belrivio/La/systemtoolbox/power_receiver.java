/*
 * Reacts to power plug and unplug broadcasts by saving the charging state as "c_now" in the "main"
 * preferences and starting services. On connect it starts power_connect_service and cjl_service,
 * and also background_service when "b_n" is set; on any other action it starts background_service
 * and cjl_service.
 */
package com.belrivio.La.systemtoolbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class power_receiver extends BroadcastReceiver {
    SharedPreferences prefs;
    SharedPreferences.Editor se;

    @Override
    public void onReceive(Context context, Intent intent){
        prefs=context.getSharedPreferences("main",Context.MODE_PRIVATE);
        se=prefs.edit();
        boolean b_n=prefs.getBoolean("b_n",false);
        // Any action other than power-connected is handled as a disconnect.
        if(intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)){
            context.startService(new Intent(context,power_connect_service.class));
            Intent intent1 = new Intent(context, background_service.class);
            se.putBoolean("c_now",true);
            // commit writes synchronously, so c_now is already stored when the services below are
            // started.
            se.commit();
            if(b_n) {
                context.startService(intent1);
            }
            context.startService(new Intent(context,cjl_service.class));
        }
        else {
            Intent intent1 = new Intent(context, background_service.class);
            se.putBoolean("c_now",false);
            se.commit();
            context.startService(intent1);
            context.startService(new Intent(context,cjl_service.class));
        }


    }
}
