/*
 * Exercises the RokdakaroActivty redeem form: points are seeded through prefs() before the
 * activity is built, fields are filled by id, and a valid submit opens a confirm dialog whose own
 * redeem button takes the amount off. The results are checked against the stored points, the
 * dashboard intent and the toast shown for each failing field. fill() always writes all three
 * fields, so each case overwrites the text left by the one before.
 */
package com.lorbetix.sagar;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorbetix.sagar.UI.BABARamdev;
import com.lorbetix.sagar.UI.RokdakaroActivty;
import com.lorbetix.sagar.background.BackgroundLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RedeemTest extends AppTest {

    /**
     * The balance is stored before setup so it is in place when the screen starts.
     */
    private RokdakaroActivty open(float points) {
        prefs().setPoints(points);
        return Robolectric.buildActivity(RokdakaroActivty.class).setup().get();
    }

    private static void fill(RokdakaroActivty redeem, String name, String number, String amount) {
        ((EditText) redeem.findViewById(R.id.edtName)).setText(name);
        ((EditText) redeem.findViewById(R.id.edtNumber)).setText(number);
        ((EditText) redeem.findViewById(R.id.edtAmount)).setText(amount);
    }

    /**
     * Ticks the policy box first, because an unticked box stops the form at the privacy toast and
     * no dialog opens; then it presses the dialog's button, which reuses the id btnRedeem inside
     * the dialog view.
     */
    private static void confirm(RokdakaroActivty redeem) {
        ((CheckBox) redeem.findViewById(R.id.cbPrivacyPolicy)).setChecked(true);
        redeem.findViewById(R.id.btnRedeem).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnRedeem).performClick();
    }

    @Test
    public void confirmTakesTheAmountOffAndReturnsToDashboard() {
        RokdakaroActivty redeem = open(150);
        fill(redeem, "Asha", "9876543210", "100");
        confirm(redeem);
        // 150 points less the 100 entered leaves 50; the delta absorbs float rounding.
        assertEquals(50, prefs().getPoints(), 0.001);
        assertEquals(BABARamdev.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(redeem.isFinishing());
    }

    /** The confirm dialog's background draws even before a layout has given it a size. */
    @Test
    public void dialogBackgroundDrawsBeforeItHasASize() {
        // This only has to return without throwing: the layout is drawn on a 10 by 10 canvas
        // without ever being measured, so its own width and height are zero.
        new BackgroundLayout(app).draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void formChecksRunInOrder() {
        RokdakaroActivty redeem = open(150);
        // Each row fills one more field correctly than the last, so each toast names the first
        // check that still fails; 98765 is too short, 151 is one above the 150 balance, and 150
        // passes every field check but the unticked policy box.
        String[][] cases = {
                {"", "", "", "Please Enter Name"},
                {"Asha", "", "", "Please Enter Number"},
                {"Asha", "98765", "", "Please Enter ValidNumber"},
                {"Asha", "9876543210", "", "Please Enter Amount"},
                {"Asha", "9876543210", "151", "Amount is more than your Amount"},
                {"Asha", "9876543210", "150", "Please Check Our Privacy Policy"},
        };
        for (String[] c : cases) {
            fill(redeem, c[0], c[1], c[2]);
            redeem.findViewById(R.id.btnRedeem).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // No case got past the form, so no dialog was shown and the balance is untouched.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(150, prefs().getPoints(), 0.001);
    }

    /** The form fills in the whole points; redeeming the whole of a round balance leaves 0. */
    @Test
    public void thePrefilledAmountIsRedeemable() {
        // Pairs of starting balance and expected remainder: 1500.25 prefills 1500 and leaves 0.25,
        // 12.5 leaves 0.5, and 20 leaves 0.
        float[][] cases = {{1500.25f, 0.25f}, {12.5f, 0.5f}, {20, 0}};
        for (float[] c : cases) {
            RokdakaroActivty redeem = open(c[0]);
            // The amount field is read back and written again unchanged, so whatever the screen
            // prefilled is what gets redeemed.
            fill(redeem, "Asha", "9876543210",
                    ((EditText) redeem.findViewById(R.id.edtAmount)).getText().toString());
            confirm(redeem);
            assertEquals(c[1], prefs().getPoints(), 0.001);
        }
    }
}
