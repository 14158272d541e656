/*
 * Downloads videos in a started service. Each start intent carries a VideoItem and an action, and
 * startDownload picks the target file and launches a DownloadTask, an AsyncTask that streams the
 * video's URL into that file. The static tasks map holds each task under its video id until
 * onDownloadFinished removes it, and onDestroy cancels every task still in the map and deletes its
 * file. Each task posts an ongoing progress notification before it starts, updates it while bytes
 * arrive, and then marks it complete or failed; a complete one opens DownloadCompleteReceiver when
 * tapped.
 */
package com.lorbetix.sagar.Download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lorbetix.sagar.R;
import com.lorbetix.sagar.utility.AppUtils;
import com.lorbetix.sagar.video.VideoItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DownloadIntentService extends Service {
    /**
     * Running tasks keyed by video id; a later start with the same id replaces the entry.
     */
    static final HashMap<String, DownloadTask> tasks = new HashMap<>();
    /**
     * Returned to every client that binds; it carries no methods of its own.
     */
    private final IBinder binder = new DownloadBinder();
    com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
    /**
     * Static, so one listener is told of downloads started by any instance of this service.
     */
    static DownloadListener listener;

    /**
     * The channel id here must match the one passed to NotificationCompat.Builder in onPreExecute,
     * or on API 26+ the notification has no channel to post to.
     */
    public void createNotificationChannel(NotificationManager notificationManager) {

        // Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Download";
            String description = "Video Download";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("daily.video.cash.ANDROID", name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            notificationManager.createNotificationChannel(channel);
        }

    }


    @Override
    public IBinder onBind(Intent intent) {
        Log.d("service", "onBind");
        return binder;
    }

    /**
     * A null file from AppUtils ends the start here: no task, notification or listener call
     * follows.
     */
    private void startDownload(VideoItem videoItem, int action) {
        // The file is named by the last path segment, e.g. "clip.mp4" from ".../videos/clip.mp4".
        File file = AppUtils.getVideoFile(videoItem.getVideoPath().substring(videoItem.getVideoPath().lastIndexOf('/') + 1));
        if (file==null) {
            return;
        }
        Log.d("myVideo", videoItem.getVideoPath());
        DownloadTask downloadTask = new DownloadTask(videoItem, file,action);
        // execute runs onPreExecute at once on this main thread; onPostExecute, which removes the
        // map entry, is posted to the same thread later, so the put below always comes first.
        downloadTask.execute(new Void[0]);

        // register the running task under its video id
        tasks.put(videoItem.getVideoID(), downloadTask);

        // Told after the task has been launched and registered.
        if (listener != null) {
            listener.onDownloadStarted(videoItem);
        }
    }

    /**
     * Told each time a download is launched.
     */
    public interface DownloadListener {
        void onDownloadStarted(VideoItem videoItem);
    }

    /**
     * Each download still in the map is stopped and its partial file deleted; AsyncTask then calls
     * onCancelled instead of onPostExecute, so onDownloadFinished does not run for them.
     */
    @Override
    public void onDestroy() {
        Log.d("myService", "onDestroyed");
        if (!tasks.isEmpty()) {
            ArrayList<String> videoIds = new ArrayList<>();
            Iterator<String> iterator = tasks.keySet().iterator();
            while (iterator.hasNext()) {
                videoIds.add(iterator.next());
            }
            Iterator<String> idIterator = videoIds.iterator();
            while (idIterator.hasNext()) {
                DownloadTask downloadTask = tasks.get(idIterator.next());
                // Set here, as cancelDownload does, so the download loop stops at its next chunk.
                downloadTask.cancelled = true;
                // cancel(true) also interrupts the worker thread, which can end a blocking read
                // early.
                downloadTask.cancel(true);
                if (downloadTask.getFile().exists()) {
                    downloadTask.getFile().delete();
                }
            }
            // cancel all notifications after one second
            new Handler().postDelayed(new CancelAllNotifications(), 1000);
        }
        // Called after the cancels so the tasks are stopped while the service is still alive.
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int
            startId) {
        // A sticky restart after the process was killed brings no intent and no download.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        VideoItem videoItem = (VideoItem) intent.getSerializableExtra("video_model");
        // Defaults to 0, which on success sends no share broadcast.
        int action = intent.getIntExtra("action",0);
        startDownload(videoItem,action);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Bound clients get only this empty binder; downloads are driven by start intents.
     */
    public class DownloadBinder extends Binder {
    }

    /**
     * One download: onPreExecute sets up the notification on the main thread, doInBackground
     * streams into the file on a worker, and onPostExecute or onCancelled closes it out back on
     * the main thread.
     */
    public class DownloadTask extends AsyncTask {
        final String fileName;
        final File file;
        VideoItem videoModel;
        int pendingCount = 0;
        private NotificationManager notificationManager;
        /**
         * Set in onPreExecute and used for every notify and cancel of this download.
         */
        int notificationId=0;
        /**
         * Written on the main thread and read by the download loop on the worker thread, hence
         * volatile.
         */
        volatile boolean cancelled = false;
        /**
         * Shadows the service's static listener inside this class.
         */
        DownloadCallback listener;
        int action;
        private NotificationCompat.Builder notificationBuilder;

        private DownloadTask(VideoItem videoItem, File file,int action) {
            // Same last path segment as the file name in startDownload, e.g. "a b.mp4" from
            // ".../a b.mp4".
            this.fileName = videoItem.getVideoPath().substring(videoItem.getVideoPath().lastIndexOf('/') + 1);
            this.file = file;
            videoModel = videoItem;
            this.action = action;
        }

        File getFile() {
            return this.file;
        }

        /**
         * Receives this download's progress and its end.
         */
        public void setCallback(DownloadCallback callback) {
            this.listener = callback;
        }

        /**
         * Returns null only after the whole body is written; a cancel or any error returns an
         * Exception, which onDownloadFinished treats as a failed download.
         */
        protected Exception downloadFile(Void... voidArr) {
            BufferedInputStream inputStream = null;
            OutputStream fileOutputStream = null;
            try {

                // Rebuilds the URL with the last segment percent-encoded as the players do, e.g.
                // ".../a b.mp4" becomes ".../a%20b.mp4" and ".../a+b.mp4" ".../a%2Bb.mp4".
                String myUrl = videoModel.getVideoPath().substring(0, videoModel.getVideoPath().lastIndexOf("/")) + "/" +  URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
                Log.d("myUrlMain", myUrl);
                URL url = new URL(myUrl);
                URLConnection urlConnection = url.openConnection();
                // Each limit is 20 seconds: one for the connect and one for each wait on a read.
                urlConnection.setConnectTimeout(20000);
                urlConnection.setReadTimeout(20000);
                urlConnection.connect();
                // One request: urlConnection supplies the length and the body, and closing the
                // body's stream releases the connection.
                int contentLength = urlConnection.getContentLength();
                // Checked before the body is opened, so a cancel during the connect creates no
                // file.
                if (this.cancelled) {
                    Log.d("myCancel", "beforeInputStream");
                    return new Exception("Task cancel while downloading file");
                }
                // The 8192-byte buffer lets the 1024-byte reads below be served mostly from
                // memory.
                inputStream = new BufferedInputStream(urlConnection.getInputStream(), 8192);
                // Opening the stream creates the file or truncates an existing one to empty.
                fileOutputStream = new FileOutputStream(this.file);
                byte[] data = new byte[1024];
                long total = 0;
                while (true) {
                    int read = inputStream.read(data);
                    // On end of stream the streams are closed here and again in finally; a second
                    // close of these streams does nothing.
                    if (read == -1) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        inputStream.close();
                        return null;
                    } else if (this.cancelled) {
                        Log.d("myCancel", "afterInputStream");
                        return new Exception("Task cancel while downloading file");
                    } else {
                        total += read;
                        fileOutputStream.write(data, 0, read);
                        // Integer percent, e.g. 512000 of 1024000 bytes gives 50. Every chunk that
                        // lands on a multiple of 10 updates the notification and listener again.
                        // Without a length (-1 or 0) it is -1, which shows no progress.
                        int progress = contentLength > 0 ? (int) ((100 * total) / contentLength) : -1;
                        if (progress % 10 == 0) {
                            // Posting with the same id replaces the progress notification.
                            notificationBuilder.setProgress(100, progress, false);
                            notificationManager.notify(notificationId, notificationBuilder.build());
                            if (listener != null) {
                                listener.onProgress(progress);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Timeouts, bad URLs and I/O failures all end up here and are reported as a failed
                // download.
                e.printStackTrace();
                return e;
            } finally {
                // Closes what a cancel or a failed read or write left open.
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * Runs on the main thread from onPostExecute, with null on success; the task leaves the
         * tasks map whether the download worked or not.
         */
        protected void onDownloadFinished(Exception exception) {

            System.out.println("onPostExecute........................." + videoModel.getVideoID());
            System.out.println("onPostExecute........................." + action);
            System.out.println("onPostExecute........................." + notificationId);
            System.out.println("onPostExecute........................." + file.getName());
            tasks.remove(videoModel.getVideoID());

            if (exception == null) {
                Log.d("myReceiver", "OnpostExecute");
                System.out.println("onPostExecute........................." + action);
                System.out.println("onPostExecute........................." + notificationId);
                System.out.println("onPostExecute........................." + file.getName());
                Intent intent = new Intent(DownloadIntentService.this, DownloadCompleteReceiver.class);
                intent.putExtra("action", action);
                intent.putExtra("id", notificationId);
                intent.putExtra("file_name", file.getName());
                intent.putExtra("video_model", videoModel);
                // The clock-based request code gives each finished download its own PendingIntent;
                // with one shared code and flags 0, a later download's tap would reuse the earlier
                // intent's extras.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(DownloadIntentService.this, (int) System.currentTimeMillis(), intent, 0);

                notificationBuilder.setContentText("Download complete");

                // A zero maximum removes the progress bar.
                notificationBuilder.setProgress(0, 0, false);

                notificationBuilder.setContentIntent(pendingIntent);
                // No longer ongoing, so the user can swipe the notification away.
                notificationBuilder.setOngoing(false);
                notificationManager.notify(notificationId, notificationBuilder.build());
                // A nonzero action from the start intent is sent on as a broadcast with the file
                // name.
                if (action!=0) {

                    Intent shareBroadcast = new Intent("com.example.videoapp.UI.Airforce");
                    shareBroadcast.putExtra("action", action);
                    shareBroadcast.putExtra("file_name", file.getName());
                    sendBroadcast(shareBroadcast);
                }

            } else {

                notificationBuilder.setContentText("Failed Download");


                notificationBuilder.setProgress(0, 0, false);


                notificationBuilder.setOngoing(false);
                notificationManager.notify(notificationId, notificationBuilder.build());
                // A failed download leaves no partial file behind.
                if (this.file.exists()) {
                    this.file.delete();
                }
            }
            // Told on success and on failure alike.
            if (listener!=null) {
                listener.onFinished();
            }
        }

        /**
         * Null until onPreExecute has run.
         */
        NotificationManager getNotificationManager() {
            return this.notificationManager;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The Void array passed to execute arrives here as params, so the cast holds.
            return downloadFile((Void[]) params);
        }

        @Override
        protected void onCancelled() {
            this.cancelled = true;
            // The thread has stopped: a progress post under way at the cancel may have put the
            // notification back, and a cancel that came while the stream was opening finds the
            // file only now.
            notificationManager.cancel(notificationId);
            if (this.file.exists()) {
                this.file.delete();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is what downloadFile returned: null on success, otherwise the Exception.
            onDownloadFinished((Exception) result);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            try {
                // A numeric video id becomes the notification id, e.g. "42" gives 42; an id such
                // as "abc" fails to parse and falls back to the clock.
                notificationId = Integer.parseInt(videoModel.getVideoID());
            } catch (Exception e) {
                // The cast keeps only the low 32 bits of the milliseconds.
                notificationId = (int) System.currentTimeMillis();
            }
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            createNotificationChannel(notificationManager);
            // The channel id matches the one created in createNotificationChannel.
            notificationBuilder = new NotificationCompat.Builder(
                    getApplicationContext(), "daily.video.cash.ANDROID");

            notificationBuilder.setContentTitle(file.getName())
                    .setContentText("Download in progress")
                    .setLargeIcon(BitmapFactory.decodeResource(
                            getResources(), R.drawable.ic_launcer))
                    .setSmallIcon(R.drawable.noti_icon_small);
            notificationBuilder.setProgress(100, 0, false);

            // Ongoing, so the notification cannot be swiped away while the download runs.
            notificationBuilder.setOngoing(true);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Clears every notification this app has posted, downloads or not.
     */
    class CancelAllNotifications implements Runnable {
        @Override
        public void run() {
            ((NotificationManager) DownloadIntentService.this.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }
}
