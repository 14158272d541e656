/*
 * Starts, looks up and cancels downloads run by DownloadIntentService, working through that
 * service's static tasks map and listener field. init must run before startDownload, because the
 * service intent is built on the stored context; BaseActivity calls init in every onCreate. A
 * started video can be found by its id in the map until it finishes or cancelDownload removes it.
 * Only one listener is held at a time.
 */
package com.lorbetix.sagar.Download;

import android.content.Context;
import android.content.Intent;

import com.lorbetix.sagar.video.VideoItem;

import java.util.HashMap;

/**
 * The static face of DownloadIntentService: starts, finds and cancels the downloads it runs.
 */
public class DownloadManager {
    /**
     * Held statically, so it must be the application context; an activity stored here would be
     * kept alive.
     */
    private static Context context;

    /**
     * Takes the application context the service is started with; each screen that downloads hands
     * it on when it is created.
     */
    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    /**
     * Downloads the video; a non-zero action also shares it to that target once it is there.
     */
    public static void startDownload(VideoItem video, int action) {
        // The service reads the video from the "video_model" extra and the share target from the
        // "action" extra.
        Intent intent = new Intent(context, DownloadIntentService.class);
        intent.putExtra("video_model", video);
        intent.putExtra("action", action);
        context.startService(intent);
    }

    public static boolean isDownloading(String videoId) {
        return DownloadIntentService.tasks.containsKey(videoId);
    }

    /**
     * The running downloads, keyed by video id.
     */
    public static HashMap<String, DownloadIntentService.DownloadTask> getDownloads() {
        return DownloadIntentService.tasks;
    }

    public static DownloadIntentService.DownloadTask getDownload(String videoId) {
        return DownloadIntentService.tasks.get(videoId);
    }

    /**
     * Stops the download and clears its notification and partial file. A cancelled task never
     * reaches onDownloadFinished, so it is taken out of the running ones here.
     */
    public static void cancelDownload(String videoId) {
        // Removing the task first makes isDownloading false at once, and a second cancel of the
        // same id then returns early.
        DownloadIntentService.DownloadTask task = DownloadIntentService.tasks.remove(videoId);
        if (task == null) {
            return;
        }
        task.cancelled = true;
        task.cancel(true);
        CancelNotificationRunnable cancelNotification = new CancelNotificationRunnable();
        cancelNotification.videoId = videoId;
        cancelNotification.task = task;
        // Runs on this thread rather than being posted, so its work is done when this method
        // returns.
        cancelNotification.run();
    }

    /**
     * Told when a download starts, so a screen can follow its progress.
     */
    public static void setDownloadListener(DownloadIntentService.DownloadListener listener) {
        // Replaces any listener set before.
        DownloadIntentService.listener = listener;
    }

    /**
     * Forgets the listener if it is still the one set, so a closed screen is not kept.
     */
    public static void removeDownloadListener(DownloadIntentService.DownloadListener listener) {
        if (DownloadIntentService.listener == listener) {
            DownloadIntentService.listener = null;
        }
    }

    /**
     * Stops the service, which cancels every download and deletes the partial files.
     */
    public static void cancelAll(Context context) {
        // Uses the given context rather than the stored one, so it works even before init.
        context.stopService(new Intent(context, DownloadIntentService.class));
    }
}
