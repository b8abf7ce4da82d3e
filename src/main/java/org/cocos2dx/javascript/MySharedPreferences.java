/*
 * Keeps one private SharedPreferences file behind a process-wide instance that reads any stored
 * value by key. It writes booleans, ints, longs and floats as their own types, and every other
 * value as a string. Writes use apply, so getData in the same process sees them at once.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own flags, kept in one SharedPreferences file.
 */
public class MySharedPreferences {
    private static final String FILE_NAME = "avia_shared_preferences";

    public static class SharedPreferencesUtil {
        private static SharedPreferencesUtil instance;
        private final Context context;
        private final SharedPreferences preferences;

        private SharedPreferencesUtil(Context context) {
            this.context = context;
            this.preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }

        public static synchronized SharedPreferencesUtil getInstance(Context context) {
            Context appContext = context.getApplicationContext();
            // A new instance is made only on first use or when the application context differs
            // from the one held; callers passing an activity still share the store.
            if (instance == null || instance.context != appContext) {
                instance = new SharedPreferencesUtil(appContext);
            }
            return instance;
        }

        /** The stored value, or defaultValue when the key was never saved. */
        public Object getData(String key, Object defaultValue) {
            Object value = preferences.getAll().get(key);
            return value == null ? defaultValue : value;
        }

        public void saveData(String key, Object value) {
            SharedPreferences.Editor editor = preferences.edit();
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                // Any other value, null included, is stored as its String.valueOf text, so null
                // becomes the string "null" and a Double reads back as a String.
                editor.putString(key, String.valueOf(value));
            }
            editor.apply();
        }
    }
}
