/*
 * Static helpers for connectivity, the storage permission and the offline download queues.
 * handleNetworkOperations drains sequential_download and then parallel_download through the
 * provider into the system DownloadManager.
 */
package com.valronor.stmj.jat.newsstand.prd.utils;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.valronor.stmj.jat.newsstand.prd.database.JBSMContract;

public class AppUtils {

    public static boolean checkNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline, as does a network that is present
        // but not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isPermissionGrantedForExternalStorage(Context context) {
        // This Context method needs API level 23 or higher.
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Hands the downloads queued while offline to the system DownloadManager, each saved under its
     * file name in the app's external files directory, and takes them off their queue.
     */
    public static void handleNetworkOperations(Context context) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ContentResolver resolver = context.getContentResolver();
        for (String table : new String[]{"sequential_download", "parallel_download"}) {
            Uri uri = Uri.parse("content://" + JBSMContract.AUTHORITY + "/" + table);
            Cursor cursor = resolver.query(uri, new String[]{"_id", "url", "file_name"}, null, null, null);
            // If the provider returns no cursor, that queue is left untouched and the loop moves
            // on to the next table.
            if (cursor == null) continue;
            try {
                while (cursor.moveToNext()) {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(cursor.getString(1)));
                    // A null type means the root of the app's external files directory; the file
                    // name is taken straight from the row.
                    request.setDestinationInExternalFilesDir(context, null, cursor.getString(2));
                    downloadManager.enqueue(request);
                    // A row is deleted only after its request is enqueued. If enqueue throws, that
                    // row and the ones after it stay queued for the next call, and the finally
                    // block still closes the cursor.
                    resolver.delete(uri, "_id = ?", new String[]{cursor.getString(0)});
                }
            } finally {
                cursor.close();
            }
        }
    }
}
