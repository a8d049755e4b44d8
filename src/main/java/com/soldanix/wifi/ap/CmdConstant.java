/*
 * Holds the fixed strings and codes that the Wi-Fi module code sends: AT command texts, the UDP
 * target, and numeric device and message types. Complete commands end in "\n". Those ending in "="
 * are prefixes that callers finish with their values and a newline.
 */
package com.soldanix.wifi.ap;

/**
 * 定义各种命令常量
 *
 */
public class CmdConstant {

	public static final String TCP_ADDRESS = "";
	public static final int TCP_PORT = 8899;

	/**
	 * Read once at class load from the skydance.udp_address system property. It defaults to the
	 * limited broadcast address, so a command reaches every host on the local segment.
	 */
	public static final String UDP_ADDRESS = System.getProperty("skydance.udp_address", "255.255.255.255");
	public static final int UDP_PORT = 48899;

	public static final String WIFI_MODE = "AT+WMODE\n";
	public static final String WIFI_SEARCH = "AT+WSCAN\n";
	public static final String KEEP_LINK = "AT+W\n";
	public static final String QUERY_LINKSTATUS = "AT+WSLK\n";
	public static final String WIFI_QUIT_AT = "AT+Q\n";

	public static final String QUERY_WSSSID = "AT+WSSSID\n";
	public static final String QUERY_WSKEY = "AT+WSKEY\n";
	public static final String SET_WSSSID = "AT+WSSSID=";
	public static final String SET_WSKEY = "AT+WSKEY=";
	public static final String SET_WAKEY = "AT+WAKEY=";
	public static final String WAKEY = "AT+WAKEY\n";

	public static final String SET_MODE = "AT+WMODE=";
	public static final String FAPSTA = "AT+FAPSTA=on\n";

	public static final String QUERY_MODULE = "AT+VER\n";
	public static final String QUERY_AP = "AT+WAP\n";
	public static final String SET_AP = "AT+WAP=";
	public static final String QUERY_WAN = "AT+WANN\n";
	public static final String RESTART_DEVICE = "AT+Z\n";

	/** 连接WIFI */
	public static final String WIFI_CONNECT = "HF-A11ASSISTHREAD";

	public static final String WIFI_CMD = "+ok";

	/**
	 * 设备类型
	 */
	public static final int DEVICE_DIM = 0x01;

	public static final int DEVICE_RGB = 0x04;

	public static final int DEVICE_RGBW = 0x08;

	public static final int DEVICE_CT2 = 0x04;


	public static final int DEVICE_CT1 = 0x02;

	/**
	 * 0x0F is the OR of the flags 0x01, 0x02, 0x04 and 0x08.
	 */
	public static final int DEVICE_ALL = 0x0F;

	/**
	 * Request types. Each response code further down is a request code with the 0x80 bit set: 146
	 * = 18 + 128, 137 = 9 + 128, 139 = 11 + 128, 142 = 14 + 128.
	 */
	public static final int TYPE_WIFI_CONTROL = 17;
	public static final int TYPE_WIFI_SEARCH = 18;
	/** wifi回应搜索请求*/
	public static final int TYPE_WIFI_SEARCH_RESULT = 146;
	
	public static final int TYPE_COLOR = 1;
	public static final int TYPE_STYLE = 2;
	public static final int TYPE_DIY = 3;
	public static final int TYPE_SCENE = 4;
	public static final int TYPE_GROUP_SETTING = 8;
	public static final int TYPE_GROUP_QUERY = 9;
	public static final int TYPE_ZONE_STATUS_SETTING = 10;
	public static final int TYPE_ZONE_STATUS_QUERY = 11;
	public static final int LOOP_PLAY = 14;
	
	
	/**多组合设置回应*/
	public static final int TYPE_GROUP_RESULT = 137;
	/**回应对区域设备开关状态查询请求*/
	public static final int TYPE_ZONE_STATUS_RESULT = 139;
	/**回应循环播放请求,预留*/
	public static final int LOOP_PLAY_REQ = 142;	

}
