/*
 * Plain holder for device details (channel, DPI, ID, OS code, type and MAC), set and read field by
 * field with no checks.
 */
package com.ug.sdk.data;

/**
 * 设备信息
 */
public class UGDevice {

	private int channelID;
	private String deviceDpi;
	private String deviceID;
	/**
	 * Starts at 1 unless setDeviceOS replaces it; channelID starts at 0 and the string fields at
	 * null.
	 */
	private int deviceOS = 1;

	private String deviceType;
	private String mac;

	public int getChannelID() {
		return channelID;
	}

	public String getDeviceDpi() {
		return deviceDpi;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public int getDeviceOS() {
		return deviceOS;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getMac() {
		return mac;
	}

	public void setChannelID(int channelID) {
		this.channelID = channelID;
	}

	public void setDeviceDpi(String deviceDpi) {
		this.deviceDpi = deviceDpi;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public void setDeviceOS(int deviceOS) {
		this.deviceOS = deviceOS;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

}
