/*
 * Prompts the player to update to the given version. Texts are looked up by resource name through
 * ResourceUtils, and the version name is formatted into the message. An optional update gets a
 * cancelable dialog with a later button. A forced one gets neither, and its update button opens
 * the url without closing the dialog.
 */
package com.ug.sdk.ui.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.config.UGConfig;

/**
 * Announces a newer version; its update button opens the version's url. A forced update can't be
 * dismissed.
 */
public class UpdateDialog {

    /**
     * Keeps no state: each call builds and shows a new dialog. The version's forced flag decides
     * the cancelable setting, whether the later button exists, and what a press on the update
     * button does.
     */
    public static void show(final Activity activity, final UGConfig.Version version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(ResourceUtils.getString(activity, "R.string.ug_update_title"))
                .setMessage(activity.getString(ResourceUtils.getResourceID(activity, "R.string.ug_update_msg"), version.getVersionName()))
                .setCancelable(!version.isForceUpdate())
                .setPositiveButton(ResourceUtils.getString(activity, "R.string.ug_update_btn"), null);
        if (!version.isForceUpdate()) {
            // The null listener still closes the dialog, because AlertDialog dismisses after a
            // press on any button set through the builder.
            builder.setNegativeButton(ResourceUtils.getString(activity, "R.string.ug_update_later"), null);
        }
        final AlertDialog dialog = builder.show();
        // set after show, so a forced dialog stays up when the button is pressed
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getUrl())));
                // An optional update closes once the url is opened; a forced one keeps showing,
                // ready for another press.
                if (!version.isForceUpdate()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
