/*
 * Receives one download's percent progress and the moment it ends.
 */
package com.lorbetix.sagar.Download;

public interface DownloadCallback {
    void onFinished();

    void onProgress(int i);
}
