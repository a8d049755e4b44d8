/*
 * Keeps the last known mobile-data and Wi-Fi connection states, read through NetUtil when the
 * receiver is built. On every broadcast it re-reads both and calls the listener only for a state
 * that differs from the cached one, passing the new value.
 */
package com.soldanix.socket.stable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听wifi和mobile net的状态
 * 发生变化时，调用对应的接口
 */
public class NetStateReceiver extends BroadcastReceiver {
    private boolean isMobileNetConnected;
    private boolean isWiFiConnected;
    private OnNetStateChangedListener onNetStateChangedListener;
    public NetStateReceiver(Context context,OnNetStateChangedListener onNetStateChangedListener) {
        this.onNetStateChangedListener=onNetStateChangedListener;
        init(context);
    }
    /**
     * Seeding the cache here means the first broadcast reports only real changes, not the state
     * the receiver started with.
     */
    private void init(Context context){
        isMobileNetConnected=NetUtil.isMobileNetConnected(context);
        isWiFiConnected=NetUtil.isWifiConnected(context);
    }
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isMobile=NetUtil.isMobileNetConnected(context);
		// The cache is updated before the callback, so a later broadcast that repeats the same
		// state calls nothing.
		if(isMobile!=isMobileNetConnected){
			isMobileNetConnected=isMobile;
			onNetStateChangedListener.onMobileNetStateChanged(isMobileNetConnected);
		}
		boolean isWifi=NetUtil.isWifiConnected(context);
		if(isWifi!=isWiFiConnected){
			isWiFiConnected=isWifi;
			onNetStateChangedListener.onWifiStateChanged(isWiFiConnected);
		}
	}
    public interface OnNetStateChangedListener {
	    /**
	     * 移动网络连接状态变化时的回调
	     */
	    void onMobileNetStateChanged(boolean newState);
	    /**
	     * wifi连接状态变化时的回调
	     */
	    void onWifiStateChanged(boolean newState);
	    
	}
}
