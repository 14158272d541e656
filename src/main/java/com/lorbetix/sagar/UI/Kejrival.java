/*
 * Has no screen of its own: it opens the system's details page for this app and finishes at once.
 */
package com.lorbetix.sagar.UI;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Settings: the app's settings are the system's settings page for this app.
 */
public class Kejrival extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
        // Finishing right after the start leaves nothing of this activity on the back stack, so
        // back returns to the screen before it.
        finish();
    }
}
