package com.ralvevex.mysignalsconnectkit.callbacks;

import android.bluetooth.BluetoothGattDescriptor;

import java.util.List;

/**
 * Implemented by the caller to follow descriptor discovery, writes and data found, reported one
 * characteristic at a time.
 */
public interface BluetoothManagerDescriptorsCallback {

	/**
	 * Called when all descriptors discovered for one Characteristic
	 * 
	 * @param gatt_descriptors
	 */
	void onDescriptorsFound(List<BluetoothGattDescriptor> gatt_descriptors);

	/**
	 * Called when write in descriptor has finished
	 * 
	 * @param gatt_descriptor
	 * @param status
	 */
	void onDescriptorWrite(BluetoothGattDescriptor gatt_descriptor, int status);

	/**
	 * Called when some data in descriptor is found
	 * @param gatt_descriptor
	 */
	void onDescriptorDataFound(BluetoothGattDescriptor gatt_descriptor);
}
