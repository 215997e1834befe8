/*
 * Reads and writes two flags in the "device" prefs: a first-run flag that turns false on its first
 * read, and a probation flag that StopProbation sets to false. DeviceName and DataUtil keep their
 * values in the same prefs file.
 */
package com.ixtavik.bj60Box.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceHelper {
    private static final String PREFS = "device";
    private static final String FIRST_RUN = "first_run";
    private static final String PROBATION = "probation";
    private static SharedPreferenceHelper instance;

    public static SharedPreferenceHelper getInstance() {
        if (instance == null) {
            synchronized (SharedPreferenceHelper.class) {
                instance = new SharedPreferenceHelper();
            }
        }
        return instance;
    }

    /** True on the first call on this box, false ever after. */
    public boolean isFirstRun(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean first = prefs.getBoolean(FIRST_RUN, true);
        if (first) {
            // commit writes synchronously, so the flag is stored before true is returned, and a
            // second call sees false.
            prefs.edit().putBoolean(FIRST_RUN, false).commit();
        }
        return first;
    }

    public void StopProbation(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(PROBATION, false).commit();
    }
}
