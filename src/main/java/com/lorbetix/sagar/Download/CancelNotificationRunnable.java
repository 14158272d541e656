package com.lorbetix.sagar.Download;

class CancelNotificationRunnable implements Runnable {
    String videoId;
    DownloadIntentService.DownloadTask task;

    @Override
    public void run() {
        int startId;
        try {
            // The task's notification id is the numeric video id; otherwise it is the one the task
            // took from the clock.
            startId = Integer.parseInt(this.videoId);
        } catch (Exception e) {
            e.printStackTrace();
            startId = this.task.notificationId;
        }
        // videoId and task must be set before run, or the lookups throw.
        this.task.getNotificationManager().cancel(startId);
        if (this.task.getFile().exists()) {
            this.task.getFile().delete();
        }
    }
}
