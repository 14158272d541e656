/*
 * Drives the RRA screen under Robolectric and checks which intents its store button and share rows
 * start, seeding the shadow package manager so that each click takes a chosen branch. Each case
 * builds a fresh activity, clicks a view by id and reads the next started intent from the
 * activity's shadow. Turning on activity checking makes a start that no activity resolves throw,
 * and that is how the fallbacks are reached: the web page, the install toasts and the Facebook
 * chooser. The activity() helper builds the resolve entries registered for those intents.
 */
package com.lorbetix.sagar;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.lorbetix.sagar.UI.RRA;

import org.junit.Test;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RateTest extends AppTest {
    /**
     * The store's web address; the share text is checked against it with the first seven
     * characters, the scheme prefix, removed.
     */
    private static final String WEB_PAGE = "http://play.google.com/store/apps/details?id=com.example.rewards";

    /**
     * Builds a resolve entry holding only a package and an activity class name, which is enough
     * for the shadow package manager to report that something handles an intent.
     */
    private static ResolveInfo activity(String packageName, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = name;
        return info;
    }

    @Test
    public void storeButtonOpensTheStoreOrElseItsWebPage() {
        // Activity checking is still off here, so the market intent is recorded even though
        // nothing resolves it.
        RRA rate = Robolectric.buildActivity(RRA.class).setup().get();
        rate.findViewById(R.id.btnPlayStore).performClick();
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.rewards"), store.getData());

        // No store app: only a browser handles the web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_PAGE)), activity("com.android.browser", "Browser"));
        // From here a start that nothing resolves throws, so the market intent fails and the
        // screen must fall back to the web intent, which is the only one the browser entry
        // resolves.
        shadowOf(app).checkActivities(true);
        rate.findViewById(R.id.btnPlayStore).performClick();
        assertEquals(Uri.parse(WEB_PAGE), shadowOf(rate).getNextStartedActivity().getData());
    }

    @Test
    public void shareRowsSendTheAppToWhatsAppOrAnyApp() {
        RRA rate = Robolectric.buildActivity(RRA.class).setup().get();
        rate.findViewById(R.id.llWhatsApp).performClick();
        Intent whatsApp = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsApp.getAction());
        assertEquals("com.whatsapp", whatsApp.getPackage());
        // Only host and path must appear in the shared text, whichever scheme it uses.
        assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).contains(WEB_PAGE.substring(7)));

        rate.findViewById(R.id.llMore).performClick();
        Intent chooser = shadowOf(rate).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The wrapped send names no package, so the chooser can list every app that takes it.
        assertNull(send.getPackage());

        // With checking on and nothing registered for the package-targeted send, the WhatsApp row
        // cannot start and must toast instead.
        shadowOf(app).checkActivities(true);
        rate.findViewById(R.id.llWhatsApp).performClick();
        assertEquals("Install WhatsApp first", ShadowToast.getTextOfLatestToast());
    }

    /** Facebook with two share screens: one chooser, the first its main target, the other an extra entry. */
    @Test
    public void facebookShareOpensOneChooserForItsShareScreens() {
        RRA rate = Robolectric.buildActivity(RRA.class).setup().get();
        rate.findViewById(R.id.llFacebook).performClick();
        // Before the package is installed, the click only toasts and starts nothing.
        assertEquals("Install Facebook First", ShadowToast.getTextOfLatestToast());

        install("com.facebook.katana");
        // The entries are registered in the order Feed then Story, so Feed is the one expected as
        // the main target.
        for (String screen : new String[] {"Feed", "Story"}) {
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_SEND).setType("video/*"), activity("com.facebook.katana", screen));
        }
        rate.findViewById(R.id.llFacebook).performClick();
        Intent chooser = shadowOf(rate).getNextStartedActivity();
        Intent main = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Feed", main.getComponent().getClassName());
        Parcelable[] extra = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, extra.length);
        assertEquals("Story", ((Intent) extra[0]).getComponent().getClassName());
        // Only one activity was started, so neither a second chooser nor a direct start followed.
        assertNull(shadowOf(rate).getNextStartedActivity());
    }
}
