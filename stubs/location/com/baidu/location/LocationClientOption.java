/*
 * Stand-in for the location SDK (com.baidu.location), written from its callers
 * (com.soldanix.weatherandlocation.LocationGetter): not the SDK itself.
 */
package com.baidu.location;

/**
 * Settings read by LocationClient when it starts. Defaults as in the SDK: no repeat
 * (scan span 0, one location only) and no address.
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	LocationMode locationMode;
	String coorType;
	int scanSpan = 0;
	boolean isNeedAddress = false;

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	/**
	 * Stored but never read in this stub, unlike the SDK, which returns coordinates in this
	 * system.
	 */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
