/*
 * Dispatches download broadcasts to one listener with four callbacks, choosing the callback by the
 * intent action. Every action needs a non-null DownloadInfo in "extra_download_info" or the intent
 * is ignored, even the badge action, which never passes that object on. Each handled path first
 * stamps the object with its action, and nothing is dispatched before
 * setDownloadActionChangeListener is called.
 */
package com.valronor.stmj.jat.newsstand.prd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valronor.stmj.jat.newsstand.prd.download.manager.bean.DownloadInfo;

public class DownloadActionChangeReceiver extends BroadcastReceiver {

    private OnDownloadActionListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        DownloadInfo downloadInfo = (DownloadInfo) intent.getSerializableExtra("extra_download_info");
        if (downloadInfo == null) return;
        // Matching ignores case; an action that fits none of the three branches is dropped
        // silently.
        if (intent.getAction().equalsIgnoreCase("com.valronor.stmj.jat.newsstand.prd.ACTION_DOWNLOAD_DETAILS")) {
            if (listener != null) {
                downloadInfo.setDownloadIntentFilterAction(intent.getAction());
                listener.onDownloadInfoUpdated(downloadInfo);
            }
        } else if (intent.getAction().equalsIgnoreCase("com.valronor.stmj.jat.newsstand.prd.ACTION_DOWNLOADINGRECEIVER")) {
            if (listener != null) {
                downloadInfo.setDownloadIntentFilterAction(intent.getAction());
                // status 45 marks a cancelled download
                if (downloadInfo.getDownloadStatus() == 45) {
                    listener.onDownloadCancel(downloadInfo);
                } else {
                    listener.onDownloadCompleted(downloadInfo);
                }
            }
        } else if (intent.getAction().equalsIgnoreCase("com.valronor.stmj.jat.newsstand.prd.downloadingbroadcast")) {
            if (listener != null) {
                downloadInfo.setDownloadIntentFilterAction(intent.getAction());
                // A missing count extra falls back to 0, so such an intent still calls
                // onDownloadingUpdateBadge(0).
                listener.onDownloadingUpdateBadge(intent.getIntExtra("extra_total_pending_download_count", 0));
            }
        }
    }

    public void setDownloadActionChangeListener(OnDownloadActionListener listener) {
        this.listener = listener;
    }

    public interface OnDownloadActionListener {
        void onDownloadInfoUpdated(DownloadInfo downloadInfo);

        void onDownloadCompleted(DownloadInfo downloadInfo);

        void onDownloadingUpdateBadge(int totalPendingDownloadCount);

        void onDownloadCancel(DownloadInfo downloadInfo);
    }
}
