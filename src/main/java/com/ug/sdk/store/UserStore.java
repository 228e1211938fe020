/*
 * Keeps one user as a JSON string under a single key in the ug_user preferences, through
 * ApplicationHolder's application. Save, get and delete all act on that one slot, so saving a user
 * replaces the last one.
 */
package com.ug.sdk.store;

import android.content.SharedPreferences;

import com.ug.sdk.app.ApplicationHolder;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGUser;

import org.json.JSONObject;

/**
 * The last logged-in user, kept in the application's SharedPreferences so a restart offers
 * auto-login.
 */
public class UserStore {
    /**
     * The only key this store writes; deleteLoginedUser removes just it.
     */
    private static final String KEY = "logined_user";
    private static UserStore instance;

    public static UserStore getInstance() {
        if (instance == null) {
            instance = new UserStore();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return ApplicationHolder.getCurrApplication().getSharedPreferences("ug_user", 0);
    }

    /**
     * null when no user is kept.
     */
    public UGUser getLoginedUser() {
        String json = prefs().getString(KEY, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            UGUser user = new UGUser();
            // uid, token and accountType are required: if any is missing, getString or getInt
            // throws and the user reads as null. The other fields default to "" or 0.
            user.setUid(obj.getString("uid"));
            user.setName(obj.optString("name"));
            user.setLoginName(obj.optString("loginName"));
            user.setToken(obj.getString("token"));
            user.setNewAccount(obj.optInt("newAccount"));
            user.setAccountType(obj.getInt("accountType"));
            return user;
        } catch (Exception e) {
            Log.e("UGSDK", "read logined user failed", e);
            return null;
        }
    }

    public void saveLoginedUser(UGUser user) {
        try {
            JSONObject obj = new JSONObject();
            // JSONObject.put with a null value drops the key, so a null name comes back as "". A
            // null uid or token saves JSON that getLoginedUser then returns as null.
            obj.put("uid", user.getUid());
            obj.put("name", user.getName());
            obj.put("loginName", user.getLoginName());
            obj.put("token", user.getToken());
            obj.put("newAccount", user.getNewAccount());
            obj.put("accountType", user.getAccountType());
            // apply writes to disk later; reads in this process see the new user at once.
            prefs().edit().putString(KEY, obj.toString()).apply();
        } catch (Exception e) {
            // A failed save is only logged, and the previously stored user stays in place.
            Log.e("UGSDK", "save logined user failed", e);
        }
    }

    public void deleteLoginedUser() {
        prefs().edit().remove(KEY).apply();
    }
}
