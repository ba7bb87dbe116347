/*
 * Passes info-level messages straight to Log.i with the caller's tag.
 */
package com.ralralor.battery.utils;

import android.util.Log;

/**
 * Logging through android.util.Log.
 */
public class LogHelper {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
