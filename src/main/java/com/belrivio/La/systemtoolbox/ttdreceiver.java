package com.belrivio.La.systemtoolbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by todoservice for the task actions: a fired alarm starts todoservice with the
 * broadcast's action, which it matches to the task to run.
 */
public class ttdreceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The action is passed on unchanged. A broadcast without an action gives a null extra.
		context.startService(new Intent(context, todoservice.class).putExtra("action", intent.getAction()));
	}
}
