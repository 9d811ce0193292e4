/* Stand-in for the LiveView host interface (what a plugin calls on the host): written from the app's callers, not the real library. */
package com.sonyericsson.extras.liveview;

import android.graphics.Bitmap;
import com.sonyericsson.extras.liveview.ILiveViewPluginCallback;

/** The LiveView host as a plugin binds it. */
interface ILiveViewHost {

	/** The action a plugin binds the host with. */
	const String BIND_ACTION = "com.sonyericsson.extras.liveview.BIND_HOST";

	/** Registers a plugin; returns its plugin id. */
	int register(ILiveViewPluginCallback callback, String pluginName, boolean sandbox, String packageName);

	/** Removes a plugin. */
	void unregister(int pluginId);

	/** Turns the watch screen on, to go off by itself. */
	void screenOnAuto(int pluginId);

	/** Lights the watch LED in color after delay ms for length ms. */
	void ledControl(int pluginId, int color, int delay, int length);

	/** Vibrates the watch after delay ms for length ms. */
	void vibrateControl(int pluginId, int delay, int length);

	/** Shows a bitmap at x, y on the watch display. */
	void sendImageAsBitmap(int pluginId, int x, int y, in Bitmap bitmap);
}
