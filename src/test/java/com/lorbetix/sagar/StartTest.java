/*
 * Walks from the start screen into the dashboard and checks the one-time share prompt. The intent
 * SPAA starts is handed to the dashboard, the prompt's positive button must start a chooser around
 * a send whose text includes the store host, and a second dashboard must not show the prompt
 * again.
 */
package com.lorbetix.sagar;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.lorbetix.sagar.UI.BABARamdev;
import com.lorbetix.sagar.UI.SPAA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void getStartOpensDashboardWhichAsksToShareOnce() {
        SPAA start = Robolectric.buildActivity(SPAA.class).setup().get();
        start.findViewById(R.id.mGetStart).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BABARamdev.class.getName(), next.getComponent().getClassName());

        // Built from the intent SPAA started, so the dashboard receives whatever that intent
        // carries.
        BABARamdev dashboard = Robolectric.buildActivity(BABARamdev.class, next).setup().get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted by the button run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com"));

        Robolectric.buildActivity(BABARamdev.class).setup();
        // getShownDialogs counts every dialog shown in the test; a count still at 1 means the
        // second dashboard showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
