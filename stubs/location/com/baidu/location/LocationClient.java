/*
 * Stand-in for the location SDK (com.baidu.location), written from its callers
 * (com.soldanix.weatherandlocation.LocationGetter): not the SDK itself.
 * The city comes from the JVM system property "location.city"; unset, or with the option's
 * address off, each location is delivered with a null city.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * After start(), delivers a location to every registered listener on the main thread, then again
 * every scan span of the option (once only for a span of 0 or less), until stop().
 */
public class LocationClient {

	public static final String CITY_PROPERTY = "location.city";

	private Handler handler;
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	public LocationClient(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(locate);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}

	private Runnable locate = new Runnable() {

		@Override
		public void run() {
			String city = option.isNeedAddress ? System.getProperty(CITY_PROPERTY) : null;
			BDLocation location = new BDLocation(city);
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(location);
			}
			// A listener may have called stop() while handling this location.
			if (started && option.scanSpan > 0) {
				// Any span from 1 to 999 ms repeats here, but the Baidu SDK locates only once for
				// a span under 1000.
				handler.postDelayed(this, option.scanSpan);
			} else {
				started = false;
			}
		}
	};
}
