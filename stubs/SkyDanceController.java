/*
 * Stand-in for the SkyDance Wi-Fi controller device, written from the app's code
 * (com.soldanix.wifi.ap.UdpManager, com.soldanix.skydance.bean.ControllerListMgr for the discovery;
 * SkyDanceCmd, SkyDanceCmdBuilder, SkyDanceController and bean.base.Device for the frames).
 *
 * Run: java stubs/SkyDanceController.java [ip=A.B.C.D] [mac=HEX12] [name=NAME] [ssid=SSID] [type=HHHHHH]
 *   No argument is needed. ip: the address it reports (default: its own address on the interface
 *   the request came in on); mac (default ACCF23A0B1C2), name (default StandIn-Controller), ssid of
 *   its access point (default StandIn-AP), type: its 3-byte device type in hex (default 010500).
 *
 * UDP 0.0.0.0:48899, text, answered to the sender's address and port (the app's 48899):
 *   "HF-A11ASSISTHREAD"  -> "ip,mac,name"  (no line end: the app's pattern must match all of it)
 *   "+ok"                -> no answer; the app's acknowledgement puts the device into AT mode
 *   in AT mode "AT+WAP\n" -> "+ok=11BGN,ssid,CH1"  (the app takes field 1 of the split on ',')
 *   in AT mode "AT+Q\n"   -> "+ok", leaves AT mode
 *   The app's sequence: it broadcasts "AT+Q\n"; its own broadcast comes back to it and makes it
 *   broadcast "HF-A11ASSISTHREAD"; the reply makes it connect on TCP 8899. 6 s after "AT+Q" it
 *   broadcasts "+ok"; that comes back to it too and makes it send "AT+WAP\n".
 *
 * TCP 0.0.0.0:8899, frames both ways (n + 20 bytes):
 *   55 AA 5A A5 7E | frame no. | device type (3) | source (2) | destination (2) | zone (2) | type |
 *   length n (2) | data (n) | check | 7E
 *   2-byte fields high byte first. The app never fills the check byte (it goes out as 00) and does
 *   not read it, so it is not checked here and sent as 00. A reply has the request's frame number,
 *   source and zone, this device's type, its own address in the destination field (the app takes
 *   the address to send to from there) and the request type + 0x80.
 *   zone = one bit per zone (bit0 = zone 1), 16 zones; state = the zones that are on.
 *   0x0A switch [1 on / 0 off] the request's zones  -> 0x8A [1 = success]
 *   0x4A switch query                              -> 0xCA [1 if one of the request's zones is on, else 0]
 *   0x0B multi switch [zones 1-8, zones 9-16]: the zones on, the others off -> 0x8B [1]
 *   0x4B multi switch query                        -> 0xCB [zones 1-8, zones 9-16]
 *   0x70 type and zone query                       -> 0xF0 (no data; the type is in the header)
 *   other settings (type below 0x40)               -> [1], data kept for its query
 *   other queries (setting type + 0x40)            -> the data kept for that setting (none if unset)
 *   Short data for 0x0A / 0x0B answers [5 = wrong value].
 * Each datagram and frame received and each reply is logged to stdout, one line.
 */

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SkyDanceController {
	static final int UDP_PORT = 48899;
	static final int TCP_PORT = 8899;
	static final byte[] HEAD = {(byte) 0x55, (byte) 0xAA, (byte) 0x5A, (byte) 0xA5, (byte) 0x7E};
	static final byte SUCCESS = 1;
	static final byte WRONG_VALUE = 5;

	static String ip;
	static String mac = "ACCF23A0B1C2";
	static String name = "StandIn-Controller";
	static String ssid = "StandIn-AP";
	static byte[] deviceType = {0x01, 0x05, 0x00};
	/** 本机地址, 回复时放在目标地址字段 */
	static final byte[] ADDRESS = {0x00, 0x01};

	static boolean atMode = false;
	/** 开着的区 (bit0 = 区 1) */
	static int zonesOn = 0;
	/** 其余设置指令最后收到的数据, 按指令类型 */
	static final Map<Integer, byte[]> settings = new HashMap<>();

	public static void main(String[] args) throws Exception {
		for (String arg : args) {
			String value = arg.substring(arg.indexOf('=') + 1);
			if (arg.startsWith("ip=")) {
				ip = value;
			} else if (arg.startsWith("mac=")) {
				mac = value;
			} else if (arg.startsWith("name=")) {
				name = value;
			} else if (arg.startsWith("ssid=")) {
				ssid = value;
			} else if (arg.startsWith("type=")) {
				for (int i = 0; i < 3; i++) {
					deviceType[i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
				}
			} else {
				throw new IllegalArgumentException("unknown argument: " + arg);
			}
		}
		// TCP first: the app connects as soon as the discovery reply reaches it
		ServerSocket server = new ServerSocket(TCP_PORT);
		DatagramSocket udp = new DatagramSocket(UDP_PORT);
		log("listening on UDP " + UDP_PORT + " and TCP " + TCP_PORT + ", mac " + mac + ", name " + name
				+ ", ssid " + ssid + ", type " + hex(deviceType));
		new Thread(() -> discovery(udp)).start();
		while (true) {
			Socket client = server.accept();
			new Thread(() -> serve(client)).start();
		}
	}

	static void discovery(DatagramSocket udp) {
		byte[] buf = new byte[1024];
		while (true) {
			try {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				udp.receive(packet);
				String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
				String line = text.trim();
				String from = packet.getAddress().getHostAddress() + ":" + packet.getPort();
				String reply = null;
				synchronized (SkyDanceController.class) {
					if ("HF-A11ASSISTHREAD".equals(line)) {
						reply = ownIp(packet.getAddress()) + "," + mac + "," + name;
					} else if ("+ok".equals(line)) {
						atMode = true;
					} else if (atMode && "AT+WAP".equals(line)) {
						reply = "+ok=11BGN," + ssid + ",CH1";
					} else if (atMode && "AT+Q".equals(line)) {
						atMode = false;
						reply = "+ok";
					}
				}
				log("udp <- " + from + " " + quote(text) + (reply == null ? " (AT mode " + (atMode ? "on" : "off") + ", no answer)" : ""));
				if (reply != null) {
					byte[] data = reply.getBytes(StandardCharsets.US_ASCII);
					udp.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
					log("udp -> " + from + " " + quote(reply));
				}
			} catch (Exception e) {
				log("udp error: " + e);
			}
		}
	}

	/** 请求来路上本机的地址: 由内核为发往请求方的包所选的源地址 */
	static String ownIp(InetAddress requester) throws Exception {
		if (ip != null) {
			return ip;
		}
		try (DatagramSocket probe = new DatagramSocket()) {
			probe.connect(requester, UDP_PORT);
			return probe.getLocalAddress().getHostAddress();
		}
	}

	static void serve(Socket client) {
		String peer = client.getInetAddress().getHostAddress() + ":" + client.getPort();
		log("tcp connected " + peer);
		// 最长一帧: 20 + 0xFFFF
		byte[] buf = new byte[20 + 0xFFFF];
		int length = 0;
		try (Socket socket = client) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			int read;
			while ((read = in.read(buf, length, buf.length - length)) > 0) {
				length += read;
				while (true) {
					int head = findHead(buf, length);
					if (head > 0) {
						log("tcp <- " + peer + " skipped " + hex(Arrays.copyOf(buf, head)));
						System.arraycopy(buf, head, buf, 0, length - head);
						length -= head;
					}
					if (length < 18 || length < 20 + u16(buf, 16)) {
						break;
					}
					byte[] frame = Arrays.copyOf(buf, 20 + u16(buf, 16));
					System.arraycopy(buf, frame.length, buf, 0, length - frame.length);
					length -= frame.length;
					byte[] reply = answer(frame, peer);
					out.write(reply);
					out.flush();
				}
			}
		} catch (Exception e) {
			log("tcp error " + peer + ": " + e);
		}
		log("tcp closed " + peer);
	}

	/** 第一个帧头 (或缓存末尾不完整的帧头) 的位置 */
	static int findHead(byte[] buf, int length) {
		for (int i = 0; i < length; i++) {
			int j = 0;
			while (j < HEAD.length && i + j < length && buf[i + j] == HEAD[j]) {
				j++;
			}
			if (j == HEAD.length || i + j == length) {
				return i;
			}
		}
		return length;
	}

	static byte[] answer(byte[] frame, String peer) {
		int type = frame[15] & 0xFF;
		int zone = u16(frame, 13);
		byte[] data = Arrays.copyOfRange(frame, 18, frame.length - 2);
		log("tcp <- " + peer + " " + hex(frame) + "  no. " + (frame[5] & 0xFF) + " type 0x" + hex(new byte[] {frame[15]})
				+ " " + typeName(type) + ", zone 0x" + hex(Arrays.copyOfRange(frame, 13, 15)) + ", data [" + hex(data) + "]");
		byte[] result;
		synchronized (SkyDanceController.class) {
			if (type == 0x0A) {
				if (data.length < 1) {
					result = new byte[] {WRONG_VALUE};
				} else {
					zonesOn = data[0] != 0 ? zonesOn | zone : zonesOn & ~zone;
					result = new byte[] {SUCCESS};
				}
			} else if (type == 0x4A) {
				result = new byte[] {(byte) ((zonesOn & zone) != 0 ? 1 : 0)};
			} else if (type == 0x0B) {
				if (data.length < 2) {
					result = new byte[] {WRONG_VALUE};
				} else {
					zonesOn = (data[0] & 0xFF) | (data[1] & 0xFF) << 8;
					result = new byte[] {SUCCESS};
				}
			} else if (type == 0x4B) {
				result = new byte[] {(byte) zonesOn, (byte) (zonesOn >> 8)};
			} else if (type == 0x70) {
				result = new byte[0];
			} else if (type < 0x40) {
				settings.put(type, data);
				result = new byte[] {SUCCESS};
			} else {
				byte[] kept = settings.get(type - 0x40);
				result = kept == null ? new byte[0] : kept;
			}
		}
		byte[] reply = new byte[20 + result.length];
		System.arraycopy(HEAD, 0, reply, 0, 5);
		reply[5] = frame[5];
		System.arraycopy(deviceType, 0, reply, 6, 3);
		System.arraycopy(frame, 9, reply, 9, 2);
		System.arraycopy(ADDRESS, 0, reply, 11, 2);
		System.arraycopy(frame, 13, reply, 13, 2);
		reply[15] = (byte) (type + 0x80);
		reply[16] = (byte) (result.length >> 8);
		reply[17] = (byte) result.length;
		System.arraycopy(result, 0, reply, 18, result.length);
		reply[18 + result.length] = 0;
		reply[19 + result.length] = 0x7E;
		log("tcp -> " + peer + " " + hex(reply) + "  type 0x" + hex(new byte[] {reply[15]}) + ", data [" + hex(result)
				+ "], zones on 0x" + String.format("%04X", zonesOn));
		return reply;
	}

	static String typeName(int type) {
		switch (type) {
		case 0x01: return "static colour 1-5";
		case 0x03: return "common pattern";
		case 0x04: return "scene";
		case 0x05: return "mode";
		case 0x06: return "speed";
		case 0x07: return "brightness";
		case 0x08: return "colour switch";
		case 0x0A: return "switch";
		case 0x4A: return "switch query";
		case 0x0B: return "multi switch";
		case 0x4B: return "multi switch query";
		case 0x0C: return "play/stop";
		case 0x10: return "common pattern list";
		case 0x50: return "common pattern list query";
		case 0x70: return "type and zone query";
		default: return type < 0x40 ? "setting" : "query";
		}
	}

	static int u16(byte[] b, int at) {
		return (b[at] & 0xFF) << 8 | (b[at + 1] & 0xFF);
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02X", x));
		}
		return sb.toString();
	}

	static String quote(String s) {
		return "\"" + s.replace("\r", "\\r").replace("\n", "\\n") + "\"";
	}

	static void log(String line) {
		System.out.println(line);
		System.out.flush();
	}
}
