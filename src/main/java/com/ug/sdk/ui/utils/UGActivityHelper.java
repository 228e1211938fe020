/*
 * Small UI helpers for SDK screens: starting an activity for a result and checking required text
 * fields.
 */
package com.ug.sdk.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.ug.sdk.common.utils.ResourceUtils;

public class UGActivityHelper {

    public static void startForActivity(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Shows the tip and returns true when the field is empty.
     */
    public static boolean checkEmpty(Context context, EditText editText, String tip) {
        // Whitespace-only input counts as empty, e.g. "  " shows the tip. tip may be an
        // "R.string." name or literal text, since showTip resolves either.
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            ResourceUtils.showTip(context, tip);
            return true;
        }
        return false;
    }
}
