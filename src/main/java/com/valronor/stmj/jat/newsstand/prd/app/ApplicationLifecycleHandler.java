/*
 * Keeps one foreground flag for the whole process in an enum singleton. The singleton must be
 * registered both as activity lifecycle callbacks and as component callbacks, as JBSMApplication
 * does. A UI-hidden trim clears the flag, and the next activity resume sets it again; every other
 * callback does nothing.
 */
package com.valronor.stmj.jat.newsstand.prd.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Tells whether the app is in the foreground: it leaves when its UI is hidden and comes back when
 * any activity resumes.
 */
public enum ApplicationLifecycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    INSTANCE;

    /**
     * Starts true, so the app counts as in the foreground until the first UI-hidden trim arrives.
     */
    private boolean isAppInForeground = true;

    public boolean isAppInForeground() {
        return isAppInForeground;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        isAppInForeground = true;
    }

    @Override
    public void onTrimMemory(int level) {
        // Only the exact level TRIM_MEMORY_UI_HIDDEN clears the flag; a higher level such as
        // TRIM_MEMORY_BACKGROUND leaves it unchanged.
        if (level == TRIM_MEMORY_UI_HIDDEN) isAppInForeground = false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
