/*
 * Routes login requests to a pluggable component chosen by an integer login type, and passes each
 * component's outcome back to the caller's listener. login stores the listener and type, then
 * hands off to the component. The component later calls onLoginSuccess or onLoginFailed on the
 * singleton, which delivers the result once and clears the pending state. init must run before
 * login, because a type with no registered component is rejected at once.
 */
package com.ug.sdk.service.login;

import android.app.Activity;
import android.content.Context;

import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.login.facebook.FacebookLogin;
import com.ug.sdk.service.login.google.GoogleLogin;
import com.ug.sdk.service.login.visitor.VisitorLogin;
import com.ug.sdk.ui.base.BaseFragmentActivity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UGLoginManager {

    /**
     * Time of the last accepted login request, in milliseconds, read by the 3-second repeat guard.
     */
    private long lastTimeStamp = 0;

    private static UGLoginManager instance;

    /**
     * Keyed by login type; a second registration for the same type replaces the first.
     */
    private Map<Integer, ILoginComponent> loginComponents = new ConcurrentHashMap<>();

    /**
     * True from an accepted login request until onLoginSuccess or onLoginFailed clears it.
     */
    private volatile boolean isLogin;

    private volatile int currLoginType;

    private ILoginResultListener loginResultListener;

    private UGLoginManager(){

    }

    public static UGLoginManager getInstance(){
        if(instance == null){
            instance = new UGLoginManager();
        }

        return instance;
    }

    /**
     * Only registers the three components; each one initializes itself on its first login call.
     */
    public void init(Context context){
        registerLoginComponent(Constants.LoginType.Google, new GoogleLogin());
        registerLoginComponent(Constants.LoginType.Facebook, new FacebookLogin());
        registerLoginComponent(Constants.LoginType.Visitor, new VisitorLogin());
    }

    public void login(BaseFragmentActivity activity, int loginType, final ILoginResultListener loginResultListener){
        if(!loginComponents.containsKey(loginType)){
            Log.e("UGSDK", "login failed. login type not exists:" + loginType);
            if(loginResultListener != null){
                // Reported with code -1 straight to the given listener, without touching the
                // stored listener or isLogin.
                loginResultListener.onLoginFailed(loginType, -1, "curr login type not support." + loginType);
            }
            return;
        }

        // ignore repeated login requests within 3 seconds while one is running
        if(isLogin && System.currentTimeMillis() - lastTimeStamp < 3000){
            Log.w("UGSDK", "already has a login task. just ignore.");
            return;
        }

        // Example: a request at t=0 is accepted; one at t=2000 while still pending is dropped; one
        // at t=3500 is accepted and replaces the stored listener, so the first caller gets no
        // callback.
        lastTimeStamp = System.currentTimeMillis();

        this.isLogin = true;

        this.currLoginType = loginType;
        // Only one listener is held, so a newer accepted request overwrites it.
        this.loginResultListener = loginResultListener;

        ILoginComponent loginComponent = loginComponents.get(loginType);
        loginComponent.login(activity);
    }

    public void logout(Activity activity){
        // Uses the type of the most recently accepted login request, whether or not that request
        // succeeded.
        if(loginComponents.containsKey(currLoginType)){
            ILoginComponent loginComponent = loginComponents.get(currLoginType);
            loginComponent.logout(activity);
        }
    }

    public void onLoginFailed(int loginType, int code, String msg){
        if(loginResultListener != null){
            loginResultListener.onLoginFailed(loginType, code, msg);
        }

        // Clearing here gives each accepted request at most one callback; a later report arriving
        // with no listener only resets isLogin.
        loginResultListener = null;
        isLogin = false;
    }

    public void onLoginSuccess(int loginType, UGUser user){
        if(loginResultListener != null){
            loginResultListener.onLoginSuccess(user);
        }

        loginResultListener = null;
        isLogin = false;
    }

    public synchronized void registerLoginComponent(int loginType, ILoginComponent loginComponent){
        if(loginComponents.containsKey(loginType)){
            loginComponents.remove(loginType);
        }
        loginComponents.put(loginType, loginComponent);
    }

}
