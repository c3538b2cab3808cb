package app.activation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in its default SharedPreferences. Unset strings read as "", unset
 * flags as false and unset numbers as 0.
 */
final class Preferences {
    private static volatile SharedPreferences store;

    private Preferences() {
    }

    static void init(Context context) {
        store = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    // InitTask runs init in the background; a screen reading first gets the same store.
    private static SharedPreferences store() {
        if (store == null) {
            init(MainApplication.getAppContext());
        }
        return store;
    }

    static String getString(String key) {
        return store().getString(key, "");
    }

    static void putString(String key, String value) {
        store().edit().putString(key, value).apply();
    }

    static boolean getBoolean(String key) {
        return store().getBoolean(key, false);
    }

    static void putBoolean(String key, boolean value) {
        store().edit().putBoolean(key, value).apply();
    }

    static int getInt(String key) {
        return store().getInt(key, 0);
    }

    static void putInt(String key, int value) {
        store().edit().putInt(key, value).apply();
    }
}
