package com.soldanix.socket.stable;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TcpSocket extends LxSocket {
	private static final String TAG = "TcpSocket";
	private volatile boolean isReleased = false;
	private Socket socket = null;
	String server;
	int port;

	/**
	 * A Thread can be started only once, so each connect() runs this in a new thread.
	 */
	private Runnable receiveRunnable = new Runnable() {
		@Override
		public void run() {
			byte[] receiveMsg = new byte[4096];
			int currentIndex = 0;// 当前的接收缓存索引
			while (socket != null && socket.isConnected()
					&& !socket.isInputShutdown() && !isReleased) {
				try {
					InputStream inputStream = socket.getInputStream();
					// Reads append after currentIndex; notifyUserOnreceive returns the new fill
					// index, so unconsumed bytes stay at the front of the 4096-byte buffer.
					int readLen = inputStream.read(receiveMsg, currentIndex,
							receiveMsg.length - currentIndex);
					if (readLen > 0) {
						currentIndex = notifyUserOnreceive(receiveMsg,
								currentIndex + readLen, server, port);
					} else if (readLen < 0) {
						// End of stream: the peer closed the connection.
						break;
					} else {
						// A read of 0 (buffer full) is treated like no data, and the loop
						// continues until the socket state changes or close() is called.
						Thread.sleep(10);
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
					break;
				} catch (Exception ex) {
					ex.printStackTrace();
					break;
				}
			}
			// Reports a peer disconnect only when the loop ended without close() having been
			// called, since close() reports its own reason.
			if (!isReleased) {
				notifyUserOnDisconect(DisconnectReason.DISCONNECT_BY_PEER);
			}
		}
	};

	@SuppressWarnings("static-access")
	@Override
	public void connect(String server, int port) {
		this.server = server;
		this.port = port;
		// A second connect() while a socket exists does nothing and fires no callback.
		if (socket == null) {
			try {
				socket = new Socket(server, port);
				isReleased = false;
				startReceiveThread();
				notifyUserOnConnect(true);
			} catch (Exception e) {
				e.printStackTrace();
				notifyUserOnConnect(false);
			}
		}
	}

	@Override
	public void close() {
		// Set before the socket is closed, so a read blocked in the receive thread fails and the
		// thread exits without reporting a peer disconnect.
		isReleased = true;
		if (socket != null) {
			try {
				socket.close();// 关闭了，会导致，socket is close==true,但是处于connect
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
		notifyUserOnDisconect(DisconnectReason.DISCONNECT_PY_USER);
	}

	@Override
	public void send(byte[] data) {
		if (socket == null) {
			notifyUserOnSendFail(SendFailReason.SOCKET_NOT_CONNECTED, data);
			Log.w(TAG, "Send error: socket = null.");
		} else {
			if (socket.isClosed()) {
				notifyUserOnSendFail(SendFailReason.SOCKET_CLOSED, data);
				return;
			}
			try {
				OutputStream outputStream = socket.getOutputStream();
				outputStream.write(data, 0, data.length);
			} catch (IOException e) {
				e.printStackTrace();
				notifyUserOnSendFail(SendFailReason.UNKNOW_ERROR, data);
			}
		}
	}

	@Override
	public void send(byte[] msg, String address, int port) {

	}

	@Override
	public boolean isConnected() {
		return socket == null ? false : socket.isConnected();
	}

	protected int recv(byte[] buff, int postion, int length) {
		int readLen = -1;
		try {
			InputStream inputStream = socket.getInputStream();
			readLen = inputStream.read(buff, postion, length);
		} catch (IOException e) {
		}
		return readLen;
	}

	private void startReceiveThread() {
		new Thread(receiveRunnable).start();
	}

}
