package com.syrotro.diet.extras.liveview.plugins;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.syrotro.common.utils.Log;
import com.sonyericsson.extras.liveview.ILiveViewHost;
import com.sonyericsson.extras.liveview.ILiveViewPluginCallback;

/**
 * Base of a LiveView plugin service. On create it binds the LiveView host, registers the plugin
 * under the string no_i18n_pluginname and calls startWork; the host's calls then go to the hooks
 * below, and so do changes of the default shared preferences. On destroy it stops the plugin,
 * unregisters it and unbinds the host.
 */
public abstract class AbstractPluginService extends Service
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static boolean sAlreadyRunning = false;

    /** The bound host; null until the host is connected. */
    protected LiveViewAdapter mLiveViewAdapter = null;

    /** The id the host gave this plugin. */
    protected int mPluginId = 0;

    protected SharedPreferences mSharedPreferences = null;

    private boolean mHostBound = false;

    /**
     * Whether a plugin service is created and not yet destroyed.
     */
    public static boolean isAlreadyRunning() {
        return sAlreadyRunning;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sAlreadyRunning = true;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
        mHostBound = bindService(new Intent(ILiveViewHost.BIND_ACTION), mHostConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlugin();
        if (mLiveViewAdapter != null) {
            try {
                mLiveViewAdapter.unregister(mPluginId);
            } catch (RemoteException e) {
                Log.e("SmartTraining", "", e);
            }
        }
        if (mHostBound) {
            unbindService(mHostConnection);
        }
        mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        sAlreadyRunning = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        onSharedPreferenceChangedExtended(prefs, key);
    }

    private ServiceConnection mHostConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mLiveViewAdapter = new LiveViewAdapter(ILiveViewHost.Stub.asInterface(service));
            try {
                String pluginName = PluginUtils.getDynamicResourceString(AbstractPluginService.this, "no_i18n_pluginname");
                mPluginId = mLiveViewAdapter.register(mPluginCallback, pluginName, isSandboxPlugin(), getPackageName());
                startWork();
            } catch (RemoteException e) {
                Log.e("SmartTraining", "", e);
            }
            onServiceConnectedExtended(className, service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            onServiceDisconnectedExtended(className);
        }
    };

    /**
     * The host's calls into this plugin.
     */
    private ILiveViewPluginCallback.Stub mPluginCallback = new ILiveViewPluginCallback.Stub() {

        @Override
        public void startPlugin() throws RemoteException {
            AbstractPluginService.this.startPlugin();
        }

        @Override
        public void stopPlugin() throws RemoteException {
            AbstractPluginService.this.stopPlugin();
        }

        @Override
        public void button(String buttonType, boolean doublepress, boolean longpress) throws RemoteException {
            AbstractPluginService.this.button(buttonType, doublepress, longpress);
        }

        @Override
        public void displayCaps(int displayWidthPx, int displayHeigthPx) throws RemoteException {
            AbstractPluginService.this.displayCaps(displayWidthPx, displayHeigthPx);
        }

        @Override
        public void screenMode(int mode) throws RemoteException {
            AbstractPluginService.this.screenMode(mode);
        }

        @Override
        public void openInPhone(String openInPhoneAction) throws RemoteException {
            AbstractPluginService.this.openInPhone(openInPhoneAction);
        }

        @Override
        public void onUnregistered() throws RemoteException {
            // The host has dropped the plugin, so the service has nothing left to do.
            AbstractPluginService.this.onUnregistered();
            mLiveViewAdapter = null;
            stopSelf();
        }
    };

    /** true: the plugin draws its own screens (sandbox), false: it only sends announcements. */
    protected abstract boolean isSandboxPlugin();

    /** Called once the plugin is registered with the host. */
    protected abstract void startWork();

    /** Undoes startWork; the subclass calls it when it is destroyed. */
    protected abstract void stopWork();

    /** The host has removed the plugin; the service stops afterwards. */
    protected abstract void onUnregistered() throws RemoteException;

    protected abstract void onServiceConnectedExtended(ComponentName className, IBinder service);

    protected abstract void onServiceDisconnectedExtended(ComponentName className);

    protected abstract void onSharedPreferenceChangedExtended(SharedPreferences prefs, String key);

    /** The user opened the plugin on the watch. */
    protected abstract void startPlugin();

    /** The user left the plugin on the watch, or the service is destroyed. */
    protected abstract void stopPlugin();

    /** A watch button ("left", "right", "select", ...) was pressed. */
    protected abstract void button(String buttonType, boolean doublepress, boolean longpress);

    /** The size of the watch display in pixels. */
    protected abstract void displayCaps(int displayWidthPx, int displayHeigthPx);

    protected abstract void screenMode(int mode);

    protected abstract void openInPhone(String openInPhoneAction);
}
