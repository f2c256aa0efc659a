package com.ralvevex.mysignalsconnectkit.utils;

/**
 * Constants shared by the library.
 */
public class StringConstants {

	/**
	 * UUID of the sensor device's main GATT service.
	 */
	public static final String kServiceMainUUID = "3c1f6e2a-8b4d-4f0e-9a57-21d6c0b8e413";
}
