/*
 * Receives broadcasts for two action strings, each carrying a serialized DownloadInfo under
 * "extra_download_info", and forwards that object to one registered listener. Before forwarding,
 * it stamps the object with the action that delivered it, so the single callback can tell the two
 * sources apart.
 */
package com.valronor.stmj.jat.newsstand.prd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valronor.stmj.jat.newsstand.prd.download.manager.bean.DownloadInfo;

public class ArticleDownloadReceiver extends BroadcastReceiver {
    private OnDownloadStatusChangeListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        DownloadInfo downloadInfo;
        // Actions are compared ignoring case; any other action, a missing extra or no listener yet
        // means nothing is delivered.
        if (intent.getAction().equalsIgnoreCase("com.valronor.stmj.jat.newsstand.prd.intent.action.GET_DOWNLOADED_ARTICLE_ISSUE_MEDIA_INFO")) {
            downloadInfo = (DownloadInfo) intent.getSerializableExtra("extra_download_info");
            if (listener == null || downloadInfo == null) return;
        } else if (intent.getAction().equalsIgnoreCase("com.valronor.stmj.jat.newsstand.prd.intent.action.GET_DOWNLOADED_ARTICLE_STATUS")) {
            downloadInfo = (DownloadInfo) intent.getSerializableExtra("extra_download_info");
            if (listener == null || downloadInfo == null) return;
        } else return;
        // Stamping comes after the branch, so the stored action is the intent's own string, not
        // the constant it matched.
        downloadInfo.setDownloadIntentFilterAction(intent.getAction());
        listener.onArticleDownload(downloadInfo);
    }

    public void setDownloadStatusChangeListener(OnDownloadStatusChangeListener listener) {
        this.listener = listener;
    }

    public interface OnDownloadStatusChangeListener {
        void onArticleDownload(DownloadInfo downloadInfo);
    }
}
