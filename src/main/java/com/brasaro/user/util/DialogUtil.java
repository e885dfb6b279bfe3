/*
 * Wraps AlertDialog.Builder so a screen gets a titled two-button dialog whose positive and
 * negative buttons call the two methods of one OnClickButtonListener.
 */
package com.brasaro.user.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class DialogUtil {

    /**
     * ok takes a Bundle, but the tips dialog always passes null, so its handlers must not read it.
     */
    public interface OnClickButtonListener {
        void ok(Bundle bundle);

        void cancel();
    }

    /** A tip with an ok and a cancel button; the caller shows it. */
    public static Dialog getTipsDialog(Activity activity, String title, String ok, String cancel,
                                       final OnClickButtonListener listener) {
        return new AlertDialog.Builder(activity).setTitle(title)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog buttons dismiss the dialog themselves, so the listener only
                        // has to react; a null listener fails here, at the tap, not when the
                        // dialog is built.
                        listener.ok(null);
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.cancel();
                    }
                }).create();
    }
}
