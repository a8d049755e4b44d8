package com.soldanix.weatherandlocation;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 使用百度定位SDK
 *
 */
public class LocationGetter {

    /**
     * Built with the application context so the client does not hold on to an Activity.
     */
    private LocationClient mLocationClient;

    /**
     * 初始化
     *
     * @param context          上下文
     * @param locationListener 事件响应器
     */
    public LocationGetter(Context context, BDLocationListener locationListener) {
        // 声明LocationClient类
        mLocationClient = new LocationClient(context.getApplicationContext());
        // 注册监听函数
        mLocationClient.registerLocationListener(locationListener);
    }

    /**
     * 请求定位
     */
    public void start() {
        // Defaults: high-accuracy mode, gcj02 coordinates, a request every 200 ms, and address
        // info included so the listener can read the city name.
        startWithParam(LocationClientOption.LocationMode.Hight_Accuracy, "gcj02", 200, true);
    }

    /**
     * 请求定位，包含四个参数
     *
     * @param locationMode    定位模式
     *                        LocationMode.Hight_Accuracy
     *                        LocationMode.Battery_Saving
     *                        LocationMode.Device_Sensors
     * @param coorType        获取经纬度坐标类型
     *                        百度坐标：bd09
     *                        国测局坐标：gcj02
     * @param scanSpan        扫描间隔时间
     * @param isNeedAddress   是否需要地址
     */
    public void startWithParam(LocationClientOption.LocationMode locationMode, String coorType, int scanSpan, boolean isNeedAddress) {
        // A fresh option object is built on each call, so any setting not given here falls back to
        // the SDK default rather than a previous call's value.
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(locationMode); // 设置定位模式
        option.setCoorType(coorType); // 设置返回的经纬度坐标类型
        option.setScanSpan(scanSpan); // 设置发起定位请求的间隔时间 ms
        option.setIsNeedAddress(isNeedAddress); // 返回的定位结果是否包含地址信息

        // Options must be set before start(); the client reads them when it starts.
        mLocationClient.setLocOption(option); // 设置客户端参数
        mLocationClient.start(); // 启动定位SDK
    }

    /**
     * 停止定位
     */
    public void stop() {
        mLocationClient.stop();
    }
}
