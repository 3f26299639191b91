/*
 * Stand-in for the camera decoder library's settings store (see decoder.CortexDecoderLibrary):
 * one preferences file that holds the decoder and symbology settings.
 */
package com.quasavex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {
    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("CortexDecoderLibrary", Context.MODE_PRIVATE);
    }

    public static void storeSettingsToPreferences(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static void storeSettingsToPreferences(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }
}
