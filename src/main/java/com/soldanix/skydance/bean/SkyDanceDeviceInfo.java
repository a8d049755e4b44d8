/*
 * Mutable record of one controller's identity and settings; SkyDanceController fills ip, mac,
 * deviceType, desAddress and switchState, and SkyDanceNetManager sets ssid.
 */
package com.soldanix.skydance.bean;

public class SkyDanceDeviceInfo {

	public String ip;
	public String mac;
	public String ssid;

	public byte onFadeTime;
	public byte offFadeTime;
	public int channelNumber;
	public boolean switchState = false;
	public int pixelLength;
	public byte isGammaCorrectionOpen;
	public byte highPwmFreqency;
	public byte rgbOrder;
	public int chipType;
	
	public String img;

	public byte[] deviceType;

	public byte[] desAddress;

}
