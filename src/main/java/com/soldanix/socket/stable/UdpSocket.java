/*
 * Wraps a DatagramSocket that connect binds to a local port and reads on a background thread,
 * which hands each received datagram to the receive listener with its sender's host and port. send
 * without an address goes to the host and port saved by connect. close closes the socket, which
 * ends the blocked receive, and reports a disconnect by the user.
 */
package com.soldanix.socket.stable;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class UdpSocket extends LxSocket {
	private DatagramSocket socket;
	private boolean isReleased = false;
	private int desPort;
	private String address;
	private int srcPort = 0;
	public UdpSocket() {
		
	}
	public UdpSocket(int port){
		srcPort=port;
	}
	@Override
	public void connect(String server, int port) {
		// Only one bind is allowed while the socket is open; a second connect before close reports
		// failure instead of rebinding.
		if (socket == null) {
			try {
				address = server;
				desPort=port;
				// The local port is set to the destination port, so any port passed to the
				// constructor is replaced; for example, connect(host, 6455) binds local port 6455.
				srcPort=port;
				socket = new DatagramSocket(srcPort);
				isReleased = false;
				new Thread(receiveRunnable).start();
				notifyUserOnConnect(true);
			} catch (SocketException e) {
				e.printStackTrace();
				notifyUserOnConnect(false);
			}
		}else{
			notifyUserOnConnect(false);
		}

	}

	@Override
	public void send(byte[] data, String address, int port) {
		try {
			InetAddress ipAddr = InetAddress.getByName(address);// 服务器ip地址
			DatagramPacket packet = new DatagramPacket(data, data.length, ipAddr, port);
			socket.send(packet);
		} catch (Exception e) {
			e.printStackTrace();
			notifyUserOnSendFail(SendFailReason.SOCKET_NOT_CONNECTED, data);
		}
	}

	@Override
	public void send(byte[] data) {
		send(data, address, desPort);
	}

	@Override
	public void close() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
		isReleased = true;
		notifyUserOnDisconect(DisconnectReason.DISCONNECT_PY_USER);
	}

	@Override
	public boolean isConnected() {
		// The socket is bound, not connected to one peer, so it counts as connected while open.
		return socket == null ? false : !socket.isClosed();
	}
	
	private Runnable receiveRunnable=new Runnable() {
		@Override
		public void run() {
			byte[] data = new byte[4096];
			while (!isReleased) {
				DatagramPacket packet = new DatagramPacket(data, data.length);
				try {
					socket.receive(packet);
					// Passes this datagram's own length; the same buffer is reused for every packet.
					onSocketReceiveEventListener.onReceive(packet.getData(), packet.getLength(), packet.getAddress().getHostAddress(),packet.getPort());
				} catch (Exception e) {
					e.printStackTrace();
				} // 阻塞接收函数，有数据收到时，继续，否则阻塞,阻塞时调用关闭，会抛出异常，所以捕获了
			}
		}
	};

}
