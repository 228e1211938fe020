/*
 * A dialog whose only content is a spinning ProgressBar and which the player cannot close; the
 * code that shows it must call dismiss().
 */
package com.ug.sdk.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * A spinner that stays until it is dismissed.
 */
public class SimpleProgressDialog extends Dialog {

    public SimpleProgressDialog(Context context) {
        super(context);
    }

    public SimpleProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is not cancelable, so the back key does nothing; the ProgressBar is built
        // here from the dialog's own context.
        setCancelable(false);
        setContentView(new ProgressBar(getContext()));
    }
}
