/*
 * Shows the weather layout and ties weather lookup to visibility. Each onStart has WeatherGetter
 * locate the device and fetch weather, logging only the success flag. onStop halts locating.
 */
package com.soldanix.weatherandlocation;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

public class MainActivity extends Activity {

    WeatherGetter weatherGetter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);

        weatherGetter = new WeatherGetter(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each start passes a new listener, which replaces the previous one inside WeatherGetter.
        weatherGetter.startLocationGetter(new WeatherGetter.OnWeatherResultListener() {
            @Override
            public void onResult(boolean success, JSONObject rawJSONObj) {
                Log.d("MainActivity","---------------------------------On Weather result:"+success);
            }
        });
    }

    @Override
    protected void onStop() {
        weatherGetter.stopLocationGetter();
        super.onStop();

    }
}
