/*
 * Stand-in for the location SDK (com.baidu.location), written from its callers
 * (com.soldanix.weatherandlocation.WeatherGetter): not the SDK itself.
 */
package com.baidu.location;

/**
 * One location result. Only the city is carried; it is null when no address is known.
 */
public class BDLocation {

	private String city;

	BDLocation(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}
}
