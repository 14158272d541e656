package com.lorbetix.sagar.Download;

class CancelNotificationRunnable implements Runnable {
    String videoId;
    DownloadIntentService.DownloadTask task;

    @Override
    public void run() {
        int notificationId;
        try {
            // The task's notification id is the numeric video id; otherwise it is the one the task
            // took from the clock.
            notificationId = Integer.parseInt(this.videoId);
        } catch (Exception e) {
            e.printStackTrace();
            notificationId = this.task.notificationId;
        }
        // videoId and task must be set before run, or the lookups throw.
        this.task.getNotificationManager().cancel(notificationId);
        if (this.task.getFile().exists()) {
            this.task.getFile().delete();
        }
    }
}
