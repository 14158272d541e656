/*
 * Checks downloads from start to end through the real download service and DownloadManager,
 * against both the app's API and a local HttpServer the test controls. The local server holds or
 * truncates response bodies, so tests can cancel a download, stop the service or break the
 * connection at a known point. Polling with waitFor bridges the download thread and the test
 * thread. The api helper repeats the app's own request format, so the test can read server-side
 * counts.
 */
package com.lorbetix.sagar;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.lorbetix.sagar.Download.DownloadCallback;
import com.lorbetix.sagar.Download.DownloadCompleteReceiver;
import com.lorbetix.sagar.Download.DownloadIntentService;
import com.lorbetix.sagar.Download.DownloadManager;
import com.lorbetix.sagar.UI.Airforce;
import com.lorbetix.sagar.UI.VidPlay;
import com.lorbetix.sagar.utility.AppUtils;
import com.lorbetix.sagar.video.VideoItem;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Download with progress and cancel, its failures, and the finished-download notification
 * opening Airforce, 5 points once.
 */
public class DownloadTest extends VideoAppTest {

    /**
     * Reads the notification posted under an id through the NotificationManager shadow; it is null
     * once cancelled, which the cancel tests rely on.
     */
    private Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private static String text(Notification notification) {
        // Throws NullPointerException if the notification has no EXTRA_TEXT, so callers must only
        // use it on notifications the download has posted.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** An API call as the app makes it; the decoded answer. */
    private static JSONObject api(String path, String form) {
        try {
            // Writing a body with setDoOutput(true) turns the request into a POST carrying the
            // form-encoded string.
            HttpURLConnection c = (HttpURLConnection) new URL(AppUtils.BASE_URL + path).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            // The server's answer is a Base64 body that decodes to JSON text, so it is decoded
            // before parsing.
            return new JSONObject(new String(Base64.getDecoder().decode(c.getInputStream().readAllBytes()),
                    StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Failures are wrapped unchecked, so api can be called inside the lambdas passed to
            // waitFor.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void downloadsFromVidPlayWithProgress() throws Exception {
        // Registers k1 with the server and stores the same key locally, so the app's calls and the
        // test's own calls speak for one user.
        api("registerUser", "UniqueKey=k1");
        prefs().setUniqueKey("k1");
        VideoItem video = video("5");
        VidPlay screen = Robolectric.buildActivity(VidPlay.class,
                new Intent(app, VidPlay.class).putExtra("video_id", video)).setup().get();
        View row = screen.findViewById(R.id.layoutProgress);
        NumberProgressBar bar = screen.findViewById(R.id.progressBarDownloadNumber);

        screen.findViewById(R.id.imgDownloadVideoDetails).performClick();
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(0, bar.getProgress());
        Intent started = runStartedService();
        // The service gets the whole VideoItem under "video_model", while screens receive it under
        // "video_id".
        assertEquals("5", ((VideoItem) started.getSerializableExtra("video_model")).getVideoID());
        assertEquals(0, started.getIntExtra("action", -1));
        // The download counts as running as soon as the service has started, before any byte
        // arrives.
        assertTrue(DownloadManager.isDownloading("5"));
        assertEquals("Download in progress", text(notification(5)));

        // The download's thread moves both bars; the main looper, not run here, ends it after.
        long end = System.currentTimeMillis() + 10000;
        while (bar.getProgress() < 100) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // The notification's progress reaches 100 while its text still says in progress; the
        // switch to complete comes only later, from the main looper.
        assertEquals(100, notification(5).extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals("Download in progress", text(notification(5)));
        assertEquals(View.VISIBLE, row.getVisibility());

        waitFor(() -> !DownloadManager.isDownloading("5"));
        // Compares the saved file with a fresh fetch of the same URL, and the next line also pins
        // its exact size, so a truncated or padded file fails either check.
        assertArrayEquals(new URL(video.getVideoPath()).openStream().readAllBytes(),
                Files.readAllBytes(AppUtils.getVideoFile("video5.mp4").toPath()));
        assertEquals(289065, AppUtils.getVideoFile("video5.mp4").length());
        assertEquals(View.GONE, row.getVisibility());
        assertEquals("Download complete", text(notification(5)));
        // The finished notification must have dropped FLAG_ONGOING_EVENT, so it can be swiped
        // away.
        assertEquals(0, notification(5).flags & Notification.FLAG_ONGOING_EVENT);
        // The tap reported the download: the server counts ours after the app's.
        int[] mine = {0};
        // Each poll reports one more download of our own and raises mine first; the server's count
        // exceeds our own call count only once the app's report is included. If the app's report
        // has already arrived, the first poll returns 2 > 1 and passes; if not, it returns 1 > 1
        // and polling goes on.
        waitFor(() -> api("downloadVideo", "UniqueKey=k1&VideoID=5").optInt("downloads") > ++mine[0]);
    }

    /**
     * A media server of the test's own: holds each answer of 100000 bytes until released; or,
     * dropping, breaks off each body after 30000 bytes.
     */
    private static HttpServer mediaServer(AtomicInteger requests, CountDownLatch release, boolean drop)
            throws IOException {
        // Port 0 lets the system pick a free port, which tests read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool keeps a request blocked on the latch from stalling the other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            try {
                // Counted before the wait, so tests can tell the download has reached the server
                // while its answer is still held back.
                requests.incrementAndGet();
                if (!drop) {
                    release.await();
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // In drop mode, length 0 means a chunked body with no declared size; otherwise exactly
            // 100000 bytes are promised.
            ex.sendResponseHeaders(200, drop ? 0 : 100000);
            ex.getResponseBody().write(new byte[drop ? 30000 : 100000]);
            ex.getResponseBody().flush();
            if (drop) {
                // Throwing from the handler after part of the body is flushed ends the connection
                // without the rest, which the client sees as a broken download.
                throw new IOException("connection lost");
            }
            ex.close();
        });
        server.start();
        return server;
    }

    @Test
    public void cancelStopsAndLeavesNeitherFileNorNotification() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        CountDownLatch release = new CountDownLatch(1);
        HttpServer media = mediaServer(requests, release, false);
        // The path points at the local server, so the download blocks at the request until release
        // is counted down.
        VideoItem video = new VideoItem.Builder().setVideoID("7").setTitle("Slow")
                .setVideoPath("http://127.0.0.1:" + media.getAddress().getPort() + "/media/video7.mp4").build();
        try {
            Airforce screen = Robolectric.buildActivity(Airforce.class,
                    new Intent(app, Airforce.class).putExtra("video_id", video)).setup().get();
            screen.findViewById(R.id.imgDownloadVideoDetails).performClick();
            runStartedService();
            // Kept before the cancel, because afterwards the manager no longer reports this
            // download and its status still has to be polled.
            DownloadIntentService.DownloadTask task = DownloadManager.getDownload("7");
            // The download asked for the video: cancel now, while it waits for it.
            waitFor(() -> requests.get() == 1);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutProgress).getVisibility());
            screen.findViewById(R.id.imgCancelDownload).performClick();
            assertFalse(DownloadManager.isDownloading("7"));
            assertEquals(View.GONE, screen.findViewById(R.id.layoutProgress).getVisibility());
            // Cancel removes the notification at once, before the blocked thread has ended.
            assertNull(notification(7));
            // A progress post under way at the cancel puts the notification back.
            app.getSystemService(NotificationManager.class).notify(7, new Notification());
            // Releasing the body lets the cancelled task run to its end, so the file check below
            // covers data that arrived after the cancel.
            release.countDown();
            waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
            assertFalse("the cancelled download left a file", AppUtils.getVideoFile("video7.mp4").exists());
            assertNull(notification(7));
        } finally {
            // Counted down again in finally, so a failed assertion never leaves a server thread
            // blocked; counting down an open latch has no effect.
            release.countDown();
            media.stop(0);
        }
    }

    /** Stopping the service stops a download that is writing its body, at the next chunk. */
    @Test
    public void stoppedServiceStopsTheRunningDownload() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        HttpServer media = mediaServer(new AtomicInteger(), release, false);
        try {
            DownloadManager.init(app);
            DownloadManager.startDownload(new VideoItem.Builder().setVideoID("7")
                    .setVideoPath("http://127.0.0.1:" + media.getAddress().getPort() + "/media/video7.mp4").build(), 0);
            // Builds the service from the intent startDownload queued; startCommand(0, 1) passes
            // no flags and start id 1.
            ServiceController<DownloadIntentService> service = Robolectric.buildService(DownloadIntentService.class,
                    shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            DownloadIntentService.DownloadTask task = DownloadManager.getDownload("7");
            AtomicInteger progressCalls = new AtomicInteger();
            Semaphore writing = new Semaphore(0);
            Semaphore stopped = new Semaphore(0);
            // The callback replaces the download's own one, so progress reports reach only the
            // semaphores below.
            task.setCallback(new DownloadCallback() {
                @Override
                public void onFinished() {
                }

                @Override
                public void onProgress(int percent) {
                    // Only the first progress report blocks: it signals that the body is being
                    // written, then holds the download thread until the service is destroyed.
                    if (progressCalls.incrementAndGet() == 1) {
                        writing.release();
                        stopped.acquireUninterruptibly();
                    }
                }
            });
            release.countDown();
            // Bounded at 10 seconds, so a download that never reports progress fails the test
            // instead of hanging it.
            assertTrue(writing.tryAcquire(10, TimeUnit.SECONDS));
            service.destroy();
            stopped.release();
            waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
            // Exactly one progress report proves the download checked the stop at its next chunk
            // and wrote no more.
            assertEquals("went on after the stop", 1, progressCalls.get());
            assertFalse(AppUtils.getVideoFile("video7.mp4").exists());
        } finally {
            release.countDown();
            media.stop(0);
        }
    }

    /** A sticky restart of the service brings no intent: no download, and no crash. */
    @Test
    public void restartWithoutIntentStartsNothing() {
        // A null intent is what the system passes when it restarts a sticky service; the manager
        // must stay empty afterwards.
        Robolectric.buildService(DownloadIntentService.class).create().get().onStartCommand(null, 0, 1);
        assertTrue(DownloadManager.getDownloads().isEmpty());
    }

    /**
     * While its download runs, a video plays from the stream, not from the part written so far; a
     * space in its file name goes in the URL as %20.
     */
    @Test
    public void playersStreamWhileTheDownloadRuns() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        CountDownLatch release = new CountDownLatch(1);
        HttpServer media = mediaServer(requests, release, false);
        String base = "http://127.0.0.1:" + media.getAddress().getPort() + "/media/";
        VideoItem video = new VideoItem.Builder().setVideoID("7").setTitle("Slow")
                .setVideoPath(base + "my video.mp4").build();
        // The expected source is the same URL with the space written as %20, so an unescaped URL
        // would not match.
        DataSource stream = DataSource.toDataSource(app, Uri.parse(base + "my%20video.mp4"));
        // Registers a 3000 ms clip for that stream URL, so the shadow player accepts it as a data
        // source.
        ShadowMediaPlayer.addMediaInfo(stream, new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // Keeps the most recently created MediaPlayer, which each screen's click replaces.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        try {
            DownloadManager.init(app);
            DownloadManager.startDownload(video, 0);
            runStartedService();
            waitFor(() -> requests.get() == 1);
            // Writes a 1000-byte partial file under the download's name, so a player that opened
            // the local file would show a different source.
            Files.write(AppUtils.getVideoFile("my video.mp4").toPath(), new byte[1000]);
            for (Class<? extends Activity> screen : List.of(VidPlay.class, Airforce.class)) {
                Activity activity = Robolectric.buildActivity(screen,
                        new Intent().putExtra("video_id", video)).setup().get();
                activity.findViewById(R.id.imageViewThumbDetails).performClick();
                // Runs the posted player setup before the source is read.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(screen.getSimpleName(), stream, shadowOf(player[0]).getDataSource());
            }
        } finally {
            // Cancelled before the release, so the held body is never written once the test is
            // done.
            DownloadManager.cancelDownload("7");
            release.countDown();
            media.stop(0);
        }
    }

