package com.quavodor.school.modules.askandanswer.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class uses shared preferences stored in android OS
 * to store int values
 * 
 */
public class CustomPrefrences {
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    /**
     * Constructor
     * @param context to be used
     */
    public CustomPrefrences(Context context) {
        // All instances share the "pref" file through the application context, so clearPrefrences
        // removes keys written by every instance.
        preferences = context.getApplicationContext().getSharedPreferences("pref",
                Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Function to set Preference value
     * @param key to be put
     * @param value of key
     * 
     */
    public void setValue(String key, int value) {
        editor.putInt(key, value);
        // commit writes synchronously and blocks the caller until the disk write ends.
        editor.commit();
    }

    /**
     * Function to clear preferences
     * 
     *
     */
    public void clearPrefrences() {
        editor.clear();
        editor.commit();
    }
    /**
     * Function to get value of preference
     * @param key to fetch value of
     * @return value based on the key
     */
    public int getValue(String key) {
        // Returns -1 when the key is absent, so a stored -1 cannot be told apart from a missing
        // key.
        return preferences.getInt(key, -1);
    }
}
