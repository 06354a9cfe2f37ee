/*
 * Runs under Robolectric with the manifest's application class. It checks that JBSMApplication
 * registers its connectivity receiver at startup, and that ApplicationLifecycleHandler follows
 * UI-hidden trims and activity resumes.
 */
package com.valronor.stmj.jat.newsstand.prd.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JBSMApplicationTest {

    @Test
    public void startsFromTheManifestWithItsNetworkReceiver() {
        JBSMApplication application = (JBSMApplication) RuntimeEnvironment.getApplication();
        // The shadow reports whether any registered receiver's filter matches, which shows that
        // the registration made in onCreate took place.
        assertTrue(shadowOf(application).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        // The broadcast that follows registration is not taken as a change.
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        // Broadcasts are delivered on the main looper, so it must be idled before the result is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(application.isNetworkAvailable());
    }

    @Test
    public void foregroundEndsWhenTheUiHidesAndReturnsWhenAnActivityResumes() {
        JBSMApplication application = (JBSMApplication) RuntimeEnvironment.getApplication();
        // Application.onTrimMemory forwards to every registered ComponentCallbacks2, so this call
        // reaches the handler.
        application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertFalse(ApplicationLifecycleHandler.INSTANCE.isAppInForeground());
        // setup drives the activity through create, start and resume, and the resume reaches
        // onActivityResumed.
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(ApplicationLifecycleHandler.INSTANCE.isAppInForeground());
    }
}
