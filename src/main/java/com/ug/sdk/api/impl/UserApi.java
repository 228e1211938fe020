/*
 * Account calls against the SDK server: device init, email login and registration, third-party and
 * token login, guest upgrade, email codes and password reset. Each call builds an ApiRequest,
 * sends it, and forwards failures unchanged to the caller's listener. Every login-style reply
 * passes through parseLoginResult, which turns the data object into a UGUser tagged with an
 * account type chosen by the caller. Calls that only report success or failure hand the listener
 * null.
 */
package com.ug.sdk.api.impl;

import android.text.TextUtils;

import com.ug.sdk.api.ApiRequest;
import com.ug.sdk.api.IApiListener;
import com.ug.sdk.api.IResponseCallback;
import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.config.UGConfig;
import com.ug.sdk.data.UGDevice;
import com.ug.sdk.data.UGUser;
import com.ug.sdk.service.SDKManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApi {

    /**
     * Sends device details; a reply whose data parses becomes a UGConfig, and anything else fails
     * with R_CODE_RESPONSE_ERROR.
     */
    public static void init(UGDevice device, final IApiListener<UGConfig> listener) {
        new ApiRequest.Builder("/user/init").addParam("deviceID", device.getDeviceID())
                .addParam("mac", device.getMac())
                .addParam("deviceType", device.getDeviceType())
                .addParam("deviceOS", "" + device.getDeviceOS())
                .addParam("deviceDpi", device.getDeviceDpi())
                .addParam("channelID", "" + device.getChannelID()).build().execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data == null) {
                        listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "user/init failed. response parse failed");
                    } else {
                        // Copies the top-level url into data as success_url before UGConfig reads
                        // it; a reply without url throws here and fails the whole init, even when
                        // data is valid.
                        data.put("success_url",jsonObject.getString("url"));
                        UGConfig config = new UGConfig();
                        config.fromJson(data);
                        listener.onSuccess(config);
                    }

                } catch (JSONException e) {
                    Log.e("UGSDK", "user/init failed. response parse failed with exception.", e);
                    listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "user/init failed. response parse failed");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // Network, business and parse failures from ApiRequest arrive here unchanged.
                listener.onFailed(code, msg);
            }
        });
    }

    /**
     * 普通账号登录
     *
     * @param userName
     *        email账号
     * @param pwd
     *        密码
     * @param deviceID
     *        设备id
     * @param listener
     *        登录回调
     */
    public static void login(String userName, String pwd, String deviceID, final IApiListener<UGUser> listener) {
        // The user name is sent under the email key, and the resulting user is tagged as an email
        // account.
        new ApiRequest.Builder("/user/login").addParam("email", userName)
                .addParam("password", pwd)
                .addParam("deviceID", deviceID)
                .addParam("channelID", "0").build().execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                UGUser user = parseLoginResult(Constants.LoginType.Email, jsonObject);
                if(user != null) {
                    listener.onSuccess(user);
                } else {
                    // A missing or incomplete data object is reported as R_CODE_EXCEPTION here,
                    // whereas register reports the same case as R_CODE_RESPONSE_ERROR.
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "login response parse failed");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }

    /**
     * 第三方平台账号登录
     *
     * @param accountType
     *        账号类型
     * @param accountID
     *        第三方平台id
     * @param loginName
     *        第三方平台昵称
     * @param deviceID
     *        设备id
     * @param listener
     *        登录回调
     */
    public static void platformLogin(final int accountType, String accountID, String loginName, String deviceID, final IApiListener<UGUser> listener) {
        // A null or empty loginName is replaced by "" and then dropped by addParam, so the key is
        // simply omitted.
        ApiRequest request = new ApiRequest.Builder("/user/platformLogin")
                .addParam("accountType", "" + accountType)
                .addParam("accountID", accountID)
                .addParam("loginName", TextUtils.isEmpty(loginName) ? "" : loginName)
                .addParam("deviceID", deviceID)
                .addParam("channelID", "0").build();
        Log.d("UGSDK", "platformLogin called in UserApi...");
        // Called after the request is built but before it is sent, so it always comes before
        // either server callback below.
        SDKManager.getInstance().onSDKServerCheck();
        request.execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Receives the raw reply before parsing, so it fires even when parseLoginResult
                // then fails and the listener gets R_CODE_EXCEPTION.
                SDKManager.getInstance().onSDKServerCallback(jsonObject);
                UGUser user = parseLoginResult(accountType, jsonObject);
                if(user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "login response parse failed");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // Failures reach the same hook as a small object whose loginCallbackErrCode and
                // loginCallbackErrMsg hold the code and message as strings; for example, code 2
                // becomes "2".
                JSONObject jsonObject = new JSONObject();
                try{
                    jsonObject.put("loginCallbackErrCode",String.valueOf(code));
                    jsonObject.put("loginCallbackErrMsg", String.valueOf(msg));
                }catch (JSONException e){
                    e.printStackTrace();
                }
                SDKManager.getInstance().onSDKServerCallback(jsonObject);
                // The listener is told after the hook, with the original code and message.
                listener.onFailed(code, msg);
            }
        });
    }

    /**
     * 注册
     *
     * @param email
     *        email账号
     * @param pwd
     *        密码
     * @param code
     *        验证码
     * @param deviceID
     *        设备id
     * @param listener
     *        注册回调
     */
    public static void register(String email, String pwd, String code, String deviceID, final IApiListener<UGUser> listener) {
        // Sends the email, password and verification code; a successful reply is parsed like a
        // login, so the caller gets a UGUser tagged as an email account.
        new ApiRequest.Builder("/user/register").addParam("email", email)
                .addParam("password", pwd)
                .addParam("code", code)
                .addParam("deviceID", deviceID)
                .addParam("channelID", "0").build().execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                UGUser user = parseLoginResult(Constants.LoginType.Email, jsonObject);
                if(user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_RESPONSE_ERROR, "login response parse failed");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }

    /**
     * 获取注册邮箱的验证码
     *
     * @param email
     *        email账号
     * @param listener
     *        回调
     */
    public static void sendEmailCodeForRegister(String email, final IApiListener listener) {
        // Shares its endpoint with sendEmailCodeForReset and differs only in sending validType "2"
        // here versus "1" there; the body of the reply is ignored.
        new ApiRequest.Builder("/user/emailCode").addParam("email", email).addParam("validType", "2").build().execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                listener.onSuccess(null);
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }

    /**
     * 获取重置密码邮箱的验证码
     *
     * @param email
     *        暂时只支持email账号
     * @param listener
     *        回调
     */
    public static void sendEmailCodeForReset(String email, final IApiListener listener) {
        // Success passes null; an empty email is dropped by addParam, which leaves validType as
        // the only parameter of its own.
        new ApiRequest.Builder("/user/emailCode").addParam("email", email).addParam("validType", "1").build().execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                listener.onSuccess(null);
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }

    /**
     * token自动登录
     *
     * @param accountType
     *        账号类型
     * @param uid
     *        渠道返回用户id
     * @param token
     *        token
     * @param deviceID
     *        渠道业务用户设备id
     * @param listener
     *        回调
     */
    public static void tokenLogin(final int accountType, String uid, String token, String deviceID, final IApiListener<UGUser> listener) {
        // Sends only deviceID, token and uid, with no channelID; accountType is not sent to the
        // server and only tags the parsed UGUser.
        new ApiRequest.Builder("/user/autoLogin").addParam("deviceID", deviceID)
                .addParam("token", token).addParam("uid", uid).build().execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                UGUser user = parseLoginResult(accountType, jsonObject);
                if(user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "auto login response parse failed");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }

    /**
     * 账号升级
     *
     * @param tempUser
     *        游客登陆正式账号
     * @param email
     *        email账号
     * @param pwd
     *        密码
     * @param code
     *        验证码
     * @param listener
     *        回调
     */
    public static void upgrade(UGUser tempUser, String email, String pwd, String code, final IApiListener<UGUser> listener) {
        // Identifies the guest account by its current uid and token and sends the new email
        // credentials; the upgraded user is tagged as an email account whatever the guest's type
        // was.
        new ApiRequest.Builder("/user/upgrade").addParam("email", email)
                .addParam("password", pwd)
                .addParam("code", code)
                .addParam("uid", tempUser.getUid())
                .addParam("token", tempUser.getToken()).build().execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                UGUser user = parseLoginResult(Constants.LoginType.Email, jsonObject);
                if(user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(ApiRequest.R_CODE_EXCEPTION, "upgrade response parse failed");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }

    /**
     * 重置密码
     *
     * @param email
     *        email账号
     * @param pwd
     *        新密码
     * @param code
     *        验证码
     * @param listener
     *        回调
     */
    public static void resetPassword(String email, String pwd, String code, final IApiListener listener) {
        // Success passes null; beyond success, the caller learns nothing from the reply.
        new ApiRequest.Builder("/user/resetPassword").addParam("email", email)
                .addParam("password", pwd)
                .addParam("code", code).build().execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                listener.onSuccess(null);
            }

            @Override
            public void onFailed(int code, String msg) {
                listener.onFailed(code, msg);
            }
        });
    }

    /**
     * Returns null, instead of throwing, when data is absent or a required field is missing, so
     * callers need only a null check.
     */
    private static UGUser parseLoginResult(int accountType, JSONObject jsonObject) {
        try {
            JSONObject data = jsonObject.optJSONObject("data");
            if(data == null) {
                return null;
            } else {
                UGUser user = new UGUser();
                // uid, name and token are required through getString; loginName defaults to "" and
                // newAccount to 0, so {"uid":"u","name":"n","token":"t"} yields a user with
                // loginName "" and newAccount 0.
                user.setUid(data.getString("uid"));
                user.setName(data.getString("name"));
                user.setLoginName(data.optString("loginName", ""));
                user.setToken(data.getString("token"));
                user.setNewAccount(data.optInt("newAccount", 0));
                // The type comes from the caller, not from the reply.
                user.setAccountType(accountType);

                return user;
            }
        } catch (JSONException e) {
            // The error is only logged; the method then falls through to return null.
            Log.e("UGSDK", "login failed. response parse failed with exception.", e);
        }

        return null;
    }
}
