/*
 * Thin wrappers that pass debug and info lines straight to Android's Log.
 */
package com.ixtavik.bj60Box.log;

import android.util.Log;

public class DLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
