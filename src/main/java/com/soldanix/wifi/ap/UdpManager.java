/*
 * Gives app code one shared object for driving the Wi-Fi module with AT commands over UDP. Each
 * method builds a command from CmdConstant plus any values and sends it through the singleton
 * DatagramSocketConnector. The overloads without an address send to the default target, which is
 * set at construction and changed by setDefaultAddress. Methods only send. Replies come back
 * asynchronously through the listener set with setUdpReceiveListener, after startUdpReceive has
 * started the receive loop.
 */
package com.soldanix.wifi.ap;

import android.content.Context;

import java.net.SocketException;

public class UdpManager {

	private DatagramSocketConnector socketConnector;

	/**
	 * The port reaches the connector only when neither this nor the connector singleton exists
	 * yet.
	 */
	private static UdpManager manager;

	private String defAddress;
	private int defPort;

	private UdpManager(Context context, int port) throws SocketException {
		socketConnector = DatagramSocketConnector.instance(port);
		// The overloads without an address send here until setDefaultAddress changes the target.
		setDefaultAddress(CmdConstant.UDP_ADDRESS, CmdConstant.UDP_PORT);
	}

	public static UdpManager getInstance(Context context, int port)
			throws SocketException {
		if (manager == null) {
			manager = new UdpManager(context, port);
		}

		return manager;
	}
	
	/**
	 * Set this before startUdpReceive, since datagrams that arrive while no listener is set are
	 * read and dropped.
	 */
	public void setUdpReceiveListener(DatagramSocketConnector.ReceiveListener receiveListener){
		socketConnector.setReceiveListener(receiveListener);
	}

	public void startUdpReceive() {
		socketConnector.startReceive();
	}

	public void setDefaultAddress(String address, int port) {
		this.defAddress = address;
		this.defPort = port;
	}

	/**
	 * quit AT mode
	 */
	public void QuitAT(String address, int port) {
		String con = CmdConstant.WIFI_QUIT_AT;
		// getBytes uses the platform default charset; these AT texts are ASCII, so each character
		// becomes one byte.
		socketConnector.send(con.getBytes(), address, port);
	}

	public void QuitAt() {
		QuitAT(defAddress, defPort);
	}

	/**
	 * connect wifi
	 */
	public void connectWiFi(String address, int port) {
		String con = CmdConstant.WIFI_CONNECT;
		socketConnector.send(con.getBytes(), address, port);
	}

	public void connectWiFi() {
		connectWiFi(defAddress, defPort);
	}

	public void cmdForWifi(String address, int port) {
		String con = CmdConstant.WIFI_CMD;
		socketConnector.send(con.getBytes(), address, port);
	}

	public void cmdForWifi() {
		cmdForWifi(defAddress, defPort);
	}

	/**
	 * search wifi
	 */
	public void searchTabWifi(String address, int port) {
		String con = CmdConstant.WIFI_SEARCH;
		socketConnector.send(con.getBytes(), address, port);
	}

	public void searchTabWifi() {
		searchTabWifi(defAddress, defPort);
	}

	/**
	 * mode wifi
	 */
	public void modeWifi(String address, int port) {
		String con = CmdConstant.WIFI_MODE;
		socketConnector.send(con.getBytes(), address, port);
	}

	/**
	 * query the ssid of the wifi
	 */
	public void querySsidWifi(String address, int port) {
		String con = CmdConstant.QUERY_WSSSID;
		socketConnector.send(con.getBytes(), address, port);
	}

	/**
	 * Builds the command itself instead of delegating, but sends the same bytes as
	 * querySsidWifi(defAddress, defPort).
	 */
	public void querySsidWifi() {
		String con = CmdConstant.QUERY_WSSSID;
		socketConnector.send(con.getBytes(), defAddress, defPort);
	}

	public void setSsidWifi(String ssid, String address, int port) {
		// The value is inserted as given; for example, ssid "Home" sends "AT+WSSSID=Home\n".
		String con = CmdConstant.SET_WSSSID + ssid + "\n";
		socketConnector.send(con.getBytes(), address, port);
	}

	public void setSsidWifi(String ssid) {
		setSsidWifi(ssid, defAddress, defPort);
	}

