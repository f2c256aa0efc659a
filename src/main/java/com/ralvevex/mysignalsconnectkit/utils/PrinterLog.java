/*
 * Sends every debug message of the library to Android's debug log under one fixed tag, so all of
 * it can be filtered together.
 */
package com.ralvevex.mysignalsconnectkit.utils;

import android.util.Log;

/**
 * Debug log of the library, written through android.util.Log.
 */
public class PrinterLog {

	private static final String TAG = "MySignalsConnectKit";

	/**
	 * Print a debug message
	 * @param logString message to log
	 */
	public static void printDebug(String logString) {
		Log.d(TAG, logString);
	}
}
