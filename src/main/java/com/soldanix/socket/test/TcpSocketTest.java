/*
 * Runs a TcpSocket through connect, one send and close in a single method, logging connect and
 * disconnect events without asserting anything.
 */
package com.soldanix.socket.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.soldanix.socket.stable.LxSocket;
import com.soldanix.socket.stable.TcpSocket;

public class TcpSocketTest extends AndroidTestCase {
	private static final String TAG = "TcpSocketTest";
	TcpSocket tcpSocket;
	
	private static final String SERVER="192.168.0.108";
	private static final int PORT=8899;
	
	public void testTcp(){
		tcpSocket=new TcpSocket();
		tcpSocket.setOnSocketConnectEventListener(onSocketEventListener);
		// TcpSocket.connect opens the socket and reports the result before returning. The send
		// that follows therefore goes out on an open socket only if connect succeeded; otherwise
		// send reports SOCKET_NOT_CONNECTED.
		tcpSocket.connect(SERVER, PORT);
		tcpSocket.send("hello, I'am tcp socket packet from AndroidTestCase.".getBytes());
		tcpSocket.close();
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
