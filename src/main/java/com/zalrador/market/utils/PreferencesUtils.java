/*
 * Static helpers that read and write strings and booleans in the app's private "market"
 * preferences file. Each call fetches the preferences again from the context it is given.
 */
package com.zalrador.market.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，全部保存在同一个文件中
 */
public class PreferencesUtils {

    public static final String PREFERENCE_NAME = "market";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean putString(Context context, String key, String value) {
        // commit() writes synchronously and returns whether the write succeeded.
        return getPreferences(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key) {
        // A missing key reads as null.
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        // As with putString, the result is commit's success flag.
        return getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }
}
