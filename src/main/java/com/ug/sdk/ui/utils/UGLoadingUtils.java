/*
 * Holds at most one progress dialog in a static field. showLoading replaces any existing dialog
 * with a new one bound to the given context, and hideLoading dismisses it and clears the field.
 * Exceptions are printed and swallowed, so showing or hiding the loader never throws to the
 * caller.
 */
package com.ug.sdk.ui.utils;

import android.content.Context;

import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.ui.widgets.SimpleProgressDialog;

public class UGLoadingUtils {
    private static SimpleProgressDialog progressDialog;

    /**
     * Does nothing when no dialog exists. Otherwise the dialog is hidden and let go, so it keeps no
     * finished activity.
     */
    public static void hideLoading() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * By default the masked style is used.
     */
    public static void showLoading(Context context) {
        showLoading(context, true);
    }

    public static void showLoading(Context context, boolean maskBackground) {
        try {
            // Any earlier dialog is dismissed first, so dialogs never stack.
            if (progressDialog != null) {
                hideLoading();
                progressDialog = null;
            }

            if (maskBackground) {
                // The masked style is found by resource name. The other branch uses the dialog's
                // default theme.
                progressDialog = new SimpleProgressDialog(context, ResourceUtils.getResourceID(context, "R.style.ug_dialog_with_mask"));
            } else {
                progressDialog = new SimpleProgressDialog(context);
            }

            // If show throws, the field still holds the dialog, and the next hideLoading clears
            // it.
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
