/*
 * Keeps the single wait dialog in static fields together with the activity that opened it, so
 * showDialog and dissMiss can be called from different screens and threads.
 */
package com.brasaro.user.util;

import android.app.Activity;
import android.app.ProgressDialog;

/** One "please wait" dialog at a time; it may be dismissed from any thread. */
public class WaitDialogUtil {

    private static ProgressDialog dialog;
    private static Activity owner;

    /**
     * Must run on the UI thread, because it builds and shows the dialog directly. Any earlier
     * dialog is dismissed first, so at most one is ever tracked.
     */
    public static void showDialog(Activity activity) {
        dissMiss();
        owner = activity;
        dialog = new ProgressDialog(activity);
        dialog.setMessage("请稍候...");
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dissMiss() {
        // The dialog is moved into a local and the field is cleared before posting. A second
        // dissMiss then returns at once, and a dialog shown later is not closed by this pending
        // runnable.
        final ProgressDialog d = dialog;
        if (d == null) {
            return;
        }
        dialog = null;
        owner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isShowing keeps the runnable from dismissing a dialog that has already closed.
                if (d.isShowing()) {
                    d.dismiss();
                }
            }
        });
    }
}
