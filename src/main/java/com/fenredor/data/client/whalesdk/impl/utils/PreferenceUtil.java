package com.fenredor.data.client.whalesdk.impl.utils;

import android.content.Context;

/**
 * One string value per key in a private preference file; a missing key reads as null.
 */
public class PreferenceUtil {
    public static String get(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void write(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
