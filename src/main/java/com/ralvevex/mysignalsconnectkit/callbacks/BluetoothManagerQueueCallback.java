package com.ralvevex.mysignalsconnectkit.callbacks;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * Implemented by the caller to follow queued operations. There is one start call per descriptor
 * write or characteristic read, then a finish call once all operations of that kind have
 * completed.
 */
public interface BluetoothManagerQueueCallback {


  /**
   * Called when a operation of write in descriptor was started.
   * @param currentDescriptor: Current Descriptor when operation is started
   */
  void onStartWriteQueueDescriptor(BluetoothGattDescriptor currentDescriptor);


  /**
   * 
   * Called when a operation of read in characteristic was started.
   */
  void onStartReadCharacteristic(BluetoothGattCharacteristic currentCharacteristic);

  /**
   * Called when the write queue operation is finished
   */
  void onFinishWriteAllDescriptors();

  /**
   * Called when all characteristic reads are finished
   */
  void onFinishReadAllCharacteristics();

  /**
   * Called when a characteristic value changes
   * @param characteristic
   */
  void onCharacteristicChangedQueue(BluetoothGattCharacteristic characteristic);

}
