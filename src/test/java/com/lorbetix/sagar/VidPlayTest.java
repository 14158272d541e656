package com.lorbetix.sagar;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.lorbetix.sagar.UI.VidPlay;
import com.lorbetix.sagar.utility.AppUtils;
import com.lorbetix.sagar.utility.DonutProgress;
import com.lorbetix.sagar.video.VideoItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * VidPlay plays a listed video: the stream or the downloaded copy, the 15-second
 * countdown, the 0.20 reward once, and two back presses to leave early.
 */
public class VidPlayTest extends VideoScreens {

    /** The server's most popular video, which the player may play from the given source. */
    private VideoItem video(Uri playable) throws Exception {
        register("k1");
        if (playable != null) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, playable),
                    new ShadowMediaPlayer.MediaInfo(4000, 300));
        }
        return videos("getPopularVideos/1", "UniqueKey=k1").get(0);
    }

    private static VidPlay play(VideoItem video) {
        Intent intent = new Intent().putExtra("video_id", video);
        return Robolectric.buildActivity(VidPlay.class, intent).setup().get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The stream is prepared when the test says, so the countdown's 15 s are timed from its start:
     * the clock also moves during setup, 15 ms a frame, when a thumbnail's cross-fade that Glide's
     * threads finish at their own moment asks for frames.
     */
    @Test
    public void streamsThenCreditsRewardOnce() throws Exception {
        VideoItem video = video(null);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                Uri.parse(AppUtils.BASE_URL + "media/video1.mp4")), new ShadowMediaPlayer.MediaInfo(4000, -1));
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        VidPlay activity = play(video);
        DonutProgress countdown = activity.findViewById(R.id.PointProgress);
        shadowOf(player[0]).invokePreparedListener();
        idle(1300);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        int left = Integer.parseInt(countdown.getText());
        assertTrue(left > 10 && left < 15);
        idle(13500);                                     // 14.8 s: not yet
        assertEquals(0f, prefs().getPoints(), 0f);
        idle(1000);
        assertEquals(0.20f, prefs().getPoints(), 0.001f);
        assertEquals("0.20 INR Credited", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, countdown.getVisibility());
        idle(30000);                                     // the 4-second video plays on, looping
        assertEquals(0.20f, prefs().getPoints(), 0.001f);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(0.20f, prefs().getPoints(), 0.001f);
    }

    /** The downloaded copy plays instead of the stream; a video that can't play says so. */
    @Test
    public void playsDownloadedCopyAndReportsFailure() throws Exception {
        File copy = AppUtils.getVideoFile("video1.mp4");
        Files.write(copy.toPath(), new byte[] {1, 2, 3});
        VideoItem video = video(Uri.fromFile(copy));     // the stream is not playable
        VidPlay activity = play(video);
        idle(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.PointProgress).getVisibility());
        assertFalse(ShadowToast.showedToast("Failed to play video"));

        copy.delete();
        play(video);
        idle(1000);
        assertTrue(ShadowToast.showedToast("Failed to play video"));
    }

    /** Before the countdown ends one back press only warns; a second within 2 s leaves. */
    @Test
    public void leavingEarlyNeedsTwoBackPresses() throws Exception {
        VidPlay activity = play(video(Uri.parse(AppUtils.BASE_URL + "media/video1.mp4")));
        idle(1000);
        activity.onBackPressed();
        assertEquals("Please Wait 15 Seconds", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        idle(2500);
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        idle(1000);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(0f, prefs().getPoints(), 0f);
    }
}
