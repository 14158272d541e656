package com.lorbetix.sagar;

import android.content.Intent;

import com.lorbetix.sagar.Download.DownloadIntentService;
import com.lorbetix.sagar.Download.DownloadManager;
import com.lorbetix.sagar.utility.AppUtils;
import com.lorbetix.sagar.video.VideoItem;

import org.junit.Before;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the download and share tests share: no download left from another test, a catalogue video,
 * installed share targets, and running the download service the app started.
 */
public abstract class VideoAppTest extends AppTest {

    @Before
    public void resetDownloads() {
        DownloadManager.getDownloads().clear();
        DownloadManager.setDownloadListener(null);
    }

    /** The catalogue's video with this id, as the API lists it. */
    protected static VideoItem video(String id) {
        return new VideoItem.Builder().setVideoID(id).setTitle("Video " + id)
                .setThumbImage(AppUtils.BASE_URL + "media/thumb" + id + ".png")
                .setVideoPath(AppUtils.BASE_URL + "media/video" + id + ".mp4").build();
    }

    /**
     * Plays the host: runs the download service the app started, with the intent it started it
     * with, and returns that intent.
     */
    protected Intent runStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DownloadIntentService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(DownloadIntentService.class, intent).create().startCommand(0, 1);
        return intent;
    }
}
