// Stand-in for the maker's ADX SDK logger, not the maker's code.
package com.lannevel.adx.sdk.tracker.report.util;

import android.util.Log;

/**
 * Writes to android.util.Log.
 */
public class BLogger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
