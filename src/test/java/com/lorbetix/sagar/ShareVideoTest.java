/*
 * Places a file where AppUtils keeps downloads and checks that the share icons of VidPlay and
 * Airforce send it with ACTION_SEND. The send is aimed at the target package when one is named and
 * wrapped in a chooser when none is. Installed packages come from install(). When no file is
 * present, the share starts a download service first and shares only after DownloadManager no
 * longer reports the video as downloading.
 */
package com.lorbetix.sagar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lorbetix.sagar.Download.DownloadManager;
import com.lorbetix.sagar.UI.Airforce;
import com.lorbetix.sagar.UI.VidPlay;
import com.lorbetix.sagar.utility.AppUtils;
import com.lorbetix.sagar.video.VideoItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing a video to a target app from the player's share row, and the share that
 * downloads first.
 */
@Config(qualifiers = "w411dp-h891dp") // wide enough for the whole share row
public class ShareVideoTest extends VideoAppTest {

    /**
     * Writes 1000 zero bytes to the path the app uses for this id, so the screen finds the video
     * already downloaded.
     */
    private static File downloaded(String id) throws Exception {
        File file = AppUtils.getVideoFile("video" + id + ".mp4");
        Files.write(file.toPath(), new byte[1000]);
        return file;
    }

    private <T extends Activity> T open(Class<T> screen, VideoItem video) {
        // The intent names the screen as its component and carries the video under video_id.
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("video_id", video)).setup().get();
    }

    @Test
    public void sharesTheDownloadedVideoToWhatsApp() throws Exception {
        File file = downloaded("5");
        install("com.whatsapp");
        VidPlay screen = open(VidPlay.class, video("5"));
        screen.findViewById(R.id.imgWhtasAppAction).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("video/*", sent.getType());
        assertEquals(Uri.fromFile(file), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The file already exists, so no download service is started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void eachTargetItsAppAnyAppThroughAChooserAndAMissingAppToasts() throws Exception {
        Airforce screen = open(Airforce.class, video("5"));
        // WhatsApp missing: a toast, and neither a download nor a share.
        screen.findViewById(R.id.imgWhtasAppAction).performClick();
        // showedToast matches any toast shown so far, not only the latest one.
        assertTrue(ShadowToast.showedToast("Please install WhatsApp"));
        assertNull(shadowOf(app).getNextStartedService());
        // A missing app leaves both the service queue and the activity queue empty.
        assertNull(shadowOf(app).getNextStartedActivity());

        File file = downloaded("5");
        install("com.instagram.android", "com.facebook.katana", "com.bsb.hike", "com.facebook.orca");
        // Buttons and packages are paired by index; null for the generic share button means a
        // chooser with no package set.
        int[] buttons = {R.id.imgInstragramAction, R.id.imgFacebookAction, R.id.imgHikeAction,
                R.id.imgMessengerAction, R.id.imgShareAction};
        String[] packages = {"com.instagram.android", "com.facebook.katana", "com.bsb.hike",
                "com.facebook.orca", null};
        for (int i = 0; i < buttons.length; i++) {
            // Two simulated seconds pass before each click, so it lands after the lock set by the
            // previous click has run out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the buttons' lock
            screen.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            boolean chooser = Intent.ACTION_CHOOSER.equals(started.getAction());
            Intent sent = chooser ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
            // A chooser appears exactly when no package is expected.
            assertEquals(packages[i] == null, chooser);
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(packages[i], sent.getPackage());
            assertEquals(Uri.fromFile(file), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void shareBeforeTheDownloadDownloadsThenShares() throws Exception {
        install("com.whatsapp");
        Airforce screen = open(Airforce.class, video("4"));
        screen.findViewById(R.id.imgWhtasAppAction).performClick();
        // Nothing is shared yet, because the file does not exist.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Runs the started download service; its action extra must be 1.
        assertEquals(1, runStartedService().getIntExtra("action", 0));
        // Polls until the download for id 4 has finished; the share only follows after that.
        waitFor(() -> !DownloadManager.isDownloading("4"));
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(Uri.fromFile(AppUtils.getVideoFile("video4.mp4")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
