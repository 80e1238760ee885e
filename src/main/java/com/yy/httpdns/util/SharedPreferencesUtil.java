/*
 * Reads and writes strings in one private preferences file, and a missing key gives null. put uses
 * apply, so the value is readable at once while the disk write happens in the background.
 */
package com.yy.httpdns.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's own preferences file, holding one IP per network key.
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "httpdns";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static void put(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }
}
