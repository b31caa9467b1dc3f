/*
 * Wraps one private SharedPreferences file, opened through the application context, behind typed
 * getters and putters. Every write goes through one shared Editor and is committed at once with
 * commit(), which writes synchronously and returns only when the write is done.
 */
package com.jaltelor.leddisplay;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {

    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;
    private final String prefName = "BatteryNotification";
    private static PrefsManager instance;

    /**
     * Lazily creates the shared instance, synchronized so that two first callers get the same one.
     * The constructor stays public, so other instances can also be made.
     */
    public static synchronized PrefsManager getInstance() {
        if (instance == null)
            instance = new PrefsManager();

        return instance;
    }

    public PrefsManager() {
        prefs = App.getAppContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void remove(String key) {
        editor.remove(key);
        editor.commit();
    }

    public String getString(String key, String defaultVal) {

        return prefs.getString(key, defaultVal);
    }

    /**
     * Returns null when the key is absent.
     */
    public String getString(String key) {

        return prefs.getString(key, null);
    }

    public boolean getBoolean(String key) {

        return prefs.getBoolean(key, false);
    }

    public int getInt(String key, int defaultVal) {

        return prefs.getInt(key, defaultVal);
    }

    /**
     * The int default is widened to long.
     */
    public long getLong(String key, int defaultVal) {

        return prefs.getLong(key, defaultVal);
    }

    public boolean getBoolean(String key, boolean defaultVal) {

        return prefs.getBoolean(key, defaultVal);
    }

    /**
     * A null key is ignored. A null value removes the key; SharedPreferences treats putString with
     * null as a removal.
     */
    public void putString(String key, String value) {

        if (key != null) {
            if (value == null) {
                editor.remove(key);
            }
            editor.putString(key, value);
            editor.commit();
        }
    }

    public void putInt(String key, int value) {

        if (key != null) {

            editor.putInt(key, value);
            editor.commit();
        }
    }

    public void putFloat(String key, float value) {

        if (key != null) {

            editor.putFloat(key, value);
            editor.commit();
        }
    }

    /**
     * Returns -1 when the key is absent.
     */
    public float getFloat(String key) {

        return prefs.getFloat(key, -1);
    }

    public void putLong(String key, long value) {

        if (key != null) {

            editor.putLong(key, value);
            editor.commit();
        }
    }

    public void putBoolean(String key, boolean value) {

        if (key != null) {

            editor.putBoolean(key, value);
            editor.commit();
        }
    }
}