	/**
	 * query the security setting of wifi
	 */
	public void querySkeyWifi(String address, int port) {
		String con = CmdConstant.QUERY_WSKEY;
		socketConnector.send(con.getBytes(), address, port);
	}

	/**
	 * set the key of wifi
	 */

	public void setSkeyWifi(String auth, String encry, String key,
			String address, int port) {
		String con;
		// Fields are joined with commas in the order auth, encryption, key; for example,
		// ("WPA2PSK", "AES", "pw") sends "AT+WSKEY=WPA2PSK,AES,pw\n".
		con = CmdConstant.SET_WSKEY + auth + "," + encry + "," + key + "\n";
		socketConnector.send(con.getBytes(), address, port);
	}

	/** 设置AP接入点的密码，密码为空时不加密 */
	public void setAPSkeyWifi(String pwd, String ip, int port) {
		String con;
		//WAKEY=<authmode>,<encryp>,<key>.
		if (pwd == null || pwd.trim().equals("")) {
			con="AT+WAKEY=OPEN,NONE\n";
		} else {

			con = CmdConstant.SET_WAKEY + "WPA2PSK,TKIPAES" + "," + pwd + "\n";
		}
		socketConnector.send(con.getBytes(), ip, port);
	}

	public void setSkeyWifi(String auth, String encry, String key) {
		setSkeyWifi(auth, encry, key, defAddress, defPort);
	}

	public void setSkeyWifi(String encry, String key, String address, int port) {
		// As for the access point's key: a blank key means an open network, any other key WPA2PSK
		// with the given encryption.
		if (key == null || key.trim().equals("")) {
			String con = CmdConstant.SET_WSKEY + "OPEN,NONE" + "\n";
			socketConnector.send(con.getBytes(), address, port);
		} else {
			setSkeyWifi("WPA2PSK", encry, key, address, port);
		}
	}

	public void setSkeyWifi(String encry, String key) {
		setSkeyWifi(encry, key, defAddress, defPort);
	}

	public void queryLink(String address, int port) {
		String con = CmdConstant.QUERY_LINKSTATUS;
		socketConnector.send(con.getBytes(), address, port);
	}

	public void restartDevice(String address, int port) {
		String con = CmdConstant.RESTART_DEVICE;
		socketConnector.send(con.getBytes(), address, port);
	}

	public void queryAP(String address, int port) {
		String con = CmdConstant.QUERY_AP;
		socketConnector.send(con.getBytes(), address, port);
	}

	public void queryAP() {
		queryAP(defAddress, defPort);
	}

	public void setAP(String mode, String ssid, String channel, String address,
			int port) {
		// For example, ("11BGN", "MyNet", "CH6") sends "AT+WAP=11BGN,MyNet,CH6\n"; the values are
		// not checked.
		String con = CmdConstant.SET_AP + mode + "," + ssid + "," + channel
				+ "\n";
		socketConnector.send(con.getBytes(), address, port);
	}

	public void queryWAN(String address, int port) {
		String con = CmdConstant.QUERY_WAN;
		socketConnector.send(con.getBytes(), address, port);
	}

	public void queryWAN() {
		queryWAN(defAddress, defPort);
	}

	public void setModeAP(String address, int port) {
		// Sends "AT+WMODE=AP\n"; setModeSTA is the same command with STA.
		String con = CmdConstant.SET_MODE + "AP" + "\n";
		socketConnector.send(con.getBytes(), address, port);
	}

	public void setModeSTA(String address, int port) {
		String con = CmdConstant.SET_MODE + "STA" + "\n";
		socketConnector.send(con.getBytes(), address, port);
	}

	public void setFAPSTA(String address, int port) {
		String con = CmdConstant.FAPSTA;
		socketConnector.send(con.getBytes(), address, port);
	}

	public void searchPasswd(String address, int port) {
		// The query form of the WAKEY command, without an "=" part, reads back the AP key setting
		// that setAPSkeyWifi writes.
		String con = CmdConstant.WAKEY;
		socketConnector.send(con.getBytes(), address, port);
	}

	public void searchPasswd() {
		searchPasswd(defAddress, defPort);
	}
}
