/*
 * Static wrappers over the default SharedPreferences of the given context. Each getter returns
 * defValue when the key is absent. Each write opens its own editor and commits it with apply,
 * which changes the in-memory values at once and writes the file in the background.
 */
package net.jalnedor.www.gameband.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default SharedPreferences file.
 */
public class PrefUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * The value can be read back right after this returns, even before the disk write has
     * finished.
     */
    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /**
     * Removes every key in the default file, not only the keys written through this class.
     */
    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
