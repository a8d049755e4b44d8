/*
 * Builds an LxSocketCenterImpl from the test context, attaches logging listeners for network-state
 * and connection events, and connects to a fixed LAN server. On a successful connect the listener
 * sends one greeting line. Nothing is asserted, so results appear only in the log.
 */
package com.soldanix.socket.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.soldanix.socket.LxSocketCenterImpl;
import com.soldanix.socket.stable.LxSocket;
import com.soldanix.socket.stable.NetStateReceiver;

/**
 * 测试LxSocketCenter是否连接服务器成功
 */
public class LxSocketCenterImplTest extends AndroidTestCase {
    private static final String TAG = "LxSocketCenterImplTest";
	LxSocketCenterImpl socketCenterImpl;
	/**
	 * These are a fixed LAN address and port, and the test needs a server listening there.
	 */
	private static final String SERVER="192.168.0.107";
	private static final int PORT=6666;
	public void testNetCenter(){
		socketCenterImpl=new LxSocketCenterImpl(getContext());
		socketCenterImpl.setOnNetStateChangedListener(onNetStateChangedListener);
		socketCenterImpl.setOnSocketConnectEventListener(onSocketEventListener);
		socketCenterImpl.connect(SERVER, PORT);
	}
    private NetStateReceiver.OnNetStateChangedListener onNetStateChangedListener=new NetStateReceiver.OnNetStateChangedListener() {
		
		@Override
		public void onWifiStateChanged(boolean newState) {
			Log.i(TAG, "OnWifiStateChanged : "+newState);
		}
		
		@Override
		public void onMobileNetStateChanged(boolean newState) {
			Log.i(TAG, "OnMobileNetStateChanged : "+newState);
		}
	};
	private LxSocket.OnSocketConnectEventListener onSocketEventListener = new LxSocket.OnSocketConnectEventListener() {
		@Override
		public void onDisconnect(LxSocket.DisconnectReason reason) {
			Log.i(TAG, "Socket disconnectd: " + reason);
		}
		@Override
		public void onConnect(boolean isSuccess) {
			if (isSuccess) {
				Log.i(TAG, "Socket connected");
				// Sending from inside onConnect ties the greeting to a successful connect; on
				// failure nothing is sent.
				socketCenterImpl.send("LxSocketCenterImpl saying hello.\n".getBytes());
			} else {
				Log.e(TAG, "Socket connect fail");
			}
		}
	};
}
