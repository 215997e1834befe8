package com.ixtavik.cbox.util;

/**
 * Stand-in for the cast engine's logger (the engine is the maker's native library, which can't be
 * had here). Each call joins all its arguments into one message for android.util.Log.
 */
public class Log {
    private static String join(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object a : args) {
            sb.append(a);
        }
        return sb.toString();
    }

    public static void d(String tag, Object... args) {
        android.util.Log.d(tag, join(args));
    }

    public static void i(String tag, Object... args) {
        android.util.Log.i(tag, join(args));
    }

    public static void w(String tag, Object... args) {
        android.util.Log.w(tag, join(args));
    }

    public static void e(String tag, Object... args) {
        android.util.Log.e(tag, join(args));
    }
}
