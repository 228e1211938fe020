/*
 * Holds the SDK's process-wide settings in one lazily created instance. App ID, key and
 * orientation are copied in by setInitParams, feature switches come from a UGConfig passed to
 * setConfig, and local key/value params are read once from the asset file "ug_dev.properties".
 * Until a config is set, the login, pay and social queries return false or null. Until
 * loadLocalParams runs, the local param getters log an error and return null.
 */
package com.ug.sdk.app;

import android.content.Context;
import android.content.res.Configuration;

import com.ug.sdk.common.constants.Constants;
import com.ug.sdk.common.log.Log;
import com.ug.sdk.common.utils.ApkHelper;
import com.ug.sdk.common.utils.Arrays;
import com.ug.sdk.config.UGConfig;
import com.ug.sdk.data.UGInitParams;
import com.ug.sdk.data.UGParams;

import java.util.Map;

public class GlobalConfig {
	private UGConfig config;
	private String appID;
	private String appKey;
	private int orientation;
	private UGParams localParams;
	private Map<String, String> localParamsMap;
	private static GlobalConfig instance;

	private GlobalConfig() {
	}

	/**
	 * Creates the instance on the first call, then hands back that same object on every later
	 * call.
	 */
	public static GlobalConfig getInstance() {
		if (instance == null) {
			instance = new GlobalConfig();
		}
		return instance;
	}

	public String getAppID() {
		return appID;
	}

	public String getAppKey() {
		return appKey;
	}
	
	/**
	 * Delegates the key lookup to UGParams. It returns null without a lookup while local params
	 * have not been loaded.
	 */
	public String getLocalConfig(String key) {
		if(localParams == null) {
			Log.e(Constants.TAG, "getLocalConfig failed. localParams is null, maybe not set UGApplication");
			return null;
		}
		return localParams.getString(key);
	}
	
	public int getOrientation() {
		return orientation;
	}
	
	public String[] getSocailLoginTypes() {
		if (config == null) {
			return null;
		} else {
			return config.getSocialLoginTypes();
		}
	}
	
	public UGConfig.Version getVersion() {
		if (config == null) {
			return null;
		} else {
			return config.getVersion();
		}
	}
	
	public UGParams getLocalConfigs() {
		if(localParams == null) {
			Log.e(Constants.TAG, "getLocalConfigs failed. localParams is null, maybe not set UGApplication");
			return null;
		}
		
		return localParams;
	}
	
	/**
	 * Returns the map read from the properties file, which is the same map localParams was built
	 * from.
	 */
	public Map<String, String> getLocalConfigsMap() {
		if(localParamsMap == null) {
			Log.e(Constants.TAG, "getLocalConfigs failed. localParams is null, maybe not set UGApplication");
			return null;
		}
		
		return localParamsMap;
	}
	
	public boolean isEmailLoginOpen() {
		if(config == null) {
			return false;
		} else {
			return config.getEmailLoginState() == 1;
		}
	}
	
	/**
	 * Checks isSocailLoginOpen first, which makes sure config and its types array are non-null
	 * before Arrays.contain runs. "4" is the Facebook value in Constants.LoginType.
	 */
	public boolean isFacebookLoginOpen() {
		if(!isSocailLoginOpen()) {
			return false;
		} else {
			return Arrays.contain(config.getSocialLoginTypes(), "4");
		}
	}
	
	/**
	 * Same guard as the method above. "3" is the Google value in Constants.LoginType.
	 */
	public boolean isGoogleLoginOpen() {
		if(!isSocailLoginOpen()) {
			return false;
		} else {
			return Arrays.contain(config.getSocialLoginTypes(), "3");
		}
	}

	/**
	 * Login is open only when all of these hold: a config exists, email or social state is 1, and
	 * the overall login state is 1. For example, email 0, social 1 and login 1 gives true, while
	 * email 0 and social 0 gives false whatever the login state.
	 */
	public boolean isLoginOpen() {
		if (config == null) {
			Log.d(Constants.TAG, "config is null");
			return false;
		}
		
		if(config.getEmailLoginState() != 1 && config.getSocialLoginState() != 1) {
			Log.w(Constants.TAG, "email login and social login both closed. " +
					"login will be closed");
			return false;
		}
		
		return config.getLoginState() == 1;
	}
	
	public boolean isOrientationLandscape() {
		return orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	public boolean isPayOpen() {
		if (config == null) {
			Log.d(Constants.TAG, "config is null");
			return false;
		}
		return config.getPayState() == 1;
	}
	
	/**
	 * Social login counts as open only when its state is 1 and the types array is non-empty. The
	 * per-type checks rely on this before they dereference config.
	 */
	public boolean isSocailLoginOpen() {
		if(config == null) {
			return false;
		} else {
			return config.getSocialLoginState() == 1 && 
					config.getSocialLoginTypes() != null && config.getSocialLoginTypes().length > 0;
		}
	}
	
	/**
	 * "1" is the Visitor value in Constants.LoginType.
	 */
	public boolean isVisitorLoginOpen() {
		if(!isSocailLoginOpen()) {
			return false;
		} else {
			return Arrays.contain(config.getSocialLoginTypes(), "1");
		}
	}

	/**
	 * Reads the file only on the first call. Later calls keep the loaded values, whatever context
	 * they pass.
	 */
	public void loadLocalParams(Context context) {
		if(localParams == null) {
			localParamsMap = ApkHelper.getAssetPropConfig(context, "ug_dev.properties");
			localParams = new UGParams(localParamsMap);
		} 
	}
	
	public void setConfig() {
		
	}

	public void setConfig(UGConfig config) {
		this.config = config;
	}

	/**
	 * params must be non-null. Each call overwrites the three earlier values.
	 */
	public void setInitParams(UGInitParams params) {
		appID = params.getAppID();
		appKey = params.getAppKey();
		orientation = params.getOrientation();
	}
}
