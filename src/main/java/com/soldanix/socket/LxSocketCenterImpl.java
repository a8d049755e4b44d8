/*
 * Wraps one TcpSocket and a connectivity broadcast receiver behind a small facade. connect and
 * send go straight to the socket. Connect events go to the listener stored on the socket itself,
 * while network changes pass through netStateListener, which forwards them to whichever
 * OnNetStateChangedListener is set at that moment.
 */
package com.soldanix.socket;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.soldanix.socket.stable.LxSocket;
import com.soldanix.socket.stable.NetStateReceiver;
import com.soldanix.socket.stable.TcpSocket;

/**
 * 一个TCP连接加网络状态监听：连接/断开事件交给 OnSocketConnectEventListener，
 * wifi/移动网络的变化交给 OnNetStateChangedListener。
 */
public class LxSocketCenterImpl {
	private TcpSocket tcpSocket = new TcpSocket();
	private NetStateReceiver.OnNetStateChangedListener onNetStateChangedListener;

	/**
	 * 构造时注册网络状态广播，监听器可以之后再设置
	 */
	public LxSocketCenterImpl(Context context) {
		// The receiver gets the private netStateListener, not the user's listener, so the user's
		// listener can be set or replaced later without registering again.
		context.registerReceiver(new NetStateReceiver(context, netStateListener),
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void setOnNetStateChangedListener(NetStateReceiver.OnNetStateChangedListener onNetStateChangedListener) {
		this.onNetStateChangedListener = onNetStateChangedListener;
	}

	public void setOnSocketConnectEventListener(LxSocket.OnSocketConnectEventListener onSocketConnectEventListener) {
		// Handed straight to the socket; nothing is stored in this class.
		tcpSocket.setOnSocketConnectEventListener(onSocketConnectEventListener);
	}

	/**
	 * 阻塞直到连接成功或失败，结果通过 onConnect 回调
	 */
	public void connect(String server, int port) {
		tcpSocket.connect(server, port);
	}

	public void send(byte[] data) {
		tcpSocket.send(data);
	}

	private NetStateReceiver.OnNetStateChangedListener netStateListener = new NetStateReceiver.OnNetStateChangedListener() {
		@Override
		public void onMobileNetStateChanged(boolean newState) {
			// This null check, and the one in onWifiStateChanged, lets broadcasts arrive before
			// any listener is set; such changes are then dropped.
			if (onNetStateChangedListener != null) {
				onNetStateChangedListener.onMobileNetStateChanged(newState);
			}
		}

		@Override
		public void onWifiStateChanged(boolean newState) {
			if (onNetStateChangedListener != null) {
				onNetStateChangedListener.onWifiStateChanged(newState);
			}
		}
	};
}
