/*
 * Tests what the connectivity receiver registered by JBSMApplication does on each change. Online
 * and in the foreground, it records the network and sets the download dialog preference back to
 * true. It also hands queued downloads to DownloadManager when storage permission is granted, and
 * runs IP authentication against a local HTTP server. Offline it only records the network as
 * unavailable, and in the background it changes nothing. setUp leaves one queued row in each
 * download table and clears stored authentication.
 */
package com.valronor.stmj.jat.newsstand.prd.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentCallbacks2;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valronor.stmj.jat.newsstand.prd.app.JBSMApplication;
import com.valronor.stmj.jat.newsstand.prd.database.JBSMContract;
import com.valronor.stmj.jat.newsstand.prd.providers.JBSMSharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {
    private final JBSMApplication application = (JBSMApplication) RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = application.getContentResolver();
    private HttpServer ipAuthServer;

    private static Uri uri(String path) {
        return Uri.parse("content://" + JBSMContract.AUTHORITY + "/" + path);
    }

    @Before
    public void setUp() throws Exception {
        // The test's own IP-authentication server: /entitled answers "true", any other path fails.
        ipAuthServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ipAuthServer.createContext("/", exchange -> {
            boolean entitled = exchange.getRequestURI().getPath().equals("/entitled");
            // A length of -1 sends no body; 4 is the byte length of true.
            exchange.sendResponseHeaders(entitled ? 200 : 500, entitled ? 4 : -1);
            if (entitled) exchange.getResponseBody().write("true".getBytes());
            exchange.close();
        });
        ipAuthServer.start();
        // Deleting with a null selection empties each table, so an answer stored by an earlier
        // test cannot satisfy awaitIpAuthentication.
        resolver.delete(uri("AuthenticationTbl"), null, null);
        resolver.delete(uri("sequential_download"), null, null);
        resolver.delete(uri("parallel_download"), null, null);
        for (String table : new String[]{"sequential_download", "parallel_download"}) {
            ContentValues values = new ContentValues();
            values.put("url", "http://127.0.0.1/" + table + ".pdf");
            values.put("file_name", table + ".pdf");
            resolver.insert(uri(table), values);
        }
        // Set to false first, so the tests can see whether the receiver turns it back to true.
        JBSMSharedPreference.INSTANCE.setRequiredToDisplayNetworkDialogOnDownload(application, false);
        // The broadcast that follows registration is skipped.
        sendConnectivityChange();
    }

    @After
    public void tearDown() {
        ipAuthServer.stop(0);
    }

    private void setIpAuthPath(String path) {
        ContentValues values = new ContentValues();
        values.put("config_key", "ip_auth_url");
        // Points IpUtils at this server, where the path picks the outcome. The port is read back
        // because the server was bound to port 0, which lets the system choose a free one.
        values.put("config_value", "http://127.0.0.1:" + ipAuthServer.getAddress().getPort() + path);
        resolver.insert(uri("config"), values);
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes AppUtils.checkNetwork report offline; this connected WIFI
        // info makes it report online.
        shadowOf(connectivityManager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private void sendConnectivityChange() {
        // The extra says connected in every case, so the outcomes the tests expect depend only on
        // the state set by setNetwork.
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int downloadRequestCount() {
        return shadowOf((DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount();
    }

    private int rowCount(String table) {
        try (Cursor cursor = resolver.query(uri(table), null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * IpUtils writes from its own thread, so this polls up to 100 times at 100 ms intervals, about
     * ten seconds. It returns is_authenticated once the ip row appears.
     */
    private int awaitIpAuthentication() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            try (Cursor cursor = resolver.query(uri("AuthenticationTbl"), new String[]{"is_authenticated"},
                    "auth_type = ?", new String[]{"ip"}, null)) {
                if (cursor.moveToFirst()) return cursor.getInt(0);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("IP authentication stored nothing");
    }

    @Test
    public void onReconnectionRecordsTheNetworkAndRunsTheWaitingWork() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setIpAuthPath("/entitled");
        setNetwork(true);
        sendConnectivityChange();
        // Online and in the foreground, the flag is set and the dialog preference is back to true.
        // Both queued rows become DownloadManager requests and leave their tables, and the
        // server's true answer is stored as 1.
        assertTrue(application.isNetworkAvailable());
        assertTrue(JBSMSharedPreference.INSTANCE.isRequiredToDisplayNetworkDialogOnDownload(application));
        assertEquals(2, downloadRequestCount());
        assertEquals(0, rowCount("sequential_download") + rowCount("parallel_download"));
        assertEquals(1, awaitIpAuthentication());
    }

    @Test
    public void offlineOnlyRecordsTheNetworkAsUnavailable() {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Set to true first, so the assertion shows that the receiver wrote false rather than
        // leaving the default.
        application.setNetworkAvailable(true);
        setNetwork(false);
        sendConnectivityChange();
        assertFalse(application.isNetworkAvailable());
        assertFalse(JBSMSharedPreference.INSTANCE.isRequiredToDisplayNetworkDialogOnDownload(application));
        assertEquals(0, downloadRequestCount());
    }

    @Test
    public void withoutStoragePermissionNothingIsDownloaded() {
        setNetwork(true);
        sendConnectivityChange();
        assertTrue(application.isNetworkAvailable());
        assertEquals(0, downloadRequestCount());
        // Without WRITE_EXTERNAL_STORAGE the network is still recorded, but both queued rows stay
        // in place.
        assertEquals(2, rowCount("sequential_download") + rowCount("parallel_download"));
    }

    @Test
    public void inTheBackgroundNothingChanges() {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setNetwork(true);
        // Marks the app as backgrounded through the registered ApplicationLifecycleHandler; the
        // connectivity change that follows is expected to change nothing.
        application.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        try {
            sendConnectivityChange();
            assertFalse(application.isNetworkAvailable());
            assertFalse(JBSMSharedPreference.INSTANCE.isRequiredToDisplayNetworkDialogOnDownload(application));
            assertEquals(0, downloadRequestCount());
        } finally {
            // Resuming an activity sets the handler's shared flag back to true, so the
            // backgrounded state does not outlast this test.
            Robolectric.buildActivity(Activity.class).setup();
        }
    }

    @Test
    public void aFailedIpAuthenticationRequestIsStoredAsNotAuthenticated() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        setIpAuthPath("/failing");
        setNetwork(true);
        sendConnectivityChange();
        // The /failing path answers 500, so the request fails and the stored value is 0 rather
        // than no row at all.
        assertEquals(0, awaitIpAuthentication());
    }
}
