package com.ralvevex.mysignalsconnectkit.callbacks;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

/**
 * Implemented by users of BluetoothManagerHelper. onListDevicesFound receives the helper's own
 * accumulating list after every scan result, so it may repeat devices and keeps changing. Copy it
 * to keep a snapshot.
 */
public interface BluetoothManagerHelperCallback {
	
	/**
     * BluetoothManagerHelperCallback function.
     * Called with the list of devices found during the scan
     */
	void onListDevicesFound(ArrayList<BluetoothDevice> listDevicesFound);		              
	

	/**
     * BluetoothManagerHelperCallback function.
     * Called when the scan period ends and scanning has been stopped
     */
	void onManagerDidNotFoundDevices();

}// BluetoothManagerHelperCallback
