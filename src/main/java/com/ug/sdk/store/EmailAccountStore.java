/*
 * Lazily created singleton over the ug_email_account preferences, reached through
 * ApplicationHolder, so ApplicationHolder must hold the application before any call.
 */
package com.ug.sdk.store;

import android.content.SharedPreferences;

import com.ug.sdk.app.ApplicationHolder;
import com.ug.sdk.data.UGEmailAccount;

/**
 * The last email account that logged in, kept in the application's SharedPreferences so the
 * email screen is filled in on the next start.
 */
public class EmailAccountStore {
    private static EmailAccountStore instance;

    public static EmailAccountStore getInstance() {
        if (instance == null) {
            instance = new EmailAccountStore();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return ApplicationHolder.getCurrApplication().getSharedPreferences("ug_email_account", 0);
    }

    public void saveEmailAccount(UGEmailAccount account) {
        // apply writes to disk later; a following getEmailAccount in this process sees the new
        // values at once.
        prefs().edit().putString("email", account.getEmail()).putString("password", account.getPassword()).apply();
    }

    /**
     * null when none is kept.
     */
    public UGEmailAccount getEmailAccount() {
        String email = prefs().getString("email", null);
        // Only the email decides whether an account is kept; a missing password reads as "".
        return email == null ? null : new UGEmailAccount(email, prefs().getString("password", ""));
    }
}
