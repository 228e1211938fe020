/*
 * Holds SDK settings read from one JSON object: state codes for login, email login, social login
 * and payment, the list of social login types, a success URL, and an optional version record.
 * fromJson sets the fields in order and stops at the first missing or unconvertible required key.
 * Fields assigned before that key keep their new values. Setters cover every field except url,
 * which only fromJson fills.
 */
package com.ug.sdk.config;

import org.json.JSONException;
import org.json.JSONObject;

public class UGConfig {

	private Integer emailLoginState;
	private Integer loginState;
	private Integer payState;
	private Integer socialLoginState;
	private String[] socialLoginTypes;
	private String url;
	private Version version;

	/**
	 * getInt and getString throw JSONException on a missing or unconvertible key. The version
	 * block is read only when present; otherwise the version field keeps its previous value, which
	 * starts as null.
	 */
	public void fromJson(JSONObject jsonObject) throws JSONException {

		loginState = jsonObject.getInt("loginState");
		emailLoginState = jsonObject.getInt("emailLoginState");
		socialLoginState = jsonObject.getInt("socialLoginState");
		// The text is split on commas, so "a,b" gives ["a","b"]. An empty string gives one empty
		// element, not an empty array.
		socialLoginTypes = jsonObject.getString("socialLoginTypes").split(",");
		payState = jsonObject.getInt("payState");
		// Read from the key success_url but exposed through getUrl.
		url = jsonObject.getString("success_url");

		if (jsonObject.has("version")) {
			JSONObject object = jsonObject.getJSONObject("version");
			version = new Version();
			version.setVersionCode(object.getInt("versionCode"));
			version.setVersionName(object.getString("versionName"));
			version.setUrl(object.getString("url"));
			version.setForceUpdate(object.getInt("forceUpdate"));
		}
	}

	public Integer getEmailLoginState() {
		return emailLoginState;
	}

	public Integer getLoginState() {
		return loginState;
	}

	public Integer getPayState() {
		return payState;
	}

	public Integer getSocialLoginState() {
		return socialLoginState;
	}

	public String[] getSocialLoginTypes() {
		return socialLoginTypes;
	}

	public String getUrl() {
		return url;
	}

	public Version getVersion() {
		return version;
	}

	public void setEmailLoginState(Integer emailLoginState) {
		this.emailLoginState = emailLoginState;
	}

	public void setLoginState(Integer loginState) {
		this.loginState = loginState;
	}

	public void setPayState(Integer payState) {
		this.payState = payState;
	}

	public void setSocialLoginState(Integer socialLoginState) {
		this.socialLoginState = socialLoginState;
	}

	public void setSocialLoginTypes(String[] socialLoginTypes) {
		this.socialLoginTypes = socialLoginTypes;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	/**
	 * Filled from the nested version object, where all four keys are required once that object
	 * exists.
	 */
	public static final class Version {

		private Integer versionCode;
		private String versionName;
		private String url;
		private Integer forceUpdate;

		public Integer getForceUpdate() {
			return forceUpdate;
		}

		public String getUrl() {
			return url;
		}

		public Integer getVersionCode() {
			return versionCode;
		}

		public String getVersionName() {
			return versionName;
		}

		/**
		 * Only a stored value of exactly 1 counts as forced. If forceUpdate was never set,
		 * unboxing it here throws NullPointerException.
		 */
		public boolean isForceUpdate() {
			return forceUpdate == 1;
		}

		public void setForceUpdate(Integer forceUpdate) {
			this.forceUpdate = forceUpdate;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setVersionCode(Integer versionCode) {
			this.versionCode = versionCode;
		}

		public void setVersionName(String versionName) {
			this.versionName = versionName;
		}
	}

}
