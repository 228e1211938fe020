/*
 * Carries the app ID, app key and screen orientation given at initialization. The constructor sets
 * all three, and each can be replaced later through its setter.
 */
package com.ug.sdk.data;

/**
 * 游戏初始化参数
 */
public class UGInitParams {

	public final static int ORIENTATION_LANDSCAPE = 2;
	public final static int ORIENTATION_PORTRAIT = 1;

	private String appID;
	private String appKey;

	/**
	 * Any int is stored as given; the constants give 1 for portrait and 2 for landscape.
	 */
	private int orientation;

	public UGInitParams(String appID, String appKey, int orientation) {

		this.appID = appID;
		this.appKey = appKey;
		this.orientation = orientation;
	}

	public String getAppID() {
		return appID;
	}

	public String getAppKey() {
		return appKey;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

}
