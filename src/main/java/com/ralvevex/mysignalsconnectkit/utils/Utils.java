/*
 * Turns hexadecimal text into raw bytes, one byte for each pair of digits.
 */
package com.ralvevex.mysignalsconnectkit.utils;

/**
 * Conversion helpers.
 */
public class Utils {

	/**
	 * Converts a hexadecimal string, two digits per byte in either case, to bytes
	 * @param hex the hexadecimal string, for example "0A1bFF"
	 * @return the bytes, for example {0x0A, 0x1B, 0xFF}
	 */
	public static byte[] hexStringToByteArray(String hex) {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			// Each pair parses to a value from 0 to 255, and the cast wraps values above 127, so
			// "FF" gives 255 and then byte -1. Non-hex digits throw NumberFormatException.
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}
}
