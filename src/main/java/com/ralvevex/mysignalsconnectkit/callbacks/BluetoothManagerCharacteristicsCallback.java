package com.ralvevex.mysignalsconnectkit.callbacks;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * Implemented by the caller to follow characteristic discovery, reads, writes and value changes.
 * Status values are passed through as given; this interface gives them no meaning of its own.
 */
public interface BluetoothManagerCharacteristicsCallback {

	/**
	 * Called when all Gatt Characteristics discovered in Gatt Service
	 * 
	 * @param gatt_characteristics
	 * @param gatt_service
	 */
	void onCharacteristicsFound(List<BluetoothGattCharacteristic> gatt_characteristics, BluetoothGattService gatt_service);

	/**
	 * Called when a characteristic value changes
	 * 
	 * @param characteristic
	 */
	void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);

	/**
	 * Called when subscribe in Characteristic finished
	 * 
	 * @param characteristic
	 *            : subscribed Characteristic
	 * @param isSuccess
	 *            : if the subscription succeeded
	 */
	void onCharacteristicSubscribed(BluetoothGattCharacteristic characteristic, boolean isSuccess);

	/**
	 * Called when write in Characteristic finished
	 * @param characteristic
	 * @param status : if write was well
	 */
	void onCharacteristicWritten(BluetoothGattCharacteristic characteristic, int status);

	/**
	 * Called when all characteristic writes are finished
	 */
	void onFinishWriteAllCharacteristics();

	/**
	 * Called when init write in characteristic operation
	 */
	void onStartWriteCharacteristic(BluetoothGattCharacteristic characteristic, int status);

	/**
	 * Called when a read of the given characteristic begins. Unlike the write counterpart, no
	 * status is passed.
	 */
	void onStartReadCharacteristic(BluetoothGattCharacteristic characteristic);
}
