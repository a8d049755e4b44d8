/*
 * Turns a location fix into weather JSON. LocationGetter feeds fixes to MyLocationListener. The
 * first fix with a city stops locating, drops the trailing 市 and starts GetWeatherTask. That task
 * runs getRawWeather over HTTP on a background thread, then parses the text on the main thread and
 * hands the result to the stored OnWeatherResultListener. The running flag and the listener field
 * are shared by the start/stop methods and the inner classes. startLocationGetter must run before
 * any result, since it sets the listener that onPostExecute calls.
 */
package com.soldanix.weatherandlocation;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取天气API提供的JSON数据，并解析出相应部分
 *
 */
public class WeatherGetter {

    private static final String TAG = "WeatherGetter";

    public interface OnWeatherResultListener {
        /**
         * 解析JSON天气数据的结果
         *
         * @param success 是否解析成功，成功为true,失败为false
         * @param rawJSONObj 天气API返回的原始JSON数据
         */
        public void onResult(boolean success, JSONObject rawJSONObj);
    }

    private OnWeatherResultListener onWeatherResult;

    /**
     * Guards start and stop so the location client is started or stopped once per cycle; repeated
     * calls do nothing.
     */
    private boolean isLocationGetterRuning = false;

    private LocationGetter locationGetter;

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public WeatherGetter(Context context) {
        // The listener is an inner class, so each fix it receives can call stopLocationGetter and
        // launch a fetch on this same instance.
        locationGetter = new LocationGetter(context, new MyLocationListener());
    }

    /**
     * 停止LocationGetter
     */
    public void stopLocationGetter() {
        if (isLocationGetterRuning) {
            isLocationGetterRuning = false;
            locationGetter.stop();
        }
    }

    /**
     * 启动LocationGetter
     *
     * @param listener 解析天气完成后响应
     */
    public void startLocationGetter(OnWeatherResultListener listener) {
        // Replaced on every call, even while locating already runs, so the latest caller gets the
        // result.
        onWeatherResult = listener;

        if (!isLocationGetterRuning) {
            isLocationGetterRuning = true;
            locationGetter.start();
        }
    }

    /**
     * 获取天气的原始JSON数据
     *
     * @param city 城市名
     * @return 天气JSON字符串，失败时为空字符串
     * @throws ClientProtocolException
     * @throws IOException
     */
    private String getRawWeather(String city) throws ClientProtocolException, IOException {
        // The base URL comes from the weather.url system property, with a built-in default. The
        // city is URL-encoded as UTF-8, so a Chinese name becomes percent-escaped bytes.
        String uri = System.getProperty("weather.url", "http://wthrcdn.etouch.cn/weather_mini") + "?city=" + URLEncoder.encode(city, "utf-8");

        HttpGet httpGet = new HttpGet(uri);
        httpGet.setHeader("Accept-Encoding", "");
        Log.d(TAG, "try to get weather of " + city);
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpResponse httpResponse = httpClient.execute(httpGet);

        String result = "";

        if (httpResponse.getStatusLine().getStatusCode() == 200) {
            HttpEntity httpEntity = httpResponse.getEntity();
            // The body is always read through a gzip decoder. A body that isn't gzip makes this
            // constructor or read throw IOException, which GetWeatherTask catches and turns into
            // an empty result.
            InputStream inputStream = new GZIPInputStream(httpEntity.getContent());
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            try {
                // 读取完整的响应内容
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
            } finally {
                inputStream.close();
            }
            // Decoding waits until the whole body is buffered, so a UTF-8 character split across
            // two 4096-byte reads stays intact.
            result = new String(outputStream.toByteArray(), "utf-8");
            Log.d(TAG, "Weather result: " + result);

        } else {
            // Any status other than 200 leaves result empty, which onPostExecute reports as
            // failure.
            Log.d(TAG, "Try to get weather of " + city + " fail.");
        }
        httpClient.getConnectionManager().shutdown();

        return result;
    }

    /**
     * 百度定位的事件响应器
     *
     */
    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            String city = location.getCity();

            // A fix with a null or empty city is ignored and locating keeps running, so scans
            // repeat until a city arrives.
            if (city != null && !city.equals("")) {

                // 找到定位到的市，停止百度定位
                stopLocationGetter();

                // 获取天气并解析：去掉末尾的“市”
                int end = city.lastIndexOf("市");
                // Cuts at the last 市, dropping it and anything after it. For example, "北京市" gives
                // index 2 and "北京"; a name without 市 is kept whole.
                if (end >= 0) {
                    city = city.substring(0, end);
                }

                GetWeatherTask getWeatherTask = new GetWeatherTask();
                // The network call happens in doInBackground off the main thread; onPostExecute
                // then runs on the main thread.
                getWeatherTask.execute(city);
            }
        }
    }

    /**
     * 使用AsyncTask获取天气
     *
     */
    private class GetWeatherTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = "";

            try {
                // Exceptions are only printed and leave result empty, so every failure reaches the
                // listener as false.
                result = getRawWeather(params[0]);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            // An empty result or unparsable text yields false with null; valid JSON yields true
            // with the parsed object.
            if (!result.equals("")) {
                try {
                    JSONObject obj = new JSONObject(result);
                    onWeatherResult.onResult(true, obj);	//返回天气JSON对象

                } catch (JSONException e) {
                    e.printStackTrace();
                    onWeatherResult.onResult(false, null);
                }

            } else {
                onWeatherResult.onResult(false, null);
            }
        }
    }
}
