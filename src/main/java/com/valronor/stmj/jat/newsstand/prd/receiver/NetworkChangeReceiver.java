/*
 * Shared network-change receiver that, while the app is in the foreground, updates the
 * application's network-availability flag and, when a network is present, starts network-dependent
 * work. A one-shot flag set through setBroadcastRegisterEvent lets a caller suppress the next
 * broadcast: that broadcast is skipped and the flag is cleared. getInstance creates the single
 * receiver lazily.
 */
package com.valronor.stmj.jat.newsstand.prd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valronor.stmj.jat.newsstand.prd.app.ApplicationLifecycleHandler;
import com.valronor.stmj.jat.newsstand.prd.app.JBSMApplication;
import com.valronor.stmj.jat.newsstand.prd.ipauth.IpUtils;
import com.valronor.stmj.jat.newsstand.prd.providers.JBSMSharedPreference;
import com.valronor.stmj.jat.newsstand.prd.utils.AppUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile NetworkChangeReceiver ourInstance;
    private boolean isBroadcastRegisterEvent = false;

    private NetworkChangeReceiver() {
        // Refuses construction once an instance exists, so only the first getInstance call can
        // create one.
        if (ourInstance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static NetworkChangeReceiver getInstance() {
        if (ourInstance == null) {
            synchronized (NetworkChangeReceiver.class) {
                if (ourInstance == null) {
                    ourInstance = new NetworkChangeReceiver();
                }
            }
        }
        return ourInstance;
    }

    private boolean isBroadcastRegisterEvent() {
        return isBroadcastRegisterEvent;
    }

    private void performOperationsBasedOnNetworkAvailability(Context context) {
        JBSMApplication mApplication = (JBSMApplication) context.getApplicationContext();
        if (!AppUtils.checkNetwork(context.getApplicationContext())) {
            // With no network, only the availability flag changes; nothing else runs.
            mApplication.setNetworkAvailable(false);
        } else {
            JBSMSharedPreference.INSTANCE.setRequiredToDisplayNetworkDialogOnDownload(context, true);
            mApplication.setNetworkAvailable(true);
            // The preference and availability flag are set before this check, so they update even
            // without storage permission; IP authentication and the other network operations need
            // that permission.
            if (!AppUtils.isPermissionGrantedForExternalStorage(context.getApplicationContext()))
                return;
            new IpUtils().performIpAuthInBackground(context.getApplicationContext(), null);
            AppUtils.handleNetworkOperations(context.getApplicationContext());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast that fails a condition clears the flag, so a flag set to true swallows
        // exactly one broadcast, whatever that broadcast holds.
        if (intent.getExtras() != null && !isBroadcastRegisterEvent() && ApplicationLifecycleHandler.INSTANCE.isAppInForeground()) {
            performOperationsBasedOnNetworkAvailability(context);
        } else {
            setBroadcastRegisterEvent(false);
        }
    }

    public void setBroadcastRegisterEvent(boolean broadcastRegisterEvent) {
        isBroadcastRegisterEvent = broadcastRegisterEvent;
    }
}
