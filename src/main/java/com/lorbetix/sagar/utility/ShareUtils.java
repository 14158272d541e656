/*
 * Holds the one-time prompt that asks the user to share the app, and a helper that points a share
 * intent at a single app.
 */
package com.lorbetix.sagar.utility;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.lorbetix.sagar.UI.RRA;

public class ShareUtils {

    /**
     * Asks once (AppPrefs.isPromptShown reads the flag set here) that the user share the app.
     */
    public static void showPrompt(final Activity activity) {
        // The flag is set before the dialog shows, so dismissing it or tapping Later still counts
        // as shown.
        new AppPrefs(activity).setFlag(AppPrefs.PROMPT_SHOWN, true);
        new AlertDialog.Builder(activity)
                .setTitle("Share")
                .setMessage("Enjoying the videos? Share the app with your friends.")
                .setPositiveButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RRA.shareApp(activity, 6, "");
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    public static void setTargetPackage(Context context, Intent shareIntent, String packageName) {
        // Once a package is set, only that app can receive the intent.
        shareIntent.setPackage(packageName);
    }
}
