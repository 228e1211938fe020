/*
 * Central SDK entry point that holds the game's callback listener and the current logged-in user.
 * It routes init, login, payment and role-data calls to the login, pay, API and store helpers and
 * reports matching events to UGAnalytics. init must run first: it stores the listener and params,
 * and on a successful config request it stores the config in GlobalConfig. Login and upgrade
 * callbacks set currLoginedUser and persist it through UserStore, and logout paths clear both. pay
 * and the upload in submitGameData need that user, so they fail or are skipped until a login or
 * upgrade callback sets it.
 */
package com.ug.sdk.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ug.sdk.UGSDKListener;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.impl.RoleApi;
import com.ug.sdk.api.impl.UserApi;
import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ApkHelper;
import com.ug.sdk.common.utils.DeviceUtils;
import com.ug.sdk.common.utils.ResourceUtils;
import com.ug.sdk.config.UGConfig;
import com.ug.sdk.data.UGDevice;
import com.ug.sdk.data.UGInitParams;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGRoleData;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.plugin.analytics.UGAnalytics;
import com.ug.sdk.service.login.UGLoginManager;
import com.ug.sdk.service.pay.UGPayManager;
import com.ug.sdk.store.UserStore;
import com.ug.sdk.ui.activities.LoginActivity;
import com.ug.sdk.ui.widgets.AutoLoginDialog;
import com.ug.sdk.ui.widgets.UpdateDialog;

import org.json.JSONObject;

public class SDKManager {

    private static SDKManager instance;
    /**
     * 当前登录的用户对象
     */
    private UGUser currLoginedUser;
    /**
     * SDK操作回调接口
     */
    private UGSDKListener listener;

    /**
     * 构造函数，私有化
     */
    private SDKManager() {
    }

