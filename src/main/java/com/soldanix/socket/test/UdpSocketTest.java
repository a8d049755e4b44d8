/*
 * Binds a UdpSocket, sends one datagram to the saved server address and one to the broadcast
 * address on the same port, then closes it, logging only connection events.
 */
package com.soldanix.socket.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.soldanix.socket.stable.LxSocket;
import com.soldanix.socket.stable.UdpSocket;

public class UdpSocketTest extends AndroidTestCase {
	private static final String TAG = "UdpSocketTest";
	UdpSocket udpSocket;
	private static final String SERVER="192.168.0.108";
	private static final int PORT=6455;
	public void testUdp(){
		udpSocket=new UdpSocket();
		udpSocket.setOnSocketConnectEventListener(onSocketEventListener);
		// connect also binds local port 6455, because UdpSocket uses the destination port as its
		// source port.
		udpSocket.connect(SERVER, PORT);
		udpSocket.send("hello, I'am udp socket packet from AndroidTestCase.".getBytes());
		udpSocket.send("hello, I'am udp socket broadcast packet.".getBytes(),"255.255.255.255", PORT);
		// close reports DISCONNECT_PY_USER to the listener, which logs it.
		udpSocket.close();
	}
	private LxSocket.OnSocketConnectEventListener onSocketEventListener = new LxSocket.OnSocketConnectEventListener() {
		@Override
		public void onDisconnect(LxSocket.DisconnectReason reason) {
			Log.i(TAG, "Socket disconnectd: " + reason);
		}
		@Override
		public void onConnect(boolean isSuccess) {
			if (isSuccess) {
				Log.i(TAG, "Socket connected");
			} else {
				Log.e(TAG, "Socket connect fail");
			}
		}
	};
}
