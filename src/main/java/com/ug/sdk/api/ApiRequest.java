/*
 * Builds and sends signed POST requests to the SDK server and turns the JSON reply into callbacks.
 * A Builder collects non-empty parameters and a relative path. execute then adds appID, a
 * timestamp and a sign made with the app key, expands the path against every base URL in the local
 * config map, and posts through HttpClient. A reply code of S_CODE_SUCCESS reaches onSuccess;
 * anything else maps to an R_CODE value.
 */
package com.ug.sdk.api;

import android.text.TextUtils;

import com.ug.sdk.app.GlobalConfig;
import com.ug.sdk.common.http.HttpClient;
import com.ug.sdk.common.http.IHttpClientListener;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.SignUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApiRequest {
    public static String fullUrl;
    private String url;
    private Map<String, String> params;

    private ApiRequest() {
    }

    /**
     * 执行http请求
     *
     * @param callback 请求回调
     */
    public void execute(final IResponseCallback callback) {
        if (params == null) {
            params = new HashMap<>();
        }

        // Values already in the map are kept, and the map is filled in place, so executing the
        // same request twice reuses the first timestamp and sign.
        if (!params.containsKey("appID")) {
            params.put("appID", GlobalConfig.getInstance().getAppID());
        }

        if (!params.containsKey("timestamp")) {
            // Seconds, not milliseconds: 12345678 ms becomes "12345".
            params.put("timestamp", "" + (System.currentTimeMillis() / 1000L));
        }

        // Added last so the signature covers appID and timestamp; computing it earlier would sign
        // a different set of values than the one that is sent.
        if (!params.containsKey("sign")) {
            params.put("sign", SignUtils.sign(params, GlobalConfig.getInstance().getAppKey()));
        }

        HttpClient.getInstance().post(getUrl(url), params, new IHttpClientListener() {
            @Override
            public void onSuccess(String result) {
                Log.d("UGSDK", "api request result. url:" + url);
                if (callback != null) {
                    // The try also wraps callback.onSuccess, so an exception thrown inside it is
                    // reported to the same callback as R_CODE_RESPONSE_ERROR.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A reply without a code defaults to S_CODE_FAILURE: {"msg":"x"} yields
                        // onFailed(R_CODE_FAIL, "x"), while {"code":0} yields onSuccess.
                        int code = jsonObject.optInt("code", S_CODE_FAILURE);
                        String msg = jsonObject.optString("msg", "");

                        if (code == S_CODE_SUCCESS) {
                            callback.onSuccess(jsonObject);
                        } else {
                            callback.onFailed(R_CODE_FAIL, msg);
                        }
                    } catch (Exception e) {
                        Log.e("UGSDK", "api request failed", e);
                        callback.onFailed(R_CODE_RESPONSE_ERROR, "api response parse failed");
                    }

                }
            }

            @Override
            public void onFail() {
                if (callback != null) {
                    callback.onFailed(R_CODE_NETWORK_ERROR, "api request failed. network error");
                }

            }
        });
    }

    //去除baseUrl末尾的'/'
    protected List<String> getBaseUrl() {
        // Builds one list entry per map value, in the map's iteration order, with trailing slashes
        // stripped; "base//" becomes "base".
        Map<String,String> map = GlobalConfig.getInstance().getLocalConfigsMap();
        List<String> urlList = new ArrayList<String>(map.values());
        for(int i = 0 ; i < urlList.size(); i++){
            String url = urlList.get(i);
            while (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
                urlList.set(i,url);
            }
        }
        return urlList;
    }
    //将url放在baseUrl的后面
    protected List<String> getUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return getBaseUrl();
        }

        // Adds a leading slash when it is missing, so "user/init" with base "base/" gives
        // "base/user/init", one full URL per base.
        if (!url.startsWith("/")) {
            url = "/" + url;
        }
        Map<String,String> map = GlobalConfig.getInstance().getLocalConfigsMap();
        List<String> urlList = new ArrayList<String>(map.values());
        for(int i = 0 ; i < urlList.size(); i++){
            String baseUrl = urlList.get(i);
            while (baseUrl.endsWith("/")) {
                baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
            }
            urlList.set(i,baseUrl + url);
        }
        return urlList;
    }


    /**
     * 请求结果-请求成功
     */
    public static final int R_CODE_SUCCESS = 0;
    /**
     * 请求结果-请求失败，业务错误
     */
    public static final int R_CODE_FAIL = 1;
    /**
     * 请求结果-请求失败，网络错误
     */
    public static final int R_CODE_NETWORK_ERROR = 2;
    /**
     * 请求结果-请求失败，响应解析失败
     */
    public static final int R_CODE_RESPONSE_ERROR = 3;
    /**
     * 请求结果-请求失败，未知异常
     */
    public static final int R_CODE_EXCEPTION = 4;

    /**
     * 返回状态 - 成功
     */
    public static final int S_CODE_SUCCESS = 0;

    /**
     * 返回状态 - 失败
     */
    public static final int S_CODE_FAILURE = 1;

    /**
     * 返回状态 - 异常
     */
    public static final int S_CODE_EXCEPTION = -1;


    /**
     * build hands its own map to the request without copying it, so params added through the
     * builder afterwards also reach that request.
     */
    public static class Builder {
        private String url;
        private Map<String, String> params;

        public Builder(String url) {
            this.url = url;
            params = new HashMap<>();
        }

        public Builder addParam(String key, String val) {
            // Null or empty keys and values are logged and skipped, so those parameters are
            // neither sent nor signed.
            if(TextUtils.isEmpty(key) || TextUtils.isEmpty(val)) {
                Log.d("UGSDK", "ApiRequest ignore a null param.key:" + key + ";val:" + val);
            } else {
                params.put(key, val);
            }

            return this;
        }

        public ApiRequest build() {
            ApiRequest request = new ApiRequest();
            request.url = this.url;
            request.params = this.params;
            return request;
        }
    }
}
