package com.belrivio.La.systemtoolbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On BOOT_COMPLETED: starts the boot apply service, and todoservice with the action "boot".
 */
public class boot_receiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The action is not checked, so any broadcast routed here starts both services.
		context.startService(new Intent(context, on_boot_service.class));
		context.startService(new Intent(context, todoservice.class).putExtra("action", "boot"));
	}
}
