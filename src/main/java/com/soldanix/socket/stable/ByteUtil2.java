/*
 * Helpers that mask with 0xFF to treat bytes as unsigned, and that split or join 16-bit values
 * high byte first.
 */
package com.soldanix.socket.stable;

/**
 * 字节与整数的转换；两字节字段为大端（高字节在前）。
 */
public class ByteUtil2 {
	private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

	/**
	 * 转为大写十六进制文本，字节之间用空格分隔，如 {0xAA, 0xEE, 0x01} -> "AA EE 01"
	 */
	public static String bytesToHex(byte[] bytes) {
		// Three chars per byte covers two hex digits and one separator.
		StringBuilder sb = new StringBuilder(bytes.length * 3);
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			// Masking after the shift removes the sign-extended bits, so (byte) 0xAE gives index
			// 0x0A, which is 'A', rather than a negative index.
			sb.append(HEX_CHARS[(bytes[i] >> 4) & 0x0F]);
			sb.append(HEX_CHARS[bytes[i] & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * 无符号字节转int，0x80..0xFF 得到 128..255
	 */
	public static int byteToInt(byte b) {
		return b & 0xFF;
	}

	/**
	 * 两个字节（大端）转无符号int，如 {0x01, 0x02} -> 258
	 */
	public static int byte2Toint(byte[] bytes) {
		// Reads only indices 0 and 1, so the array must hold at least two bytes.
		return ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
	}

	/**
	 * int 转一个字节的数组（取低8位）
	 */
	public static byte[] intToByteArray1(int value) {
		return new byte[] { (byte) (value & 0xFF) };
	}

	/**
	 * int 转两个字节的数组（大端，取低16位），如 258 -> {0x01, 0x02}
	 */
	public static byte[] intToByteArray2(int value) {
		// Bits above 16 are lost: 65538 becomes {0x00, 0x02}.
		return new byte[] { (byte) ((value >> 8) & 0xFF), (byte) (value & 0xFF) };
	}

	/**
	 * int 转 byte（取低8位），如 255 -> (byte) 0xFF
	 */
	public static byte intToByte(int value) {
		return (byte) (value & 0xFF);
	}
}
