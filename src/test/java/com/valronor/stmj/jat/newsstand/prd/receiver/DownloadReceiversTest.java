/*
 * Drives ArticleDownloadReceiver and DownloadActionChangeReceiver with real broadcasts under
 * Robolectric and records each listener call in order. The assertions therefore check both which
 * callback ran and what it was given. Every broadcast carries a pending count of 3, and it carries
 * a DownloadInfo only when a status is passed.
 */
package com.valronor.stmj.jat.newsstand.prd.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.valronor.stmj.jat.newsstand.prd.download.manager.bean.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadReceiversTest {
    /**
     * Each string serves both in the receiver's filter and as the broadcast's action, so the two
     * always match.
     */
    private static final String MEDIA_INFO = "com.valronor.stmj.jat.newsstand.prd.intent.action.GET_DOWNLOADED_ARTICLE_ISSUE_MEDIA_INFO";
    private static final String STATUS = "com.valronor.stmj.jat.newsstand.prd.intent.action.GET_DOWNLOADED_ARTICLE_STATUS";
    private static final String DETAILS = "com.valronor.stmj.jat.newsstand.prd.ACTION_DOWNLOAD_DETAILS";
    private static final String DOWNLOADING = "com.valronor.stmj.jat.newsstand.prd.ACTION_DOWNLOADINGRECEIVER";
    private static final String BADGE = "com.valronor.stmj.jat.newsstand.prd.downloadingbroadcast";

    private final Application application = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();

    /**
     * A null status sends the broadcast without extra_download_info, to check how a receiver
     * treats a message lacking it. Idling the main looper delivers the broadcast before send
     * returns.
     */
    private void send(String action, Integer status) {
        Intent intent = new Intent(action).putExtra("extra_total_pending_download_count", 3);
        if (status != null) {
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.setDownloadStatus(status);
            intent.putExtra("extra_download_info", downloadInfo);
        }
        application.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        return filter;
    }

    @Test
    public void articleDownloadReceiverTagsEachResultWithItsAction() {
        ArticleDownloadReceiver receiver = new ArticleDownloadReceiver();
        receiver.setDownloadStatusChangeListener(info -> calls.add(info.getDownloadIntentFilterAction()));
        // Not exported, so only broadcasts sent by this app reach the receiver.
        application.registerReceiver(receiver, filter(MEDIA_INFO, STATUS), Context.RECEIVER_NOT_EXPORTED);
        send(MEDIA_INFO, 1);
        send(STATUS, 2);
        send(STATUS, null);
        // Only the two broadcasts carrying a DownloadInfo reach the listener, each tagged with the
        // action it arrived on; the third, without the extra, adds nothing.
        assertEquals(List.of(MEDIA_INFO, STATUS), calls);
    }

    @Test
    public void downloadActionChangeReceiverRoutesEachAction() {
        DownloadActionChangeReceiver receiver = new DownloadActionChangeReceiver();
        receiver.setDownloadActionChangeListener(new DownloadActionChangeReceiver.OnDownloadActionListener() {
            @Override
            public void onDownloadInfoUpdated(DownloadInfo downloadInfo) {
                calls.add("details " + downloadInfo.getDownloadIntentFilterAction());
            }

            @Override
            public void onDownloadCompleted(DownloadInfo downloadInfo) {
                calls.add("completed " + downloadInfo.getDownloadStatus());
            }

            @Override
            public void onDownloadingUpdateBadge(int totalPendingDownloadCount) {
                calls.add("badge " + totalPendingDownloadCount);
            }

            @Override
            public void onDownloadCancel(DownloadInfo downloadInfo) {
                calls.add("cancel " + downloadInfo.getDownloadStatus());
            }
        });
        application.registerReceiver(receiver, filter(DETAILS, DOWNLOADING, BADGE), Context.RECEIVER_NOT_EXPORTED);
        // DETAILS goes to onDownloadInfoUpdated. The DOWNLOADING action is split by status: 45 is
        // expected at onDownloadCancel and 8 at onDownloadCompleted.
        send(DETAILS, 1);
        send(DOWNLOADING, 45);
        send(DOWNLOADING, 8);
        send(BADGE, 0);
        send(BADGE, null);
        // Of the two BADGE broadcasts, one with a status-0 DownloadInfo and one without, the
        // expected list holds a single badge entry carrying the pending count 3.
        assertEquals(List.of("details " + DETAILS, "cancel 45", "completed 8", "badge 3"), calls);
    }
}
