package com.syrotro.diet.extras.liveview.plugins;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

/**
 * Helpers of the LiveView plugin.
 */
public class PluginUtils {

    /**
     * Width and height of the LiveView display in pixels (sandbox.LiveViewDisplay draws at this
     * size).
     */
    private static final int LIVEVIEW_SCREEN_SIZE = 128;

    /**
     * Returns the string resource of the given name, for names that only the manifest and the
     * receiver know (no_i18n_pluginname, no_i18n_intent_service, no_i18n_intent_preferences).
     */
    public static String getDynamicResourceString(Context context, String resourceName) {
        int id = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
        return context.getString(id);
    }

    /**
     * Scales the bitmap to fit the display, keeping its aspect ratio, and sends it centred.
     */
    public static void sendScaledImage(LiveViewAdapter liveViewAdapter, int pluginId, Bitmap bitmap) throws RemoteException {
        float scale = Math.min((float) LIVEVIEW_SCREEN_SIZE / bitmap.getWidth(),
                (float) LIVEVIEW_SCREEN_SIZE / bitmap.getHeight());
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        liveViewAdapter.sendImageAsBitmap(pluginId,
                (LIVEVIEW_SCREEN_SIZE - width) / 2, (LIVEVIEW_SCREEN_SIZE - height) / 2, scaled);
    }
}
