/*
 * Rotates VidPlay and Airforce by changing Robolectric's qualifiers and calling
 * configurationChange(), then checks the window flags, the action bar and the header height in
 * each orientation. The assertSame shows that the screens handle the change in place rather than
 * being recreated. The teardown case counts sensor listeners through the shadow SensorManager and
 * reads DownloadIntentService's static listener field by reflection, to see both set while a
 * player is open and cleared after destroy.
 */
package com.lorbetix.sagar;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lorbetix.sagar.Download.DownloadIntentService;
import com.lorbetix.sagar.UI.Airforce;
import com.lorbetix.sagar.UI.VidPlay;
import com.lorbetix.sagar.video.VideoItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rotation of the player screens: landscape goes fullscreen, portrait comes back; back in
 * landscape returns Airforce to portrait first.
 */
public class RotationTest extends VideoScreens {

    /**
     * True when the window carries FLAG_FULLSCREEN.
     */
    private static boolean fullscreen(AppCompatActivity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void landscapeGoesFullscreenAndBackReturnsToPortrait() throws Exception {
        register("k1");
        VideoItem video = videos("getPopularVideos/1", "UniqueKey=k1").get(0);
        for (Class<? extends AppCompatActivity> screen : List.of(VidPlay.class, Airforce.class)) {
            // Each screen starts in portrait, whatever the previous pass left in the qualifiers.
            RuntimeEnvironment.setQualifiers("port");
            ActivityController<? extends AppCompatActivity> controller =
                    Robolectric.buildActivity(screen, new Intent().putExtra("video_id", video)).setup();
            AppCompatActivity activity = controller.get();
            View header = activity.findViewById(R.id.layoutHeaderContainer);

            // The + prefix changes only the orientation qualifier and keeps the rest.
            RuntimeEnvironment.setQualifiers("+land");
            controller.configurationChange();
            // The same instance after the change, so the activity was not recreated.
            assertSame(activity, controller.get());
            assertTrue(fullscreen(activity));
            assertFalse(activity.getSupportActionBar().isShowing());
            // In landscape the header takes the whole height.
            assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, header.getLayoutParams().height);
            if (activity instanceof Airforce) {
                // In landscape, back only requests portrait and leaves the screen open.
                activity.onBackPressed();
                assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
                assertFalse(activity.isFinishing());
            }

            RuntimeEnvironment.setQualifiers("+port");
            controller.configurationChange();
            assertFalse(fullscreen(activity));
            assertTrue(activity.getSupportActionBar().isShowing());
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            // In portrait the header is the screen width divided by 1.78 and truncated: a width of
            // 1080 pixels gives 606.7, cast to 606.
            assertEquals((int) (width / 1.78), header.getLayoutParams().height);
            if (activity instanceof Airforce) {
                // In portrait, back closes the screen.
                activity.onBackPressed();
                assertTrue(activity.isFinishing());
            }
        }
    }

    /** A closed player leaves no orientation sensor listener and is no longer told of downloads. */
    @Test
    public void closedPlayerReleasesSensorAndDownloadListeners() throws Exception {
        register("k1");
        VideoItem video = videos("getPopularVideos/1", "UniqueKey=k1").get(0);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // Adds an accelerometer so there is a sensor the screen can register a listener on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The field is static, so get(null) reads it without an instance.
        Field downloadListener = DownloadIntentService.class.getDeclaredField("listener");
        downloadListener.setAccessible(true);
        for (Class<? extends AppCompatActivity> screen : List.of(VidPlay.class, Airforce.class)) {
            ActivityController<? extends AppCompatActivity> controller =
                    Robolectric.buildActivity(screen, new Intent().putExtra("video_id", video)).setup();
            // Exactly one sensor listener while the screen is open.
            assertEquals(1, shadowOf(sensors).getListeners().size());
            assertNotNull(downloadListener.get(null));
            // Full teardown in lifecycle order; the checks below do not say which step does the
            // release.
            controller.pause().stop().destroy();
            // The screen's name labels the failure, so it shows which of the two screens kept a
            // listener.
            assertEquals(screen.getSimpleName(), 0, shadowOf(sensors).getListeners().size());
            assertNull(downloadListener.get(null));
        }
    }
}
