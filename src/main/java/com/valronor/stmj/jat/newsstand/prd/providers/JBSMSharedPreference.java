/*
 * Stores and reads a single boolean, whether to show the network dialog on download, in the
 * private jbsm_preferences file. Each call goes through the application context.
 */
package com.valronor.stmj.jat.newsstand.prd.providers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences, kept in one SharedPreferences file.
 */
public enum JBSMSharedPreference {
    INSTANCE;

    private static final String PREFERENCES_NAME = "jbsm_preferences";
    private static final String KEY_REQUIRED_TO_DISPLAY_NETWORK_DIALOG_ON_DOWNLOAD = "required_to_display_network_dialog_on_download";

    private SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void setRequiredToDisplayNetworkDialogOnDownload(Context context, boolean required) {
        // apply changes the in-memory value at once and writes the file in the background, so a
        // read right after sees the new value.
        getPreferences(context).edit().putBoolean(KEY_REQUIRED_TO_DISPLAY_NETWORK_DIALOG_ON_DOWNLOAD, required).apply();
    }

    public boolean isRequiredToDisplayNetworkDialogOnDownload(Context context) {
        // Defaults to true when the key has never been written.
        return getPreferences(context).getBoolean(KEY_REQUIRED_TO_DISPLAY_NETWORK_DIALOG_ON_DOWNLOAD, true);
    }
}
