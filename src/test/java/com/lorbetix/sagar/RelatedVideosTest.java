/*
 * Fetches the expected related lists straight from the API through videos() and compares them by
 * title with what each player screen shows, both before and after a tap on the first related row.
 * The playback case gives ShadowMediaPlayer media info for both streams and captures each player
 * it creates, so the player's data source and state can be checked. It then advances the main
 * looper's clock so that playback and countdown timers run.
 */
package com.lorbetix.sagar;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorbetix.sagar.UI.Airforce;
import com.lorbetix.sagar.UI.VidPlay;
import com.lorbetix.sagar.video.VideoItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The related videos of the player screens: the videos sharing a tag, from the API; a tap
 * switches the screen to that video, which VidPlay plays from its play icon.
 */
public class RelatedVideosTest extends VideoScreens {

    /** The server's related videos of a video: those sharing a tag, most liked first. */
    private List<VideoItem> related(VideoItem video) throws Exception {
        // Asks the endpoint with key k1, which register("k1") must have set up first.
        return videos("getVideoById/1", "UniqueKey=k1&VideoID=" + video.getVideoID());
    }

    /**
     * Keeps list order, so the comparisons also check ordering.
     */
    private static List<String> titles(List<VideoItem> videos) {
        List<String> titles = new ArrayList<>();
        for (VideoItem v : videos) {
            titles.add(v.getTitle());
        }
        return titles;
    }

    @Test
    public void relatedListedAndTapSwitchesVideo() throws Exception {
        register("k1");
        // The first popular video is where both screens start; its first related video is the one
        // the tap switches to.
        VideoItem first = videos("getPopularVideos/1", "UniqueKey=k1").get(0);
        List<VideoItem> related = related(first);
        VideoItem next = related.get(0);
        // The switched-to video's own related titles are fetched ahead of time, so the list shown
        // after the tap can be compared with them.
        List<String> nextRelated = titles(related(next));
        // The same flow runs on both player screens.
        for (Class<? extends Activity> screen : List.of(VidPlay.class, Airforce.class)) {
            Activity activity = Robolectric.buildActivity(screen,
                    new Intent().putExtra("video_id", first)).setup().get();
            TextView title = activity.findViewById(R.id.txtVideoTitleDetails);
            RecyclerView list = activity.findViewById(R.id.recyclerViewRelated);
            waitFor(() -> list.getAdapter().getItemCount() > 0);
            assertEquals(first.getTitle(), title.getText().toString());
            assertEquals(titles(related), titles(list));

            // Row 0 holds next, because the list was just shown to match the related order.
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            assertEquals(next.getTitle(), title.getText().toString());
            // The new list is filled asynchronously, so the test waits for its expected size
            // before comparing titles.
            waitFor(() -> list.getAdapter().getItemCount() == nextRelated.size());
            assertEquals(nextRelated, titles(list));
        }
    }

    /**
     * In VidPlay the switched-to video plays from its play icon; its countdown replaces the first
     * one's, so the 0.20 is credited once.
     */
    @Test
    public void vidPlayPlaysTheSwitchedToVideoAndCreditsOnce() throws Exception {
        register("k1");
        VideoItem first = videos("getPopularVideos/1", "UniqueKey=k1").get(0);
        VideoItem next = related(first).get(0);
        for (VideoItem video : List.of(first, next)) {
            // Each stream gets a duration of 4000 ms and a preparation delay of 300 ms, so the
            // shadow player can prepare and start it.
            ShadowMediaPlayer.addMediaInfo(stream(video),
                    new ShadowMediaPlayer.MediaInfo(4000, 300));
        }
        MediaPlayer[] player = new MediaPlayer[1];
        // Keeps the latest player created, so after the switch player[0] is whichever player the
        // screen made last.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        VidPlay activity = Robolectric.buildActivity(VidPlay.class,
                new Intent().putExtra("video_id", first)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerViewRelated);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Five simulated seconds cover the 300 ms preparation of the first stream.
        idle(5000);
        assertEquals(stream(first), shadowOf(player[0]).getDataSource());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.findViewById(R.id.imgPlayIco).performClick();
        // One second is enough for the second stream's 300 ms preparation to finish and playback
        // to start.
        idle(1000);
        assertEquals(stream(next), shadowOf(player[0]).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
        // Forty more simulated seconds let the countdowns run out; within the 0.001 tolerance,
        // 0.20 admits one credit only, while two credits would give 0.40.
        idle(40000);
        assertEquals(0.20f, prefs().getPoints(), 0.001f);
    }

    private DataSource stream(VideoItem video) {
        // The data source the screen is expected to set: the video's path parsed as a URI.
        return DataSource.toDataSource(app, Uri.parse(video.getVideoPath()));
    }

    /**
     * Advances the main looper's clock, running every task posted with a delay up to that time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
