/*
 * Drives the dashboard screen through Robolectric and pairs each of its seven icons by index with
 * the screen it must open. Every click must also leave an animation on the icon itself. A second
 * test builds Kejrival on its own and expects it to hand over at once to the system's app-details
 * page for this package, then finish.
 */
package com.lorbetix.sagar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.lorbetix.sagar.UI.BABARamdev;
import com.lorbetix.sagar.UI.BOFU;
import com.lorbetix.sagar.UI.Gandhibapu;
import com.lorbetix.sagar.UI.IEA;
import com.lorbetix.sagar.UI.Kejrival;
import com.lorbetix.sagar.UI.RRA;
import com.lorbetix.sagar.UI.RokdakaroActivty;
import com.lorbetix.sagar.UI.Vid_Main;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends AppTest {

    @Test
    public void eachIconBouncesAndOpensItsScreen() {
        // Stores a unique key before the dashboard is built, so the screen starts with a key
        // already set.
        prefs().setUniqueKey("registered");
        BABARamdev dashboard = Robolectric.buildActivity(BABARamdev.class).setup().get();
        // icons[i] must open screens[i], so both arrays keep the same length and order; for
        // example, index 1 pairs ivSetting with Kejrival.
        int[] icons = {R.id.ivCoin, R.id.ivSetting, R.id.ivVideoStatus, R.id.ivTrending,
                R.id.ivDownload, R.id.ivShare, R.id.ivRateUs};
        Class<?>[] screens = {RokdakaroActivty.class, Kejrival.class, Vid_Main.class, BOFU.class,
                Gandhibapu.class, IEA.class, RRA.class};
        for (int i = 0; i < icons.length; i++) {
            View icon = dashboard.findViewById(icons[i]);
            icon.performClick();
            assertNotNull(icon.getAnimation());
            // getNextStartedActivity takes the intent off the queue, so each click's launch is
            // read before the next click; if a click launches nothing, this returns null and the
            // next line fails.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void settingsOpensTheAppsSystemPage() {
        // Only setup() runs here, with no click, so Kejrival must start the settings page during
        // its own setup.
        Activity settings = Robolectric.buildActivity(Kejrival.class).setup().get();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals(Uri.parse("package:com.lorbetix.sagar"), started.getData());
        assertTrue(settings.isFinishing());
    }
}
