/*
 * Stand-in for the location SDK (com.baidu.location), written from its callers
 * (com.soldanix.weatherandlocation.WeatherGetter): not the SDK itself.
 */
package com.baidu.location;

/**
 * Receives the locations a started LocationClient delivers, on the main thread.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
