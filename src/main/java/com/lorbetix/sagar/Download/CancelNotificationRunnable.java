package com.lorbetix.sagar.Download;

class CancelNotificationRunnable implements Runnable {
    String videoId;
    DownloadIntentService.DownloadTask task;

    @Override
    public void run() {
        int startId;
        try {
            // Matches the task's notification id only when the video id is numeric; otherwise id 0
            // is cancelled.
            startId = Integer.parseInt(this.videoId);
        } catch (Exception e) {
            e.printStackTrace();
            startId = 0;
        }
        // videoId and task must be set before run, or the lookups throw.
        this.task.getNotificationManager().cancel(startId);
        if (this.task.getFile().exists()) {
            this.task.getFile().delete();
        }
    }
}
