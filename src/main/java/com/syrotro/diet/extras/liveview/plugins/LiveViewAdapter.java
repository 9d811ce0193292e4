/*
 * Wraps the bound LiveView host interface so the plugin service calls it through plain methods.
 * Each method passes its arguments to the same-named host method unchanged and returns what the
 * host returns, so no state is kept here beyond the host reference.
 */
package com.syrotro.diet.extras.liveview.plugins;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.sonyericsson.extras.liveview.ILiveViewHost;
import com.sonyericsson.extras.liveview.ILiveViewPluginCallback;

/**
 * The LiveView host as the plugin service sees it, once bound. Every call goes to the host, so a
 * host that has gone away throws RemoteException.
 */
public class LiveViewAdapter {

    /**
     * Set once in the constructor and used by every call; the adapter holds no other state.
     */
    private final ILiveViewHost mHost;

    public LiveViewAdapter(ILiveViewHost host) {
        mHost = host;
    }

    /**
     * The int the host returns is passed back unchanged; the other methods each take a pluginId
     * argument.
     */
    public int register(ILiveViewPluginCallback callback, String pluginName, boolean sandbox, String packageName) throws RemoteException {
        return mHost.register(callback, pluginName, sandbox, packageName);
    }

    public void unregister(int pluginId) throws RemoteException {
        mHost.unregister(pluginId);
    }

    public void screenOnAuto(int pluginId) throws RemoteException {
        mHost.screenOnAuto(pluginId);
    }

    public void ledControl(int pluginId, int color, int delay, int length) throws RemoteException {
        mHost.ledControl(pluginId, color, delay, length);
    }

    public void vibrateControl(int pluginId, int delay, int length) throws RemoteException {
        mHost.vibrateControl(pluginId, delay, length);
    }

    /**
     * The host receives the bitmap and its x, y position as given; any scaling or centring has to
     * happen before this call.
     */
    public void sendImageAsBitmap(int pluginId, int x, int y, Bitmap bitmap) throws RemoteException {
        mHost.sendImageAsBitmap(pluginId, x, y, bitmap);
    }
}
