/* Stand-in for the LiveView host program: a service that implements ILiveViewHost and keeps what plugins send it; not the real host. */
package com.sonyericsson.extras.liveview;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The LiveView host, bound with {@link ILiveViewHost#BIND_ACTION}. It keeps the registered plugins
 * and what they send: the last bitmap, the vibrations, the LED requests and the screen-on
 * requests. A run binds it too, casts the binder to {@link HostBinder} to read that back, and
 * plays the watch through {@link HostBinder#getPlugin(int)}.
 */
public class LiveViewHostService extends Service {

	private final HostBinder mBinder = new HostBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * The host's binder.
	 */
	public static class HostBinder extends ILiveViewHost.Stub {
		private final Map<Integer, ILiveViewPluginCallback> mPlugins = new LinkedHashMap<Integer, ILiveViewPluginCallback>();
		private final Map<Integer, String> mPluginNames = new LinkedHashMap<Integer, String>();
		private int mNextPluginId = 1;
		private Bitmap mLastBitmap;
		private final List<int[]> mVibrations = new ArrayList<int[]>();
		private final List<int[]> mLeds = new ArrayList<int[]>();
		private final List<Integer> mScreenOnRequests = new ArrayList<Integer>();

		@Override
		public synchronized int register(ILiveViewPluginCallback callback, String pluginName, boolean sandbox, String packageName) {
			int pluginId = mNextPluginId++;
			mPlugins.put(pluginId, callback);
			mPluginNames.put(pluginId, pluginName);
			return pluginId;
		}

		@Override
		public synchronized void unregister(int pluginId) {
			mPlugins.remove(pluginId);
			mPluginNames.remove(pluginId);
		}

		@Override
		public synchronized void screenOnAuto(int pluginId) {
			mScreenOnRequests.add(pluginId);
		}

		@Override
		public synchronized void ledControl(int pluginId, int color, int delay, int length) {
			mLeds.add(new int[] { pluginId, color, delay, length });
		}

		@Override
		public synchronized void vibrateControl(int pluginId, int delay, int length) {
			mVibrations.add(new int[] { pluginId, delay, length });
		}

		@Override
		public synchronized void sendImageAsBitmap(int pluginId, int x, int y, Bitmap bitmap) {
			mLastBitmap = bitmap;
		}

		/** The callback of a registered plugin, or null. */
		public synchronized ILiveViewPluginCallback getPlugin(int pluginId) {
			return mPlugins.get(pluginId);
		}

		/** The id of the registered plugin of that name, or -1. */
		public synchronized int getPluginId(String pluginName) {
			for (Map.Entry<Integer, String> entry : mPluginNames.entrySet()) {
				if (entry.getValue().equals(pluginName)) {
					return entry.getKey();
				}
			}
			return -1;
		}

		/** The last bitmap a plugin sent, or null. */
		public synchronized Bitmap getLastBitmap() {
			return mLastBitmap;
		}

		/** The vibrations asked for, oldest first, each {pluginId, delay, length}. */
		public synchronized List<int[]> getVibrations() {
			return new ArrayList<int[]>(mVibrations);
		}

		/** The LED requests, oldest first, each {pluginId, color, delay, length}. */
		public synchronized List<int[]> getLeds() {
			return new ArrayList<int[]>(mLeds);
		}

		/** The plugin ids that asked for the screen, oldest first. */
		public synchronized List<Integer> getScreenOnRequests() {
			return new ArrayList<Integer>(mScreenOnRequests);
		}
	}
}
