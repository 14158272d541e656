/*
 * Wraps one private SharedPreferences file, "app_pref", for the app's flags, points, claim state,
 * counters and unique key. Each setter opens a fresh editor, writes one key and commits at once,
 * so the value is on disk before the setter returns. Each getter reads one key and returns 0,
 * false or a default string when the key was never written.
 */
package com.lorbetix.sagar.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
    /**
     * The flag ShareUtils.showPrompt sets once it has asked the user to share the app.
     */
    public static final String PROMPT_SHOWN = "prompt_shown";
    /**
     * Static, so every AppPrefs instance shares the file opened by whichever constructor ran
     * first.
     */
    private static SharedPreferences prefs;
    /**
     * Replaced on every write.
     */
    private SharedPreferences.Editor editor;

    public AppPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
        }
    }

    public String getUniqueKey() {
        return prefs.getString("unique_key", "");
    }

    public void setHeaderAppCount(int count) {
        editor = prefs.edit();
        editor.putInt("header_app_count", count);
        editor.commit();
    }

    public void setDateCountRater(long firstTime) {
        editor = prefs.edit();
        editor.putLong("date_count_rater", firstTime);
        editor.commit();
    }

    public void setUniqueKey(String value) {
        editor = prefs.edit();
        editor.putString("unique_key", value);
        editor.commit();
    }

    public void setFlag(String key, boolean value) {
        editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean setPoints(float points) {
        editor = prefs.edit();
        editor.putFloat("POINTS", points);
        editor.commit();
        // Returns true whether or not commit succeeded.
        return true;
    }

    public boolean setClaim(boolean claim) {
        editor = prefs.edit();
        editor.putBoolean("CLAIM", claim);
        editor.commit();
        return true;
    }

    public long getDateCountRater() {
        return prefs.getLong("date_count_rater", 0);
    }

    public boolean getFlag(String key) {
        // A key never written reads as false, so isPromptShown stays false until
        // setFlag(PROMPT_SHOWN, true) is called.
        return prefs.getBoolean(key, false);
    }

    public boolean isPromptShown() {
        return getFlag(PROMPT_SHOWN);
    }

    public int getHeaderAppCount() {
        return prefs.getInt("header_app_count", 0);
    }

    public boolean getClaim() {
        return prefs.getBoolean("CLAIM", false);
    }

    public float getPoints() {
        return prefs.getFloat("POINTS", 0);
    }
}
