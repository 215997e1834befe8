/*
 * Small Context helpers that convert pixels to scaled points and read the app's version name.
 */
package com.ixtavik.bjcast.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {
    public static int px2sp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Rounds to the nearest whole number. For example, 31 px at scaledDensity 2 gives 15.5,
        // plus 0.5 is 16.0, so the result is 16.
        return (int) (px / scaledDensity + 0.5f);
    }

    public static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the result is an empty string instead of an exception.
            return "";
        }
    }
}
