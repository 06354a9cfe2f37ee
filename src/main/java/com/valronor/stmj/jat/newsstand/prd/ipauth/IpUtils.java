/*
 * On a new thread, reads the IP-authentication URL from the config table, fetches it, and writes
 * the result as the ip row of AuthenticationTbl. It then reports the result to the listener on the
 * main thread. When no URL is configured, no row is written and the listener is not called.
 */
package com.valronor.stmj.jat.newsstand.prd.ipauth;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.valronor.stmj.jat.newsstand.prd.database.JBSMContract;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the publisher's IP-authentication server whether the device's network is entitled to an
 * institution's access, and stores the answer in AuthenticationTbl.
 */
public class IpUtils {

    public void performIpAuthInBackground(Context context, OnIpAuthListener listener) {
        final ContentResolver resolver = context.getContentResolver();
        new Thread(() -> {
            String ipAuthUrl = null;
            Cursor cursor = resolver.query(Uri.parse("content://" + JBSMContract.AUTHORITY + "/config"),
                    new String[]{"config_value"}, "config_key = ?", new String[]{"ip_auth_url"}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) ipAuthUrl = cursor.getString(0);
                cursor.close();
            }
            // With no ip_auth_url row the thread ends here: nothing is stored and the listener
            // never hears back.
            if (ipAuthUrl == null) return;
            boolean authenticated = isAuthenticated(ipAuthUrl);
            ContentValues values = new ContentValues();
            values.put("auth_type", "ip");
            // Stored as 1 or 0, which NetworkChangeReceiverTest reads back with getInt.
            values.put("is_authenticated", authenticated ? 1 : 0);
            resolver.insert(Uri.parse("content://" + JBSMContract.AUTHORITY + "/AuthenticationTbl"), values);
            if (listener != null) {
                // Posted to the main looper so the listener may touch views. It runs after the
                // insert, so the row already exists when the callback fires.
                new Handler(Looper.getMainLooper()).post(() -> listener.onIpAuthCompleted(authenticated));
            }
        }).start();
    }

    // A body of "true" entitles; anything else, or a failed request, does not.
    private boolean isAuthenticated(String ipAuthUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ipAuthUrl).openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            try {
                // Only the first line is compared, case-sensitively. A body of true, or true
                // followed by more lines, entitles. TRUE does not, and neither does an empty body,
                // since readLine then gives null.
                return "true".equals(reader.readLine());
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    public interface OnIpAuthListener {
        void onIpAuthCompleted(boolean authenticated);
    }
}
