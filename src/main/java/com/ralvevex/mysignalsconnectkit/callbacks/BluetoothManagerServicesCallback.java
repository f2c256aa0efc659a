package com.ralvevex.mysignalsconnectkit.callbacks;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * Implemented by the caller to follow connection, service discovery, bonding and remote RSSI
 * reads. newState is passed through as an int state code.
 */
public interface BluetoothManagerServicesCallback {

	/**
	 * Called when connection with device has finished
	 * 
	 * @param remoteDevice
	 * @param newState
	 */
	void onConnectedToDevice(BluetoothDevice remoteDevice, int newState);

	/**
	 * Called when disconnection with device has finished
	 * 
	 * @param remoteDevice
	 * @param newState
	 */
	void onDisconnectFromDevice(BluetoothDevice remoteDevice, int newState);

	/**
	 * Called when all Gatt Services for current device have been discovered
	 * 
	 * @param gatt_services
	 */
	void onServicesFound(List<BluetoothGattService> gatt_services);

	void onBonded();

	void onBondedFailed();

	void onBondAuthenticationError(BluetoothGatt gatt);

	/**
	 * rssi arrives together with the status of the read that produced it.
	 */
	void onReadRemoteRssi(int rssi, int status);
}
