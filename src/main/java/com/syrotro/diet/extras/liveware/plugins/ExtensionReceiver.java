/*
 * Forwards every broadcast it receives to DietExtensionService by retargeting the same intent,
 * keeping its action and extras.
 */
package com.syrotro.diet.extras.liveware.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ExtensionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClass(context, DietExtensionService.class);
        context.startService(intent);
    }
}
