/*
 * Owns one process-wide UDP socket, bound to the port given to the first instance() call, and uses
 * it both to send and to receive. startReceive runs a background loop that blocks on the socket
 * and passes each datagram to the listener as the sender IP plus text. close() clears the
 * singleton and closes the socket; the blocked receive then throws and the loop ends. Send errors
 * are printed and swallowed.
 */
package com.soldanix.wifi.ap;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;

public class DatagramSocketConnector {
	private DatagramSocket socket;
	/**
	 * The port passed to instance() matters only while this is null; later calls get the existing
	 * socket whatever port they pass.
	 */
	private static DatagramSocketConnector datagramSocketConnector;
	/**
	 * A Thread can start only once; its loop ends only when close() closes the socket, after which
	 * instance() makes a new connector.
	 */
	private Thread receiveThread = new Thread() {
		@Override
		public void run() {
			receive();
		}
	};

	public interface ReceiveListener {
		void afterReceive(String ip, String message) throws InterruptedException;
	}

	private ReceiveListener receiveListener;

	private DatagramSocketConnector(int port) throws SocketException {
		/* 建立Socket */
		if (socket == null||!socket.isConnected()) {
			socket = new DatagramSocket(port);
		}
	}

	public static DatagramSocketConnector instance(int port)
			throws SocketException {
		if (datagramSocketConnector == null) {
			datagramSocketConnector = new DatagramSocketConnector(port);
		}
		return datagramSocketConnector;
	}

	public void startReceive() {
		if (!receiveThread.isAlive()) {
			receiveThread.start();
		}
	}

	/**
	 * Failures are printed and dropped, so callers get no signal that a packet didn't go out.
	 */
	public void send(byte[] bt, SocketAddress add) {
		/* 由Byte[]建立一个DatagramPacket */
		DatagramPacket pack;
		try {
			pack = new DatagramPacket(bt, bt.length, add);
			socket.send(pack);
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void send(byte[] bt, String address, int port) {
		SocketAddress socketAddress = new InetSocketAddress(address, port);
		try {
			send(bt, socketAddress);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Nulling the singleton lets the next instance() bind a fresh socket. Closing the socket
	 * unblocks receive(), whose exception then ends its loop.
	 */
	public void close() {
		datagramSocketConnector = null;
		socket.close();
		socket = null;
	}

	private void receive() {
		/* 定义接收的Byte[]，并由它建立一个DatagramPacket */
		while (true) {
			// A datagram longer than 1048 bytes is cut to its first 1048 bytes. The text is
			// decoded with the platform default charset.
			byte receiveBt[] = new byte[1048];
			DatagramPacket recpack = new DatagramPacket(receiveBt,
					receiveBt.length);
			try {
				/* 接收 */
				socket.receive(recpack);
				String receiveResult = new String(recpack.getData(), 0,
						recpack.getLength());

				if (receiveListener != null) {

					receiveListener.afterReceive(recpack.getAddress()
							.getHostAddress(), receiveResult);
				}
			} catch (Exception e) {
				// Only the socket being closed ends the receive loop; after a listener exception
				// it goes on with the next message.
				e.printStackTrace();
				if (socket == null || socket.isClosed()) {
					break;
				}
			}

		}

	}

	public void setReceiveListener(ReceiveListener receiveListener) {
		this.receiveListener = receiveListener;
	}
}
