/*
 * Holds a download's status code and the broadcast action it arrived with. Being Serializable lets
 * it travel as an Intent extra through putExtra.
 */
package com.valronor.stmj.jat.newsstand.prd.download.manager.bean;

import java.io.Serializable;

/**
 * A download's state as it travels in the "extra_download_info" extra of download broadcasts.
 */
public class DownloadInfo implements Serializable {
    private int downloadStatus;
    /**
     * Set on the receiving side to the action of the broadcast the info came in, as
     * DownloadReceiversTest checks.
     */
    private String downloadIntentFilterAction;

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getDownloadIntentFilterAction() {
        return downloadIntentFilterAction;
    }

    public void setDownloadIntentFilterAction(String downloadIntentFilterAction) {
        this.downloadIntentFilterAction = downloadIntentFilterAction;
    }
}
