/*
 * Loads and saves the uninstall-protection option between a private "options" preference file and
 * a static field that screens read directly.
 */
package com.dalnolor.safebrowsingvpn.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's options, loaded into static fields.
 */
public class Storage {
    /** Whether uninstalling the app is protected. */
    public static boolean isUProtected = false;

    /**
     * A missing key loads as false; callers must load before reading the field, since it is shared
     * and starts false.
     */
    public static void LoadOptions(Context context) {
        isUProtected = options(context).getBoolean("uninstall_protected", false);
    }

    /**
     * apply writes in the background; the static field already holds the new value for readers in
     * this process.
     */
    public static void SaveOptions(Context context) {
        options(context).edit().putBoolean("uninstall_protected", isUProtected).apply();
    }

    private static SharedPreferences options(Context context) {
        return context.getSharedPreferences("options", Context.MODE_PRIVATE);
    }
}