    @Test
    public void failedDownloadDeletesItsPartialFileAndSaysSo() throws Exception {
        // A latch of 0 makes await return at once, and drop mode cuts every body after 30000
        // bytes.
        HttpServer media = mediaServer(new AtomicInteger(), new CountDownLatch(0), true);
        try {
            DownloadManager.init(app);
            // The connection breaks off mid-body; the server has no video 99 (404).
            DownloadManager.startDownload(new VideoItem.Builder().setVideoID("8")
                    .setVideoPath("http://127.0.0.1:" + media.getAddress().getPort() + "/media/video8.mp4")
                    .build(), 0);
            runStartedService();
            DownloadManager.startDownload(video("99"), 0);
            runStartedService();
            // Both downloads have failed once the manager is empty; only then are the
            // notifications and files checked.
            waitFor(() -> DownloadManager.getDownloads().isEmpty());
            assertEquals("Failed Download", text(notification(8)));
            assertEquals("Failed Download", text(notification(99)));
            assertFalse(AppUtils.getVideoFile("video8.mp4").exists());
            assertFalse(AppUtils.getVideoFile("video99.mp4").exists());
        } finally {
            media.stop(0);
        }
    }

    @Test
    public void finishedNotificationOpensAirforceAndPlayingAwardsFivePointsOnce() throws Exception {
        DownloadManager.init(app);
        DownloadManager.startDownload(video("3"), 0);
        runStartedService();
        waitFor(() -> !DownloadManager.isDownloading("3"));

        // The finished notification's tap intent is a broadcast carrying the file name, not a
        // direct screen launch.
        PendingIntent tap = notification(3).contentIntent;
        assertTrue(shadowOf(tap).isBroadcast());
        Intent broadcast = shadowOf(tap).getSavedIntent();
        assertEquals(DownloadCompleteReceiver.class.getName(), broadcast.getComponent().getClassName());
        assertEquals("video3.mp4", broadcast.getStringExtra("file_name"));
        // Sending the broadcast and idling the main looper runs DownloadCompleteReceiver, which
        // must start Airforce and remove the notification.
        tap.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Airforce.class.getName(), opened.getComponent().getClassName());
        assertEquals("3", ((VideoItem) opened.getSerializableExtra("video_id")).getVideoID());
        assertNull(notification(3));

        File file = AppUtils.getVideoFile("video3.mp4");
        // Registers a 3000 ms clip for the file's URI, so playback can run to its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        Airforce screen = Robolectric.buildActivity(Airforce.class, opened).setup().get();
        // Two plays, each idled for 4 seconds, longer than the 3000 ms clip; the total stays at 5
        // after the second, so points come only from the first.
        for (int i = 0; i < 2; i++) {
            screen.findViewById(R.id.imageViewThumbDetails).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertEquals(5, prefs().getPoints(), 0.001);
        }
    }
}
