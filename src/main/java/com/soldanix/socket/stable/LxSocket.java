/*
 * Base class for socket types. A subclass implements the transport and calls the protected notify
 * methods, which deliver events to listeners set through the public setters. Each notify method
 * skips a null listener, so events raised before registration are dropped. For receive, the method
 * then reports that no bytes remain.
 */
package com.soldanix.socket.stable;

/**
 * Socket 基类：保存三个监听器，并由子类通过 notifyUserOn... 方法回调。
 * 子类实现具体的连接、发送、关闭。
 */
public abstract class LxSocket {
	private OnSocketConnectEventListener onSocketConnectEventListener;
	/**
	 * Protected, unlike the other two listeners, so subclasses can reach the receive listener
	 * directly.
	 */
	protected OnSocketReceiveEventListener onSocketReceiveEventListener;
	private OnSocketSendFailEventListener onSocketSendFailEventListener;

	/**
	 * Subclasses provide connect, close and two send overloads: one for the connected peer and one
	 * with an explicit address and port.
	 */
	public abstract void connect(String server, int port);

	public abstract void send(byte[] data);

	public abstract void send(byte[] data, String address, int port);

	public abstract void close();

	public abstract boolean isConnected();

	public void setOnSocketConnectEventListener(OnSocketConnectEventListener onSocketConnectEventListener) {
		this.onSocketConnectEventListener = onSocketConnectEventListener;
	}

	public void setOnSocketReceiveEventListener(OnSocketReceiveEventListener onSocketReceiveEventListener) {
		this.onSocketReceiveEventListener = onSocketReceiveEventListener;
	}

	public void setOnSocketSendFailEventListener(OnSocketSendFailEventListener onSocketSendFailEventListener) {
		this.onSocketSendFailEventListener = onSocketSendFailEventListener;
	}

	protected void notifyUserOnConnect(boolean isSuccess) {
		if (onSocketConnectEventListener != null) {
			onSocketConnectEventListener.onConnect(isSuccess);
		}
	}

	protected void notifyUserOnDisconect(DisconnectReason reason) {
		if (onSocketConnectEventListener != null) {
			onSocketConnectEventListener.onDisconnect(reason);
		}
	}

	/**
	 * The message is passed back with the reason, so the listener gets the bytes that were not
	 * sent.
	 */
	protected void notifyUserOnSendFail(SendFailReason reason, byte[] msg) {
		if (onSocketSendFailEventListener != null) {
			onSocketSendFailEventListener.onSendFail(reason, msg);
		}
	}

	/**
	 * 把接收缓存交给监听器，返回缓存中剩余（未处理）的字节数，这些字节留在缓存开头。
	 * 没有监听器时没人处理这些数据，全部丢弃，返回0。
	 */
	protected int notifyUserOnreceive(byte[] dataBuf, int dataBufLength, String ip, int port) {
		if (onSocketReceiveEventListener == null) {
			return 0;
		}
		// A listener that reads one 20-byte frame out of 30 buffered bytes returns 10; those 10
		// bytes are expected at the start of dataBuf for the next call.
		return onSocketReceiveEventListener.onReceive(dataBuf, dataBufLength, ip, port);
	}

	public interface OnSocketConnectEventListener {
		/**
		 * @param isSuccess 连接是否成功
		 */
		void onConnect(boolean isSuccess);

		void onDisconnect(DisconnectReason reason);
	}

	public interface OnSocketReceiveEventListener {
		/**
		 * @param dataBuf 接收缓存，有效数据从0开始
		 * @param dataBufLength 缓存中有效数据的长度
		 * @param ip 数据来源地址
		 * @param port 数据来源端口
		 * @return 处理后留在缓存开头的未处理字节数
		 */
		int onReceive(byte[] dataBuf, int dataBufLength, String ip, int port);
	}

	public interface OnSocketSendFailEventListener {
		void onSendFail(SendFailReason reason, byte[] msg);
	}

	public enum DisconnectReason {
		/** 对方断开 */
		DISCONNECT_BY_PEER,
		/** 用户调用close()断开 */
		DISCONNECT_PY_USER
	}

	public enum SendFailReason {
		SOCKET_NOT_CONNECTED, SOCKET_CLOSED, UNKNOW_ERROR
	}
}
