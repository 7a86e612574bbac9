/*
 * Writes error messages to Android's log under one shared tag.
 */
package com.rentevia.gamebox.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "gamebox";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
