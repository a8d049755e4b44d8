/*
 * Runs one shared instance that listens for UDP replies on CmdConstant.UDP_PORT and turns them
 * into OnServerFoundListener callbacks. start() registers the receive listener and posts a message
 * whose handler starts wifiRunnable on a new thread. That runnable quits AT mode, waits, stops
 * accepting device-address replies, waits again, then asks for the WiFi list. Replies then drive
 * the next step: "AT+Q\n" leads to connectWiFi, "+ok" leads to queryAP, and "+ok=11..." lines
 * report an SSID. Set the listener before replies can arrive, since the callback calls it
 * directly.
 */
package com.soldanix.skydance.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.soldanix.wifi.ap.CmdConstant;
import com.soldanix.wifi.ap.DatagramSocketConnector;
import com.soldanix.wifi.ap.UdpManager;

import java.net.SocketException;
import java.util.regex.Pattern;

public class ControllerListMgr {
	private final int REFRESH_WIF_OUT_TIME = 3000;

    public interface OnServerFoundListener{
        public void onServerFound(String ip, String deviceData);
        public void onSsidGetted(String ip, String ssid);
    }
    private OnServerFoundListener onServerFoundListener;

	private final int H_START_RECEIVE = 1000;
	private final int H_SEARCHWIFI_RECEIVE = 1001;
	/**
	 * Only H_START_RECEIVE acts; it moves wifiRunnable to a new thread because the runnable sleeps
	 * for 1000 + 3000 + 3000 ms.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case H_START_RECEIVE:
				new Thread(wifiRunnable).start();
				break;
			default:
				break;
			}
		};
	};

	public static ControllerListMgr netDao;
	// Leaves AT mode, stops accepting device replies, then asks for the WiFi list
	private Runnable wifiRunnable = new Runnable() {
		public void run() {
			try {
				Thread.sleep(1000);
				udpManager.QuitAt();
				Thread.sleep(REFRESH_WIF_OUT_TIME);
				// From here device-address replies are ignored, so they are reported only during
				// the 3000 ms after QuitAt.
				onRefreshWiFi = false;
				Thread.sleep(REFRESH_WIF_OUT_TIME);
				udpManager.cmdForWifi();
			}catch(InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Builds the instance once, which also starts UDP receiving; later calls only swap the stored
	 * context.
	 */
	public static ControllerListMgr instance(Context context){
		if(netDao == null) {
			netDao = new ControllerListMgr(context);
		}
		netDao.context = context;
		return netDao;
	}
	public void start() {
		udpManager.setUdpReceiveListener(receiveListener);
		handler.sendEmptyMessage(H_START_RECEIVE);
	}
	public void searchWifiTab() {
		handler.sendEmptyMessage(H_SEARCHWIFI_RECEIVE);
	}
	private boolean onRefreshWiFi;
	public void setOnRefreshWiFi(boolean flag) {
		onRefreshWiFi = flag;
	}
	public void reconnectWiFi() {
		onRefreshWiFi = true;
		udpManager.QuitAt();
	}

	private final String ipAtFront = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}"+"(.+?)";

	/**
	 * Matches "+ok=11", then an optional BG, B, G, BGN or N (the empty alternatives allow none),
	 * then three comma-separated fields; the second field is reported as the SSID.
	 */
	private final String ssidRegex = "((\\+ok=11)(BG||B||G||BGN||N)){1}" +"(.+?),(.+?),(.+?)";

	private ControllerListMgr(Context context) {
		this.onRefreshWiFi = true;
		try {
			udpManager = UdpManager.getInstance(context, CmdConstant.UDP_PORT);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		udpManager.setUdpReceiveListener(receiveListener);
        udpManager.startUdpReceive();
	}
	Context context;
	UdpManager udpManager;
    DatagramSocketConnector.ReceiveListener receiveListener = new DatagramSocketConnector.ReceiveListener() {
        @Override
        public void afterReceive(String ip, String message) throws InterruptedException {
            if("AT+Q\n".equals(message)){
                Thread.sleep(30);
                udpManager.connectWiFi();
            }else if(onRefreshWiFi && Pattern.matches(ipAtFront, message)){
                Thread.sleep(30);
                String[] strs = message.split(",");
                	onServerFoundListener.onServerFound(strs[0], strs[1]);
            }else if("+ok".equals(message)){
                udpManager.queryAP();
            }else if(Pattern.matches(ssidRegex, message.trim())
            		&& (ip != null && !"".equals(ip.trim()))){
                    String[] params = message.split(",");
                    onServerFoundListener.onSsidGetted(ip, params[1]);
            }
        }
    };

    private String getImgName(String deviceSSID){
    	return "mnt/sdcard/LxCache/device-"+deviceSSID+".png";
    }

    public void setOnServerFoundListener(OnServerFoundListener l){
        this.onServerFoundListener = l;
    }
}
