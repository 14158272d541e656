/*
 * Plays a downloaded file in VSP and shares it. open writes a real file, registers a 5000 ms clip
 * for its path with the shadow media player, and starts VSP with that path, so playback can begin.
 * The share button reveals the WhatsApp and More buttons, and each of them starts a chooser for
 * the same file. A second test recreates the activity and expects both playback and sharing to
 * work in the new instance.
 */
package com.lorbetix.sagar;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.lorbetix.sagar.UI.VSP;
import com.lorbetix.sagar.utility.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local player (VSP) plays a downloaded file and shares it.
 */
public class LocalPlayerTest extends AppTest {
    /**
     * Set by open and read by chooserTarget, so open must run before any share is checked.
     */
    private File file;

    private ActivityController<VSP> open() throws Exception {
        file = AppUtils.getVideoFile("video3.mp4");
        Files.write(file.toPath(), new byte[1000]);
        // Without this media info, the shadow player could not prepare the file and playing()
        // would stay false.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        ActivityController<VSP> controller = Robolectric.buildActivity(VSP.class,
                new Intent(app, VSP.class).putExtra("video_id", file.getAbsolutePath())).setup();
        // Runs the posted prepare and start before the test checks playback.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static boolean playing(VSP screen) {
        return ((VideoView) screen.findViewById(R.id.mVideoView)).isPlaying();
    }

    /** The intent a chooser offers, after checking it is one. */
    private Intent chooserTarget() {
        // Reads from the application's queue, so the assertions also hold for a recreated
        // activity.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(Uri.fromFile(file), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        return sent;
    }

    @Test
    public void playsTheFileAndSharesIt() throws Exception {
        VSP screen = open().get();
        assertTrue(playing(screen));
        View share = screen.findViewById(R.id.fbtnShare);
        View whatsApp = screen.findViewById(R.id.fbtnWhatsApp);
        View more = screen.findViewById(R.id.fbtnMore);
        share.performClick();
        // The share button toggles the two sub-buttons: the first tap makes them clickable, the
        // second makes them unclickable again.
        assertTrue(whatsApp.isClickable() && more.isClickable());
        whatsApp.performClick();
        assertEquals("com.whatsapp", chooserTarget().getPackage());
        more.performClick();
        // The More share names no package, so the chooser lists every app that can receive the
        // file.
        assertNull(chooserTarget().getPackage());
        share.performClick();
        assertFalse(whatsApp.isClickable() || more.isClickable());
    }

    @Test
    public void recreatedScreenStillPlaysAndSharesItsFile() throws Exception {
        ActivityController<VSP> controller = open();
        controller.recreate(); // as on rotation
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the recreated player lost its file", playing(controller.get()));
        controller.get().findViewById(R.id.fbtnMore).performClick();
        // Passes only if the recreated screen still shares the same file URI.
        chooserTarget();
    }
}
