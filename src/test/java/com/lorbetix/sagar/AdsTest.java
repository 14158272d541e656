/*
 * Opens each ad-showing screen in turn under Robolectric and checks that its container holds
 * exactly one ad view with the expected title.
 */
package com.lorbetix.sagar;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbetix.sagar.UI.BABARamdev;
import com.lorbetix.sagar.UI.Gandhibapu;
import com.lorbetix.sagar.UI.IEA;
import com.lorbetix.sagar.UI.RRA;
import com.lorbetix.sagar.UI.SPAA;
import com.lorbetix.sagar.UI.Vid_Main;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends AppTest {

    @Test
    public void eachScreenBindsTheLoadedAdIntoItsContainer() {
        // Registered already: no registration answer is left in flight when the test ends.
        prefs().setUniqueKey("registered");
        // Paired by index with containers, so screens[i] is expected to put its ad in
        // containers[i].
        Class<?>[] screens = {SPAA.class, BABARamdev.class, RRA.class, IEA.class, Gandhibapu.class,
                Vid_Main.class};
        int[] containers = {R.id.nNativeBanner, R.id.nNativeBanner, R.id.nativeAdContainer,
                R.id.native_banner_ad_container, R.id.native_banner_ad_container, R.id.AdmobFBBanner};
        for (int i = 0; i < screens.length; i++) {
            // asSubclass throws ClassCastException if a listed class is not an Activity; setup()
            // takes the screen through create, start and resume.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            // Runs the work posted to the main looper so the ad is in place before the container
            // is checked.
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup container = screen.findViewById(containers[i]);
            // The screen's class name is the failure message, so a failure says which screen lacks
            // its ad.
            assertEquals(screens[i].getName(), 1, container.getChildCount());
            TextView title = container.findViewById(R.id.native_ad_title);
            assertEquals("Advertiser", title.getText().toString());
        }
    }
}
