package com.selvevo.mobile.utility;

import android.util.Log;

/**
 * Writes error lines to the Android log under one tag.
 */
public class Logger {

    private static final String TAG = "Logger";

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
