/*
 * Data bean of a logged-in account; UserStore writes all six fields to JSON and reads them back.
 */
package com.ug.sdk.data;

/**
 * A logged-in account as the server answers it.
 */
public class UGUser {

    private String uid;
    private String name;
    private String loginName;
    /**
     * AutoLoginDialog sends this token, with uid and accountType, to log in again without a
     * password.
     */
    private String token;
    /**
     * Read by isNewAccount: 1 means new, and any other value, including an unset 0, means not new.
     */
    private int newAccount;
    /**
     * Passed to SDKManager's login callbacks and to the token login.
     */
    private int accountType;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getNewAccount() {
        return newAccount;
    }

    public void setNewAccount(int newAccount) {
        this.newAccount = newAccount;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public boolean isNewAccount() {
        return newAccount == 1;
    }
}
