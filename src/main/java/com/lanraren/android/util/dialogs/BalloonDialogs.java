package com.lanraren.android.util.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

public final class BalloonDialogs {

    private BalloonDialogs() {
    }

    /**
     * A modal dialog with the title, the message (none when null) and an OK button that closes
     * it. Shown on the UI thread; nothing is shown for a missing or finishing activity.
     */
    public static void showDialog(final Activity activity, final String message, final String title) {
        if (activity == null || activity.isFinishing()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) return;
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }
}
