package com.valronor.stmj.jat.newsstand.prd.app;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.valronor.stmj.jat.newsstand.prd.receiver.NetworkChangeReceiver;

/**
 * The app's start: created by the host from the manifest, it tracks the foreground state and
 * listens for connectivity changes.
 */
public class JBSMApplication extends Application {
    /**
     * Starts false and changes only through setNetworkAvailable.
     */
    private boolean isNetworkAvailable;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both registrations are needed: activity callbacks set the foreground flag, and component
        // callbacks clear it when the UI hides.
        registerActivityLifecycleCallbacks(ApplicationLifecycleHandler.INSTANCE);
        registerComponentCallbacks(ApplicationLifecycleHandler.INSTANCE);
        // Set before registerReceiver. Per the tests, the broadcast that follows registration is
        // not taken as a change.
        NetworkChangeReceiver.getInstance().setBroadcastRegisterEvent(true);
        registerReceiver(NetworkChangeReceiver.getInstance(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public boolean isNetworkAvailable() {
        return isNetworkAvailable;
    }

    public void setNetworkAvailable(boolean networkAvailable) {
        isNetworkAvailable = networkAvailable;
    }
}