    /**
     * 以单例模式获取 SDKManager
     *
     * @return SDKManager 实例
     */
    public static SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }

        return instance;
    }

    /**
     * 检查是否存在版本更新， 如果存在，更新提示框
     *
     * @param act Activity 上下文信息
     */
    public void checkUpdate(final Activity act) {
        // Without version info from the config, the update check is skipped.
        if (GlobalConfig.getInstance().getVersion() == null) {
            return;
        }

        long currVersionCode = GlobalConfig.getInstance().getVersion().getVersionCode();
        // Compares the installed versionCode with the one in GlobalConfig. For example, installed
        // 12 against config 13 shows the dialog, while 13 or higher shows nothing.
        if (ApkHelper.getVersionCode(act, act.getPackageName()) < currVersionCode) {
            UpdateDialog.show(act, GlobalConfig.getInstance().getVersion());
        }
    }

    /**
     * 获取当前已登录的用户信息
     *
     * @return 当前已登录的用户信息
     */
    public UGUser getLoginedUser() {
        return currLoginedUser;
    }

    /**
     * 初始化Sdk
     *
     * @param act      Activity 上下文信息
     * @param params   用户的初始化参数
     * @param listener SDK 操作回调接口
     */
    public void init(final Activity act, UGInitParams params, UGSDKListener listener) {
        this.listener = listener;

        // Invalid arguments throw at once instead of reaching onInitFailed. An empty appID or
        // appKey counts as invalid, as does a null listener or params.
        if (this.listener == null || params == null || TextUtils.isEmpty(params.getAppID())
                || TextUtils.isEmpty(params.getAppKey())) {
            throw new RuntimeException("init params not valid.");
        }

        // 通知统计插件初始化开始
        UGAnalytics.getInstance().onInitBegin();

        GlobalConfig.getInstance().setInitParams(params);

        // 初始化支付组件
        UGPayManager.getInstance().init(act);

        // 在线获取配置信息并进行初始化
        try {
            UGDevice device = new UGDevice();
            device.setChannelID(0);
            device.setDeviceOS(1);
            device.setDeviceDpi(DeviceUtils.getScreenDpi(act));
            device.setDeviceID(DeviceUtils.getDeviceID(act));
            device.setDeviceType(DeviceUtils.getModel(act));
            device.setMac(DeviceUtils.getMacAddress(act));

            UserApi.init(device, new IApiListener<UGConfig>() {
                @Override
                public void onSuccess(UGConfig ugConfig) {
                    // The config is stored before the listener is told, so code running in
                    // onInitSuccess can already read it from GlobalConfig.
                    GlobalConfig.getInstance().setConfig(ugConfig);
                    String url = ugConfig.getUrl();
                    Log.d("UGSDK", "ug sdk init success.");
                    listener.onInitSuccess(url);

                    UGAnalytics.getInstance().onInitSuc();

                    // checkUpdate may show a dialog, so it is posted to the activity's UI thread.
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SDKManager.this.checkUpdate(act);
                        }
                    });
                }

                @Override
                public void onFailed(int code, String msg) {
                    Log.e("UGSDK", "ug sdk init failed. code:" + code + ";msg:" + msg);
                    // The server code is only logged; the listener always receives code 1.
                    listener.onInitFailed(1, msg);
                }
            });
        } catch (Exception ex) {
            // An exception while collecting device data or starting the request is reported
            // through onInitFailed with code 1 instead of being thrown.
            listener.onInitFailed(1, "sdk init failed with exception:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * 用户登录接口。 登录成功后触发SDK 的回调函数{@link UGSDKListener#onLoginSuccess(UGUser)}
     *
     * @param act Activity 上下文信息
     */
    public void login(Activity act) {
        // When login is closed, the game gets a tip and onLoginFailed(-1), and no analytics event
        // is sent.
        if (!GlobalConfig.getInstance().isLoginOpen()) {
            ResourceUtils.showTip(act, "R.string.ug_login_closed");
            this.listener.onLoginFailed(-1, "sdk login is closed");
            return;
        }

        UGAnalytics.getInstance().onLoginBegin();
        // 读取之前是否存在登录的用户名
        UGUser localUser = UserStore.getInstance().getLoginedUser();
        // With a saved user, the auto-login dialog is shown first and LoginActivity opens only if
        // the player switches account; with no saved user, LoginActivity opens directly.
        if (localUser != null) {
            final AutoLoginDialog dialog = new AutoLoginDialog(act, localUser);
            dialog.setChangeAccountListener(new AutoLoginDialog.ChangeAccountListener() {
                @Override
                public void onChangeAccount() {
                    act.startActivity(new Intent(act, LoginActivity.class));
                }
            });

            dialog.show();
        } else {
            act.startActivity(new Intent(act, LoginActivity.class));
        }
    }

    /**
     * 用户注销接口，同时触发 {@link UGSDKListener#onLogout()}
     *
     * @param act Activity 上下文信息
     */
    public void logout(Activity act) {
        Log.d("UGSDK", "sdk logout called");
        // Does nothing when no user is logged in, so onLogout is not fired for an already empty
        // session.
        if (currLoginedUser == null) {
            return;
        }

        // The login manager is told before local state is cleared and the listener is notified.
        UGLoginManager.getInstance().logout(act);

        currLoginedUser = null;
        UserStore.getInstance().deleteLoginedUser();

        if (listener != null) {
            listener.onLogout();
        }
    }

    /**
     * querySkuDetails回调接口
     *
     * @param skuDetailsList
     */
    public void onAllQuerySkuDetails(String skuDetailsList) {
        Log.d("UGSDK", "skuDetailsList Callback.");
        if (listener != null) {
            listener.onAllQuerySkuDetails(skuDetailsList);
        }
    }

    /**
     * 自动登录
     */
    public void onAutoLoginCallback() {
        Log.d("UGSDK", "sdk auto login callback.");
        if (listener != null) {
            listener.onAutoLogin();
        }
    }

    /**
     * 点击不同登录方式的回调函数
     *
     * @param loginType 登录类型标识
     */
    public void onClickLoginType(String loginType) {
        Log.d("UGSDK", "sdk click login type. loginType:" + loginType);
        if (listener != null) {
            listener.onLoginClickType(loginType);
        }
    }

    /**
     * 销毁支付组件
     *
     * @param context 上下文信息
     */
    public void onDestroy(Context context) {
        UGPayManager.getInstance().destory(context);
    }

    /**
     * 登录失败处理
     *
     * @param loginType 登录类型
     * @param code      错误码
     * @param message   错误消息
     */
    public void onLoginFailed(int loginType, int code, String message) {
        Log.e("UGSDK", "sdk login failed. login type:" + loginType + ";error msg:" + message);

        // Removing the saved user means the next login() skips the auto-login dialog.
        UserStore.getInstance().deleteLoginedUser();

        if (listener != null) {
            // The listener always receives code 1 here, whatever code was passed in.
            listener.onLoginFailed(1, message);
        }
    }

    /**
     * 登录成功回调接口
     *
     * @param loginType 登录类型标识
     * @param user      用户信息
     */
    public void onLoginSuccess(int loginType, UGUser user) {
        Log.d("UGSDK", "sdk login success. login type:" + loginType + ";login result:" + user.getUid());

        currLoginedUser = user;
        // The order is: persist the user, tell the game, then send analytics, with onRegister
        // before onLogin only for new accounts.
        UserStore.getInstance().saveLoginedUser(currLoginedUser);
        if (listener != null) {
            listener.onLoginSuccess(currLoginedUser);
        }

        if (user.isNewAccount()) {
            UGAnalytics.getInstance().onRegister(user.getAccountType());
        }
        UGAnalytics.getInstance().onLogin();
    }

    /**
     * 注销成功后的回调函数
     */
    public void onLogout() {
        Log.d("UGSDK", "sdk on logout called");
        // Unlike logout(Activity), this does not call the login manager and fires onLogout even
        // when no user was set.
        currLoginedUser = null;
        UserStore.getInstance().deleteLoginedUser();

        if (listener != null) {
            listener.onLogout();
        }
    }

    /**
     * 支付失败回调接口
     *
     * @param code    支付错误码
     * @param message 支付错误消息
     */
    public void onPayFailed(int code, String message) {
        Log.d("UGSDK", "sdk pay failed. code:" + code + ";msg:" + message);

        if (listener != null) {
            listener.onPayFailed(code, message);
        }
    }

    /**
     * 支付成功回调接口
     *
     * @param order 订单信息
     */
    public void onPaySuccess(UGOrder order) {
        Log.d("UGSDK", "sdk pay success");

        if (listener != null) {
            listener.onPaySuccess(order);
        }

        // Analytics gets the purchase only after the game's listener has been told.
        UGAnalytics.getInstance().onPurchase(order);
    }

    /**
     * 检查支付失败的订单
     *
     * @param act Activity 上下文信息
     */
    public void onResume(Activity act) {
        // 检查是否存在未消费的商品
        Log.d("UGSDK", "begin to query purchases from resume");
        // Runs on every resume, so orders left unfinished are retried each time the activity comes
        // back.
        UGPayManager.getInstance().checkFailedOrders(act);
    }

    /**
     * 服务端回调接口
     *
     * @param obj 服务端返回参数
     */
    public void onSDKServerCallback(JSONObject obj) {
        Log.d("UGSDK", "sdk server Callback.");
        if (listener != null) {
            listener.onSDKServerCallback(obj);
        }
    }

    /**
     * 服务端检测
     */
    public void onSDKServerCheck() {
        Log.d("UGSDK", "sdk server check.");
        if (listener != null) {
            listener.onSDKServerCheck();
        }
    }

    /**
     * 服务端订单创建回调
     */
    public void onSdkCreateOrder() {
        Log.d("UGSDK", "onSdkCreateOrder Callback.");
        if (listener != null) {
            listener.onSdkCreateOrder();
        }
    }

    /**
     * 服务端订单创建失败回调
     *
     * @param obj 服务端返回参数
     */
    public void onSdkCreateOrderFailed(JSONObject obj) {
        Log.d("UGSDK", "onSdkCreateOrderFailed.");
        if (listener != null) {
            listener.onSdkCreateOrderFailed(obj);
        }
    }

    /**
     * 服务端订单创建成功回调
     *
     * @param obj 服务端返回参数
     */
    public void onSdkCreateOrderSucceed(JSONObject obj) {
        Log.d("UGSDK", "onSdkCreateOrderSucceed.");
        if (listener != null) {
            listener.onSdkCreateOrderSucceed(obj);
        }
    }

    /**
     * 游客账号升级成功回调接口
     *
     * @param loginType 登录类型标识
     * @param user      用户信息
     */
    public void onUpgradeSuccess(int loginType, UGUser user) {
        Log.d("UGSDK", "sdk visitor upgrade success. login type:" + loginType + ";login result:" + user.getUid());

        // Replaces the current user and persists it like a login, but sends no analytics event.
        currLoginedUser = user;
        UserStore.getInstance().saveLoginedUser(currLoginedUser);
        if (listener != null) {
            listener.onUpgradeSuccess(currLoginedUser);
        }
    }

    /**
     * 商品支付接口。 支付结果通过 {@link UGSDKListener#onPaySuccess(UGOrder)} 或 {@link UGSDKListener#onPayFailed(int, String)} 回调
     *
     * @param act   Activity 上下文信息
     * @param order 商品订单信息
     */
    public void pay(Activity act, UGOrder order) {
        if (currLoginedUser == null) {
            Log.e("UGSDK", "pay failed. user not login");
            // Goes through onPayFailed, which logs and null-checks the listener. The closed-pay
            // branch below calls the listener directly with code -1.
            this.onPayFailed(1, "sdk pay failed. user not login");
            return;
        }

        if (!GlobalConfig.getInstance().isPayOpen()) {
            ResourceUtils.showTip(act, "R.string.ug_pay_closed");
            this.listener.onPayFailed(-1, "sdk pay is closed");
            return;
        }

        // The current user is passed along so the pay manager can tie the order to it.
        UGPayManager.getInstance().pay(act, order, currLoginedUser);
    }

    /**
     * 提交游戏数据到服务端
     *
     * @param act      Activity 上下文信息
     * @param roleData 游戏号信息
     */
    public void submitGameData(Activity act, UGRoleData roleData) {
        // Analytics and the pay manager's enter-game hook run before the checks below, so they
        // fire even when the upload is skipped. Other types, and a missing one, reach only the upload.
        switch (roleData.getType() == null ? 0 : roleData.getType()) {
            case 1: // 创建新角色
                UGAnalytics.getInstance().onCreateRole(roleData);
                break;
            case 2: // 角色登陆
                UGPayManager.getInstance().onEnterGame(act);
                UGAnalytics.getInstance().onEnterGame(roleData);
                break;
            case 3: // 等级提升
                UGAnalytics.getInstance().onLevelup(roleData);
                break;
        }

        try {
            if (currLoginedUser == null || TextUtils.isEmpty(currLoginedUser.getUid())) {
                Log.e("UGSDK", "submitGameData failed. currLoginedUser is null.");
                return;
            }

            // The type must be positive, and serverID and roleID must be non-empty. A type of 0,
            // null or below 0 skips the upload.
            if (roleData.getType() == null || roleData.getType() <= 0
                    || TextUtils.isEmpty(roleData.getServerID()) || TextUtils.isEmpty(roleData.getRoleID())) {
                Log.e("UGSDK", "submitGameData failed. invalid params.");
                return;
            }

            // The uid is written into the caller's roleData object, so the caller sees the change.
            roleData.setUid(currLoginedUser.getUid());
            // The upload result is only logged; the game's listener is never told.
            RoleApi.upload(roleData, new IApiListener() {
                @Override
                public void onSuccess(Object obj) {
                    Log.d("UGSDK", "submitGameData success");
                }

                @Override
                public void onFailed(int code, String msg) {
                    Log.e("UGSDK", "submitGameData failed. msg:" + msg);
                }
            });
        } catch (Exception ex) {
            // Exceptions are logged only and are not reported to the game.
            Log.e("UGSDK", "submitGameData failed with exception. msg:" + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
