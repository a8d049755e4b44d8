/*
 * Holds only the SocketMessage value type: a payload together with the address and port it is sent
 * to.
 */
package com.soldanix.socket;

/**
 * 多目标发送用的消息定义
 */
public class LxMutilSocketCenter {

	/**
	 * 一条待发送的消息：数据和目标地址、端口
	 */
	public static class SocketMessage {
		public String toIp;
		public int toPort;
		public byte[] data;
	}
}
