/*
 * Lazily created shared helper that builds an alert dialog with a title, a message and a single OK
 * button, then shows it at once.
 */
package com.ixtavik.bjcast.utils;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The purchase dialog only tells the user; no purchase is made from it.
 */
public class DialogUtil {
    private static DialogUtil instance;

    public static DialogUtil getInstance() {
        if (instance == null) {
            synchronized (DialogUtil.class) {
                instance = new DialogUtil();
            }
        }
        return instance;
    }

    /**
     * Returns a dialog that is already showing. The OK button has a null listener, so pressing it
     * only dismisses the dialog.
     */
    public AlertDialog showPurchaseMembershipDialog(Activity activity, String title, String message) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
