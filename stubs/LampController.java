/*
 * Stand-in for the Wi-Fi lamp controller device, written from the app's code
 * (com.soldanix.singlecolor.bean.SingleColorController, SingleColorCmdImpl, SingleColorCmdBuilder).
 *
 * Run: java stubs/LampController.java [addr=HHHHHH] [ROOM:LAMPS ...]
 *   ROOM is 1-7, LAMPS four characters 0/1 for lamps 1-4, e.g.  1:1111 2:1100 5:1000
 *   (rooms not given have no lamps). addr is its own 3-byte address in hex (default 0A1B2C).
 * It binds UDP 0.0.0.0:6455 and answers to the sender's address, port 6455 (the app's UdpSocket
 * binds the port it sends to, and sends to a broadcast address).
 *
 * Frame, both ways:  AA EE | frame no. | address (3) | type | length n | data (n) | crc (2) | EA
 *   (n + 11 bytes). Requests carry the address FF FF FF until the app has taken the device's address
 *   from the scan reply, then that address. The app never fills the crc (it goes out as 00 00), so it
 *   is not checked here and sent as 00 00. A reply has the request's frame number, this device's
 *   address and the request type + 0x80.
 * room = one bit per room (bit0 = room 1, 7F = all), lamps = bit0-3 for lamps 1-4.
 *   0x11 device scan                         -> 0x91 (no data)
 *   0x12 lamp scan  [room]                   -> 0x92 [room, lamps, 0, 0, 0 = last packet]
 *   0x13 light [rooms, lamps | 10 on / 20 off, b1, b2, b3, 255-ww3, ww3, b4, 255-ww4, ww4]
 *        stores brightness (0 when off) and ww of the lamps named that the room has -> 0x93
 *   0x14 timer [room, 1 on / 2 off, hour, min, days (bit0-6 Mon-Sun, 80 all seven), room,
 *        lamps | 10 on / 20 off / neither: the values, b1, b2, b3, 255-ww3, ww3, b4, 255-ww4, ww4],
 *        kept per room -> 0x94
 *   0x15 time check [century, year, month, day, hour, min, sec, weekday, 0], kept -> 0x95
 *   0x16 layout                              -> 0x96 [lamps of rooms 1 .. 7]
 *   0x17 brightness [room]                   -> 0x97 [room, lamps, b1, b2, b3, 255-ww3, ww3, b4, 255-ww4, ww4]
 *   0x18 delete room [room]: the room loses its lamps, values and timer -> 0x98
 * Anything else (its own or other replies, other addresses, other types, short data) is logged and
 * ignored. Each frame received and each reply is logged to stdout, one line.
 */

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class LampController {
	static final int PORT = 6455;
	/** 各请求类型 0x11 - 0x18 的名称与最少数据长度 */
	static final String[] NAMES = {"device scan", "lamp scan", "light", "timer", "time check", "layout", "brightness", "delete room"};
	static final int[] NEED = {0, 1, 10, 15, 9, 0, 1, 1};

	static byte[] address = {(byte) 0x0A, (byte) 0x1B, (byte) 0x2C};
	/** 房间 1-7 (下标 0 不用): 灯存在位, 亮度与暖白值 (与 0x17 回复的 [2] - [9] 同排列), 定时 */
	static int[] lamps = new int[8];
	static byte[][] values = new byte[8][8];
	static byte[][] timers = new byte[8][];
	static String clock = "not set";

	public static void main(String[] args) throws Exception {
		for (String arg : args) {
			if (arg.startsWith("addr=")) {
				for (int i = 0; i < 3; i++) {
					address[i] = (byte) Integer.parseInt(arg.substring(5 + 2 * i, 7 + 2 * i), 16);
				}
			} else {
				int room = Integer.parseInt(arg.substring(0, arg.indexOf(':')));
				String bits = arg.substring(arg.indexOf(':') + 1);
				for (int i = 0; i < 4; i++) {
					if (bits.charAt(i) == '1') {
						lamps[room] |= 1 << i;
					}
				}
			}
		}
		DatagramSocket socket = new DatagramSocket(new InetSocketAddress("0.0.0.0", PORT));
		log("listening on 0.0.0.0:" + PORT + " address " + hex(address, 3) + " layout " + layout());

		byte[] buf = new byte[4096];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			socket.receive(packet);
			String from = packet.getAddress().getHostAddress() + ":" + packet.getPort();
			int length = packet.getLength();
			String why = check(buf, length);
			int type = length > 6 ? buf[6] & 0xFF : 0;
			log("recv " + from + " " + hex(buf, length) + " type=0x" + Integer.toHexString(type)
					+ (why == null ? " " + NAMES[type - 0x11] : " ignored: " + why));
			if (why != null) {
				continue;
			}
			byte[] data = new byte[buf[7] & 0xFF];
			System.arraycopy(buf, 8, data, 0, data.length);
			byte[] reply = frame(buf[2], type + 0x80, answer(type, data));
			socket.send(new DatagramPacket(reply, reply.length, packet.getAddress(), PORT));
			log("send " + packet.getAddress().getHostAddress() + ":" + PORT + " " + hex(reply, reply.length)
					+ " type=0x" + Integer.toHexString(type + 0x80));
		}
	}

	/** null 表示是发给本设备的请求, 否则为忽略的原因 */
	static String check(byte[] f, int length) {
		if (length < 11 || f[0] != (byte) 0xAA || f[1] != (byte) 0xEE) {
			return "not a frame";
		}
		int n = f[7] & 0xFF;
		if (n + 11 > length || f[n + 10] != (byte) 0xEA) {
			return "bad length or tail";
		}
		int type = f[6] & 0xFF;
		if (type < 0x11 || type > 0x18) {
			return (type & 0x80) != 0 ? "a reply" : "unknown type";
		}
		boolean all = f[3] == (byte) 0xFF && f[4] == (byte) 0xFF && f[5] == (byte) 0xFF;
		if (!all && (f[3] != address[0] || f[4] != address[1] || f[5] != address[2])) {
			return "other address";
		}
		if (n < NEED[type - 0x11]) {
			return "data too short";
		}
		if ((type == 0x12 || type == 0x17 || type == 0x18) && room(f[8]) == 0) {
			return "no room";
		}
		return null;
	}

	/** 按请求更新状态, 返回回复的数据 */
	static byte[] answer(int type, byte[] d) {
		int room = type == 0x12 || type == 0x17 || type == 0x18 ? room(d[0]) : 0;
		switch (type) {
			case 0x12:
				return new byte[]{d[0], (byte) lamps[room], 0, 0, 0};
			case 0x13:
				for (int r = 1; r <= 7; r++) {
					if ((d[0] >> (r - 1) & 1) == 0) {
						continue;
					}
					int set = d[1] & lamps[r];
					boolean off = (d[1] & 0x20) != 0;
					// values: [0] b1 [1] b2 [2] b3 [3] 255-ww3 [4] ww3 [5] b4 [6] 255-ww4 [7] ww4
					if ((set & 1) != 0) {
						values[r][0] = off ? 0 : d[2];
					}
					if ((set & 2) != 0) {
						values[r][1] = off ? 0 : d[3];
					}
					if ((set & 4) != 0) {
						values[r][2] = off ? 0 : d[4];
						if (!off) {
							values[r][3] = d[5];
							values[r][4] = d[6];
						}
					}
					if ((set & 8) != 0) {
						values[r][5] = off ? 0 : d[7];
						if (!off) {
							values[r][6] = d[8];
							values[r][7] = d[9];
						}
					}
					if (set != 0) {
						log("room " + r + " now " + hex(values[r], 8) + (off ? " (off)" : ""));
					}
				}
				return new byte[0];
			case 0x14:
				for (int r = 1; r <= 7; r++) {
					if ((d[0] >> (r - 1) & 1) == 1) {
						timers[r] = d;
						log("room " + r + " timer " + (d[1] == 1 ? "on" : "off") + " at " + d[2] + ":" + d[3]
								+ " days 0x" + Integer.toHexString(d[4] & 0xFF) + " lamps 0x" + Integer.toHexString(d[6] & 0x0F)
								+ ((d[6] & 0x10) != 0 ? " switch on" : (d[6] & 0x20) != 0 ? " switch off" : " to the values"));
					}
				}
				return new byte[0];
			case 0x15:
				clock = String.format("%d%02d-%02d-%02d %02d:%02d:%02d weekday %d", d[0], d[1], d[2], d[3], d[4], d[5], d[6], d[7]);
				log("clock set to " + clock);
				return new byte[0];
			case 0x16:
				byte[] layout = new byte[7];
				for (int r = 1; r <= 7; r++) {
					layout[r - 1] = (byte) lamps[r];
				}
				return layout;
			case 0x17:
				byte[] b = new byte[10];
				b[0] = d[0];
				b[1] = (byte) lamps[room];
				System.arraycopy(values[room], 0, b, 2, 8);
				return b;
			case 0x18:
				lamps[room] = 0;
				values[room] = new byte[8];
				timers[room] = null;
				log("room " + room + " deleted, layout " + layout());
				return new byte[0];
			default:
				return new byte[0];
		}
	}

	/** 最低的置位为房间号, 与 app 的解析相同; 无房间位时为 0 (无灯) */
	static int room(byte mask) {
		for (int i = 0; i < 7; i++) {
			if ((mask >> i & 1) == 1) {
				return i + 1;
			}
		}
		return 0;
	}

	static byte[] frame(byte frameNumber, int type, byte[] data) {
		byte[] f = new byte[data.length + 11];
		f[0] = (byte) 0xAA;
		f[1] = (byte) 0xEE;
		f[2] = frameNumber;
		System.arraycopy(address, 0, f, 3, 3);
		f[6] = (byte) type;
		f[7] = (byte) data.length;
		System.arraycopy(data, 0, f, 8, data.length);
		f[f.length - 1] = (byte) 0xEA;
		return f;
	}

	static String layout() {
		StringBuilder sb = new StringBuilder();
		for (int r = 1; r <= 7; r++) {
			sb.append(r).append(':');
			for (int i = 0; i < 4; i++) {
				sb.append(lamps[r] >> i & 1);
			}
			sb.append(' ');
		}
		return sb.toString().trim();
	}

	static String hex(byte[] b, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(String.format(i == 0 ? "%02X" : " %02X", b[i]));
		}
		return sb.toString();
	}

	static void log(String line) {
		System.out.println(line);
		System.out.flush();
	}
}
