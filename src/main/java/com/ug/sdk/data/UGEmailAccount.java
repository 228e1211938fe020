/*
 * Immutable email and password pair, as EmailAccountStore saves and returns it.
 */
package com.ug.sdk.data;

public class UGEmailAccount {

    private final String email;
    private final String password;

    public UGEmailAccount(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
