/*
 * Hosts the Unity player in a full-screen activity, forwards lifecycle, focus, memory,
 * configuration and input events to it, and exposes public methods for an in-app SDK (login,
 * logout, payment, SKU lookup), analytics events and device and package details. onCreate builds
 * the player, stores the activity in the static gameActivity, which most other methods pass on as
 * their context, and then calls doInit. doInit registers one UGSDKListener with UGPlatform. That
 * listener turns SDK results into analytics reports and UnitySendMessage calls to the "Platform"
 * object. The static fields initStutas and sdkUserID are updated from those callbacks.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.android.support.Loader;
import com.orhanobut.logger.Logger;
import com.ug.sdk.UGPlatform;
import com.ug.sdk.UGSDKListener;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.data.UGInitParams;
import com.ug.sdk.data.UGOrder;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.store.UserStore;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents
{
    /**
     * Set in onCreate once the player exists, and replaced by each newly created instance. Until
     * then it is null, and the static getJsonconfig and every helper that receives it get null.
     */
    public static Activity gameActivity = null;
    /**
     * appID and appKey are passed to UGInitParams in doInit, so a subclass must set them before
     * onCreate runs.
     */
    protected String appID = "YOUR_APP_ID";
    protected String appKey = "YOUR_APP_KEY";
    protected UnityPlayer mUnityPlayer;
    /**
     * Window setup, the command-line rewrite and native initialisation all happen before the
     * UnityPlayer is constructed, and doInit runs last, after gameActivity has been assigned.
     */
    @Override protected void onCreate(Bundle bundle)
    {
        // Runs first, before the window feature request and before super.onCreate.
        Loader.Start(this);
        // Shows a long toast at startup whose text is decoded from a Base64 constant with default
        // flags.
        Toast.makeText(this,new String (Base64.decode("TW9kIGJ5IE1vZGRlci5tZQogVGVsZSBAbW9kZGVybWU=", 0)), Toast.LENGTH_LONG).show();
        // Android requires window features to be requested before content is added, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        // The possibly rewritten command line is written back into the "unity" extra so that it is
        // already in the intent when the player is created.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);
        String filesPath = getApplication().getApplicationContext().getFilesDir().getPath();
        // Receives the app's private files directory path before the UnityPlayer is constructed.
        Boostrap.InitNativeLibBeforeUnityPlay(filesPath);
        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        gameActivity = this;
        //SDK初始化
        doInit();
    }
    /**
     * Returns its argument unchanged, including null when the intent has no "unity" extra.
     * Subclasses can override it to edit the command line.
     */
    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        return cmdLine;
    }
    @Override protected void onNewIntent(Intent intent)
    {
        // setIntent makes later getIntent calls return the newest intent rather than the one that
        // first launched the activity.
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
    }
    @Override protected void onDestroy ()
    {
        // The player is torn down before the activity's own destruction.
        mUnityPlayer.destroy();
        super.onDestroy();
    }
    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
    }
    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
    }
    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }
    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the running-critical trim level reaches the player. All other levels stop at the
        // superclass.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }
    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }
    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE key events (repeated keys or character strings) go straight to the
        // player. Other key events take the normal dispatch path, which reaches onKeyDown/onKeyUp
        // below, and those also inject into the player.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
    /**
     * Quitting Unity kills the whole process instead of finishing the activity.
     */
    @Override public void onUnityPlayerQuitted() { android.os.Process.killProcess(android.os.Process.myPid()); }
    /**
     * When Unity unloads, the task moves to the background and the activity stays alive.
     */
    @Override public void onUnityPlayerUnloaded() { moveTaskToBack(true); }
    public static String getJsonconfig(String key)
    {
        // Static, so it uses gameActivity as the context and depends on onCreate having run.
        return ToolsActivity.getJsonconfigKey(gameActivity, key);
    }
    /**
     * args is ignored. The URL opens through a system chooser with a blank title. Any exception
     * from startActivity, such as no app handling the URL, is caught and only printed.
     */
    public void webview(final String args, String url)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try
        {
            gameActivity.startActivity(Intent.createChooser(intent, " "));
        }
        catch (Exception ex)
        {
            System.out.println("下载跳转错误");
        }
    }
    //SDK Activity传值
    protected static int initStutas = 2;
    /**
     * Empty until onLoginSuccess stores the uid. onLogout does not reset it.
     */
    protected static String sdkUserID = "";//当前登录sdk userID
    public void onEvent(String eventname, String value)
    {
        ThinkingAnalyticsTools.eventReport(gameActivity, eventname, value);
    }
    public void adEvent(String eventname, String value)
    {
        adTools.adEvent(gameActivity, eventname, value);
    }
    public void afEvent(String eventname, String value)
    {
        afTools.afEvent(gameActivity, eventname, value);
    }
    public void setUserId(String userid)
    {
        //Setuserid
        ThinkingAnalyticsTools.setUserId(userid);
    }
    public void notice(String title, String message)
    {
    }
    public void setUserInfo(String sex, String name, String age, String roleId)
    {
    }
    public void clearCache()
    {
    	System.out.println("清除存储空间");
        // All clearing is delegated to ClearCache with the static activity as context.
        ClearCache.clearAllCache(gameActivity);
    }
    //SDK初始化
    private void doInit()
    {
        // Reports the start event before init, so analytics logs a start even when init later
        // fails. All outcomes come back through the listener methods below.
        Logger.d("sdk初始化");
        ThinkingAnalyticsTools.eventReportSDK(gameActivity, "sdkInitStart");
        UGPlatform.getInstance().init(this, new UGInitParams(this.appID, this.appKey, UGInitParams.ORIENTATION_LANDSCAPE), new UGSDKListener() {
            // The order argument is not read. Unity receives only {"sdkCode":0}.
            public void onPaySuccess(UGOrder order) {
                System.out.println("========支付成功========");
                ThinkingAnalyticsTools.eventReportSDK(gameActivity, "sdkPaySucceed");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("sdkCode", 0);
                } catch (JSONException jsonException)
                {
                    jsonException.printStackTrace();
                }
                UnityPlayer.UnitySendMessage("Platform", "OnPay", String.valueOf(jsonObject));
            }
            @Override
            public void onPayFailed(final int code, final String msg) {
                System.out.println("========支付失败========");
                Logger.d("code =  " + code + " msg=" + msg);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("errCode",code);
                    jsonObject.put("errMsg", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ThinkingAnalyticsTools.eventParamReportSDK(gameActivity, "sdkPayFailed", jsonObject);
                gameActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Any nonzero code becomes 203. For example, code 5 with msg "x" gives
                        // {"sdkCode":203,"sdkMessage":"x"}, while code 0 gives sdkCode 0, the same
                        // value onPaySuccess sends. The "pay failed" toast is still shown in that
                        // case.
                        int sdkCode = 203;
                        if (code == 0) {
                            sdkCode = 0;
                        }
                        Toast.makeText(gameActivity, "pay failed", Toast.LENGTH_LONG).show();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("sdkCode",sdkCode);
                            jsonObject.put("sdkMessage", msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        UnityPlayer.UnitySendMessage("Platform", "OnPay", String.valueOf(jsonObject));
                    }
                });
            }

            @Override
            public void onAllQuerySkuDetails(String currencyCode) {
                // Forwards only the currency code string. Product details themselves are not
                // passed to Unity here.
                UnityPlayer.UnitySendMessage("Platform", "onSkuCurrency", currencyCode);
            }

            @Override
            public void onInitSuccess(String url) {
                Logger.d("sdk初始化成功");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("success_url",String.valueOf(url));
                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
                ThinkingAnalyticsTools.eventParamReportSDK(gameActivity, "sdkInitSucceed", jsonObject);
                initStutas = 0;
            }

            @Override
            public void onInitFailed(int code,String msg) {
                Logger.d("初始化失败code=" + code + "msg=" + msg);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("initErrCode",String.valueOf(code));
                    jsonObject.put("initErrMsg", String.valueOf(msg));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ThinkingAnalyticsTools.eventParamReportSDK(gameActivity, "sdkInitFailed", jsonObject);
                initStutas = 1;
            }

            @Override
            public void onLoginSuccess(UGUser user) {
                Logger.d("Login userId=" + user.getUid());
                // sdkUserID is overwritten on every successful login.
                sdkUserID = user.getUid();
                Logger.d("登录成功返回结果：\ngetUid=" + user.getUid() + "\ngetName=" + user.getName() + "\ngetLoginName=" + user.getLoginName());
                Logger.d("\ngetToken=" + user.getToken() + "\ngetAccountType=" + user.getAccountType() + "\nisNewAccount = " + user.isNewAccount());
                JSONObject jsonObject = new JSONObject();
                String userType = "unknown";
                // Any account type other than the four listed keeps "unknown".
                switch (user.getAccountType())
                {
                    case Constants.LoginType.Visitor:
                        userType = "guest";
                        break;
                    case Constants.LoginType.Email:
                        userType = "email";
                        break;
                    case Constants.LoginType.Google:
                        userType = "google";
                        break;
                    case Constants.LoginType.Facebook:
                        userType = "facebook";
                        break;
                }
                try
                {
                    jsonObject.put("sdk_open_id",String.valueOf(user.getUid()));
                    // new_user stays a JSON boolean, and avatar_url is always an empty string.
                    jsonObject.put("new_user", user.isNewAccount());
                    jsonObject.put("nickname",String.valueOf(user.getName()));
                    jsonObject.put("avatar_url", "");
                    jsonObject.put("user_type", userType);
                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
                ThinkingAnalyticsTools.eventReportSDK(gameActivity, "sdkLoginSucceed");
                UnityPlayer.UnitySendMessage("Platform", "onSDKLoginBack", String.valueOf(jsonObject));
            }
            @Override
            public void onLoginFailed(int code, String msg) {
                Logger.d("sdk登录失败： \ncode = " + code + "\nmsg = " + msg);
                // Unity receives only "101" for code 1 and "100" for every other code. The raw
                // code and message go only to analytics.
                String unityCode = "100";
                if (code == 1) {
                    unityCode = "101";
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("loginErrCode",String.valueOf(code));
                    jsonObject.put("loginErrMsg",String.valueOf(msg));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ThinkingAnalyticsTools.eventParamReportSDK(gameActivity, "sdkLoginFailed", jsonObject);
                UnityPlayer.UnitySendMessage("Platform", "onSDKLoginFailedCallBack", unityCode);
            }

            @Override
            public void onLogout() {
                Logger.d("登出成功");
                ThinkingAnalyticsTools.eventReportSDK(gameActivity, "sdkLogoutSucceed");
                // Unity always receives "0" on logout.
                UnityPlayer.UnitySendMessage("Platform", "onSDKLogoutBack", "0");
            }

            @Override
            public void onExitSuccess() {
            }

            @Override
            public void onLoginClickType(String loginType) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("loginType",String.valueOf(loginType));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ThinkingAnalyticsTools.eventParamReportSDK(gameActivity, "sdk_menu_select_logintype", jsonObject);
            }

            @Override
            public void onUpgradeSuccess(UGUser user) {
            }

            @Override
            public void onSDKServerCheck() {
                ThinkingAnalyticsTools.eventReportSDK(gameActivity, "sdk_server_check");
            }

            @Override
            public void onSDKServerCallback(JSONObject jsonObject) {
                ThinkingAnalyticsTools.eventParamReportSDK(gameActivity, "sdk_server_callback", jsonObject);
            }

            @Override
            public void onAutoLogin() {
                ThinkingAnalyticsTools.eventReportSDK(gameActivity,"sdk_auto_login");
            }

            @Override
            public void onSdkCreateOrder() {
                ThinkingAnalyticsTools.eventReportSDK(gameActivity, "sdkCreateOrder");
            }

            @Override
            public void onSdkCreateOrderSucceed(JSONObject jsonObject) {
                ThinkingAnalyticsTools.eventParamReportSDK(gameActivity, "sdkCreateOrderSucceed", jsonObject);
            }

            @Override
            public void onSdkCreateOrderFailed(JSONObject jsonObject) {
                ThinkingAnalyticsTools.eventParamReportSDK(gameActivity, "sdkCreateOrderFailed", jsonObject);
            }

        });
    }
    //SDK 登录
    private void login(String args)
    {
        Logger.d("sdk登录");
        // Keeps whatever user UserStore reports as logged in before the SDK login starts, so the
        // pre-login user stays available afterwards.
        userBeforeLogin = UserStore.getInstance().getLoginedUser();
        ThinkingAnalyticsTools.eventReportSDK(gameActivity,"sdkLoginStart");
        UGPlatform.getInstance().login(this);
    }
    //SDK 登出
    public void logout(String args)
    {
        UGPlatform.getInstance().logout(this);
    }
    //SDK 切换账号
    public void switchAccount(String args)
    {
        logout(args);
    }
    private UGUser userBeforeLogin = null;
    /**
     * Expects info as a JSON object containing every key read below, spelled exactly as written,
     * for example "ServerName" and "leVinpLevel". If a key is missing, "amount" is not numeric or
     * any other exception is thrown, {"sdkCode":203,"sdkMessage":""} is sent to OnPay.
     */
    public void paySDK(String args, String info)
    {
        System.out.println("========支付========");
        ThinkingAnalyticsTools.eventReportSDK(gameActivity,"sdkPayStart");
        Logger.d("info = "+info);
        JSONObject jsonObject = new JSONObject();
        try {
            // Replaces the empty object with the parsed info. Any failure before the pay call
            // means the SDK is never invoked and Unity gets the 203 response instead.
            jsonObject = new JSONObject(info);
            UGOrder order = new UGOrder();
            order.setProductID(jsonObject.getString("productId"));
            order.setProductName(jsonObject.getString("goodName"));
            order.setProductDesc(jsonObject.getString("goodDesc"));
            order.setRoleID(jsonObject.getString("roleId"));
            order.setRoleName(jsonObject.getString("roleName"));
            order.setRoleLevel(jsonObject.getString("roleLevel"));
            order.setVip(jsonObject.getString("leVinpLevel"));
            order.setServerID(jsonObject.getString("serverId"));
            order.setServerName(jsonObject.getString("ServerName"));
            // getInt in Android's org.json coerces values. 499 and "499" both give 499, 4.99
            // truncates to 4, and "abc" throws a JSONException.
            order.setPrice(jsonObject.getInt("amount"));
            order.setCurrency(jsonObject.getString("currency"));
            order.setCpOrderID(jsonObject.getString("cpOrderId"));
            order.setExtra(jsonObject.getString("TransparentTransmissionString"));
            UGPlatform.getInstance().pay(this, order);
        } catch (JSONException e) {
            e.printStackTrace();
            // The literal string here matches the object built in the general catch below, so
            // Unity sees the same payload whichever exception occurred.
            UnityPlayer.UnitySendMessage("Platform", "OnPay", "{\"sdkCode\":203,\"sdkMessage\":\"\"}");
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
            try {
                jsonObject.put("sdkCode", 203);
                jsonObject.put("sdkMessage", "");
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            UnityPlayer.UnitySendMessage("Platform", "OnPay", String.valueOf(jsonObject));
        }
    }
    public void skuDetails(String productId)
    {
        System.out.println("获取商品列表 productid："+productId);
        // Wraps the single id in a one-element list. The answer arrives through
        // onAllQuerySkuDetails.
        List<String> productIds = new ArrayList<>();
        productIds.add(productId);
        UGPlatform.getInstance().getAllQuerySkuDetails(productIds);
    }
    public String getAttribution()
    {
        return adTools.getAttribution();
    }
    public void transferGooglePlay()
    {
        ToolsActivity.transferGooglePlay(gameActivity);
    }
    public String getPackageInfo()
    {
        // Builds one JSON string of app, channel and device identifiers. If a JSONException is
        // thrown partway, the keys added so far are still returned.
        Logger.d("getPackageInfo");
        TelephonyManager telephonyManager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);  //获取运营商信息
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AppVersion",getVersionCode(gameActivity));
            jsonObject.put("VersionName",ToolsActivity.getInstance().getAppVersionName(gameActivity));
            jsonObject.put("Publisher",getJsonconfig("Publisher"));
            jsonObject.put("Channel",getJsonconfig("Channel"));
            // In org.json, putting a null value removes the key, so any identifier that is null is
            // left out of the result instead of appearing as null.
            jsonObject.put("device_id",MyApplication.adid);
            jsonObject.put("adid", Adjust.getAdid());
            jsonObject.put("android_id",userInfo.getAndroidId(this));
            jsonObject.put("OS", "android");
            jsonObject.put("packageName",gameActivity.getPackageName());
            jsonObject.put("simOperatorName", telephonyManager.getSimOperatorName());
            jsonObject.put("networkOperatorName", telephonyManager.getNetworkOperatorName());
            jsonObject.put("BRAND", Build.BRAND);
            jsonObject.put("MODEL",Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return String.valueOf(jsonObject);
    }
    /**
     * Uses this activity's package name but the given context's PackageManager. It returns 0 for
     * an empty name, a null PackageInfo or any exception.
     */
    public long getVersionCode(Context context) {
        if (TextUtils.isEmpty(getPackageName())) {
            return 0;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            if (packageInfo != null) {
                // From API 28, getLongVersionCode also carries versionCodeMajor in its upper 32
                // bits. Older devices return the plain int versionCode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    return packageInfo.getLongVersionCode();
                }
                return packageInfo.versionCode;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
    public String getSHA1Signature()
    {
        try {
            // Only the first signature in the array is hashed.
            byte[] byteArray = gameActivity.getPackageManager().getPackageInfo(gameActivity.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.update(byteArray);
            byte[] digest = messageDigest.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // Masking with 255 makes negative bytes positive, so -1 gives "FF". Single-digit
                // results get a leading zero, so 10 gives "A" and then "0A". The result is always
                // 40 uppercase hex characters.
                String hex = Integer.toHexString(digest[i] & 255).toUpperCase(Locale.US);
                if (hex.length() == 1) {
                    sb.append("0");
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
    //重启应用
    private void restartApplication() {
        // The launch intent is started with CLEAR_TOP and the process is then killed, so the
        // relaunched activity comes up in a fresh process.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
