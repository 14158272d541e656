/*
 * Picks the id the device is known by.
 */
package com.lorbetix.sagar.utility;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIdProvider {

    /**
     * The device's ANDROID_ID, or a random UUID where the device gives none. Callers store the key
     * of the registration that succeeded.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When ANDROID_ID is null or empty, each call makes a new UUID, so two calls then give
        // different ids.
        return TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id;
    }
}
