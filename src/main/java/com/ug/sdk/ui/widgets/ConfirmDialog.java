/*
 * Shows a modal OK/Cancel alert with the given message and reports which button the player
 * pressed. The constructor fixes the activity and the message, and show() builds and displays a
 * new dialog on every call. Both button handlers read the listener field only at click time, so a
 * listener set after show() still hears the answer.
 */
package com.ug.sdk.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks the player to confirm; the answer goes to the listener.
 */
public class ConfirmDialog {

    private final Activity activity;
    private final String message;
    /**
     * Optional and replaceable; while it is null, a button press just closes the dialog and
     * nothing is reported.
     */
    private IConfirmListener listener;

    public ConfirmDialog(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    public void setListener(IConfirmListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Because setCancelable(false) is used, the back key and outside touches do not close the
        // dialog, so it ends through one of the two buttons.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }

    public interface IConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
