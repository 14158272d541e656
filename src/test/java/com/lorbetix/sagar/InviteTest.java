/*
 * Checks the invite screen IEA: sharing its banner adds half a point per share, and rows for
 * missing apps only show a toast. When storage permission is denied, the screen first asks for it
 * and then sends the user to the app's settings page. Each test starts from a total of 1 point,
 * set by open, so the asserted totals trace back from there.
 */
package com.lorbetix.sagar;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.lorbetix.sagar.UI.IEA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InviteTest extends AppTest {

    private IEA open() {
        // Set before the screen is built, so every test starts from a total of 1 point.
        prefs().setPoints(1);
        return Robolectric.buildActivity(IEA.class).setup().get();
    }

    /** At 1,000 points, on a phone whose language writes 1.000,00. */
    @Test
    @Config(qualifiers = "in-rID")
    public void sharingTheBannerAddsHalfAPointEach() {
        install("com.whatsapp");
        IEA invite = open();
        // Changed after the screen is built, so the award is added to the stored total, not to a
        // value the screen read earlier.
        prefs().setPoints(1000);
        invite.findViewById(R.id.llMore).performClick();
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri banner = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The banner goes out as a content URI under the "media" authority.
        assertEquals("media", banner.getAuthority());
        assertEquals(1000.5, prefs().getPoints(), 0.001);

        invite.findViewById(R.id.llWhatsApp).performClick();
        send = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(1001, prefs().getPoints(), 0.001);
    }

    @Test
    public void missingAppsToastAndGiveNothing() {
        // With checkActivities on, starting an intent that no installed app resolves fails, so
        // these rows find their apps missing.
        shadowOf(app).checkActivities(true);
        IEA invite = open();
        int[] rows = {R.id.llInstagram, R.id.llFacebook, R.id.llWhatsApp};
        String[] toasts = {"Install Instagram first", "Install Facebook First", "Please install Whatsapp"};
        for (int i = 0; i < rows.length; i++) {
            invite.findViewById(rows[i]).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // No share started and the total still at 1, so a missing app adds nothing.
        assertNull(shadowOf(invite).getNextStartedActivity());
        assertEquals(1, prefs().getPoints(), 0.001);
    }

    @Test
    public void withoutStorageItAsksThenSendsToTheSettingsPage() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IEA invite = open();
        invite.findViewById(R.id.llMore).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(invite).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // The second tap, after the denial, shows a dialog instead of asking again; its positive
        // button leads to the settings page.
        invite.findViewById(R.id.llMore).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(invite).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.lorbetix.sagar"), settings.getData());
        assertEquals(1, prefs().getPoints(), 0.001);
    }
}
