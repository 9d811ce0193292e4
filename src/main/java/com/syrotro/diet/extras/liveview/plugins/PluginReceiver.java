/*
 * Handles command broadcasts for this plugin. A "preferences" command opens the preferences
 * activity, but only when its pluginName extra matches this plugin's name resource. A "start"
 * command starts the plugin service unless AbstractPluginService reports it is already running.
 * Both target intent actions are looked up by resource name through PluginUtils. A missing CMD
 * extra or any other command does nothing.
 */
package com.syrotro.diet.extras.liveview.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PluginReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String cmd = intent.getStringExtra("CMD");
        
        if (cmd != null) {
            if (cmd.contentEquals("preferences")) {
                String pluginName = intent.getExtras().getString("pluginName");                
                String myPluginName = PluginUtils.getDynamicResourceString(context,"no_i18n_pluginname");
                
                if (pluginName != null && pluginName.contentEquals(myPluginName)) {
                	String intentString=PluginUtils.getDynamicResourceString(context,"no_i18n_intent_preferences");
                    Intent i = new Intent(intentString);
                    // A receiver has no activity task of its own, so Android requires
                    // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
                
            } else if (cmd.contentEquals("start") && !AbstractPluginService.isAlreadyRunning()) {
                // Reaching here needs both the "start" command and no running service, so a
                // repeated start broadcast does not start the service twice.
                String intentString=PluginUtils.getDynamicResourceString(context,"no_i18n_intent_service");
                Intent i = new Intent(intentString);
                context.startService(i);
            }
        }
    }

}
