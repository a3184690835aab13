// Stand-in for the SDK's key/value store. It outlives the window and the process: the values live
// in the application's SharedPreferences.
package com.mcbox.pesdk.mcfloat.func;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

public class DtLocalStore {
    private static final String PREFS = "dt_local_store";

    private static SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored text, or null when the key was never set. */
    public static String getKeyVar(String key) {
        return prefs().getString(key, null);
    }

    public static void setKeyVar(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static int getKeyIntVar(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void setKeyIntVar(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }
}
