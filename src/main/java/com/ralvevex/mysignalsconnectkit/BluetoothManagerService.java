package com.ralvevex.mysignalsconnectkit;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralvevex.mysignalsconnectkit.callbacks.BluetoothManagerCharacteristicsCallback;
import com.ralvevex.mysignalsconnectkit.callbacks.BluetoothManagerDescriptorsCallback;
import com.ralvevex.mysignalsconnectkit.callbacks.BluetoothManagerQueueCallback;
import com.ralvevex.mysignalsconnectkit.callbacks.BluetoothManagerServicesCallback;
import com.ralvevex.mysignalsconnectkit.utils.PrinterLog;
import com.ralvevex.mysignalsconnectkit.utils.StringConstants;
import com.ralvevex.mysignalsconnectkit.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Companions service to connect and other operations with the Bluetooth device
 */
@SuppressLint("DefaultLocale")
public class BluetoothManagerService {

	// VARIABLES:
	public boolean forceDiscoverPeripherals;
	private static BluetoothManagerService instance = null;
	private Context context;
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Standard Bluetooth Client Characteristic Configuration descriptor UUID (0x2902). Writing it
	 * switches notifications on the peripheral.
	 */
	private static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

	private BluetoothGatt mCurrentGatt;
	private BluetoothDevice currentDevice;
	private BluetoothManagerServicesCallback servicesCallback;
	private BluetoothManagerCharacteristicsCallback characteristicsCallback;
	private BluetoothManagerDescriptorsCallback descriptorsCallback;
	private BluetoothManagerQueueCallback queueCallback;
	private LinkedBlockingQueue<BluetoothGattCharacteristic> characteristicReadQueue = new LinkedBlockingQueue<BluetoothGattCharacteristic>();
	private LinkedBlockingQueue<BluetoothGattCharacteristic> characteristicWriteQueue = new LinkedBlockingQueue<BluetoothGattCharacteristic>();
	private LinkedBlockingQueue<BluetoothGattDescriptor> descriptorWriteQueue = new LinkedBlockingQueue<BluetoothGattDescriptor>();
	private HashMap<BluetoothGattCharacteristic,byte []> charactericticsWriteData = new HashMap<BluetoothGattCharacteristic,byte []> ();
	private ArrayList <String> subscribedCharacteristics;
	private HashMap<String, Boolean>arraySubscribeStatus = new HashMap<String, Boolean>();
	private boolean queueStatus;
	public boolean exit;
	private boolean unsubscribeDescriptor;

	/**
	 * Singleton instance
	 * @return {@link BluetoothManagerService} instance
	 */
	public static BluetoothManagerService getInstance(){
		// Lazy creation without synchronization. The first call should come from a single thread,
		// or two instances can appear.
		if(instance == null){
			instance = new BluetoothManagerService();
		}
		return instance;
	}

	/**///////////////////////////////////////////////////////////////////////////////////////////**/
	/**///////////////////////////////// BLUETOOTH ///////////////////////////////////////////////**/
	/**///////////////////////////////////////////////////////////////////////////////////////////**/

	private final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context contextItem, Intent intent) {
			String action = intent.getAction();

			/** Action fired when device bond state has changed */
			if(action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
				// BluetoothDevice.ERROR is the fallback when the extra is missing, and it matches
				// none of the branches.
				final int state = 				intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);

				if(state == BluetoothDevice.BOND_BONDING) {
					/** Device is bonding */
					printDebug("bonding!");
				}
				else if(state == BluetoothDevice.BOND_BONDED) {
					/** Device is bonded */
					printDebug("bonded!");
					// The receiver unregisters itself once bonding succeeds or fails. initialize
					// must run again to observe another bond attempt.
					if(servicesCallback != null){
						servicesCallback.onBonded();
					}
					try{
						if(bondReceiver != null){
							contextItem.unregisterReceiver(bondReceiver);
						}
					}catch(Exception e){}
				}
				else {
					// BOND_NONE right after BOND_BONDING is a failed attempt. Any other BOND_NONE
					// leaves the receiver registered.
					if(state == BluetoothDevice.BOND_NONE && BluetoothDevice.BOND_BONDING != intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR)) {    /** Device is not bonded */
						printDebug("not bonded!");
					} else if(state == BluetoothDevice.BOND_NONE) {
					if(servicesCallback != null){
						servicesCallback.onBondedFailed();
					}
					try{
						if(bondReceiver != null){
							contextItem.unregisterReceiver(bondReceiver);
						}
					}catch(Exception e){}

				 }
				}
			}
		}
	};

	/**
	 * Returns false without a connection. The value itself arrives later in onReadRemoteRssi.
	 */
	public boolean readRemoteRSSI(){
		if(mCurrentGatt != null){
			return mCurrentGatt.readRemoteRssi();
		}else{
			return false;
		}
	}


	/**
	 * Initializes a reference to the local Bluetooth adapter
	 * @param ctx of the application
	 * @return true if initialized
	 */
	public boolean initialize(Context ctx) {
		// The stored context is later used to unregister the bond receiver, so it should be the
		// one that registers it below.
		this.context = ctx;
		IntentFilter filter = null;

		try{

			if (mBluetoothManager == null) {
				mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
				if (mBluetoothManager == null) {
					printDebug("Unable to initialize BluetoothManager.");
					return false;
				}
			}
			// Resets per-session flags and the subscription list. Subscriptions recorded before a
			// re-initialize are forgotten.
			forceDiscoverPeripherals = false;
			mBluetoothAdapter = mBluetoothManager.getAdapter();
			exit = false;

			unsubscribeDescriptor = false;
			subscribedCharacteristics = new ArrayList<String>();
			queueStatus = false;
			filter = new IntentFilter();
			filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		}catch(Exception e){}

		// Unregistering first keeps the receiver registered at most once. unregisterReceiver
		// throws when the receiver isn't registered, and that is ignored.
		try{
			if(bondReceiver != null){
				ctx.unregisterReceiver(bondReceiver);
			}
		}catch(Exception e){}

		try{
			ctx.registerReceiver(bondReceiver, filter);
		}catch(Exception e){}

		if (mBluetoothAdapter == null) {
			printDebug("Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}


	/**
	 * Disconnects an existing connection or cancel a pending connection. The disconnection result
	 * is reported asynchronously through the {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)} callback.
	 * {@link BluetoothManagerService#mGattCallback} method for callback information.
	 */
	public void disconnectDevice() {
		// Without a connection, nothing is unregistered or disconnected. The outcome arrives in
		// onConnectionStateChange, which closes the connection.
		if (mBluetoothAdapter == null || mCurrentGatt == null) {
			printDebug("BluetoothAdapter not initialized");
			return;
		}

		try{
			if(bondReceiver != null){
				context.unregisterReceiver(bondReceiver);
			}
		}catch(Exception e){}

		try{
			mCurrentGatt.disconnect();
		}catch(Exception e){}
	}


	public void singleClose() {

		try{
			if(bondReceiver != null){
				context.unregisterReceiver(bondReceiver);
			}
		}catch(Exception e){}

		mCurrentGatt.close();
	}


	/**
	 *
	 * Close BLE connection and disconnect device
	 * After closing this method all data have to be retrieved again
	 */
	public void close() {

		try{
			if(bondReceiver != null){
				context.unregisterReceiver(bondReceiver);
			}
		}catch(Exception e){}

		if (mCurrentGatt == null) {
			return;
		}

		// Disconnect is requested before close, and mCurrentGatt is cleared. Afterwards
		// getServices, readRSSI, gattClose and singleClose throw until a new connection is made.
		try{
			mCurrentGatt.disconnect();
			mCurrentGatt.close();
			mCurrentGatt = null;
		}catch(Exception e){}

		printDebug("closed service");
	}

	public void unregisterBondNotification(){
		try{
			if(bondReceiver != null){
				context.unregisterReceiver(bondReceiver);
			}
		}catch(Exception e){}
	}

	/**
	 *
	 * Close BLE connection and disconnect device
	 * After closing this method all data have to be retrieved again
	 */
	public void serviceDestroy() {
		// Closes without a prior disconnect and clears the reference.
		try{
			if(mCurrentGatt != null){
				mCurrentGatt.close();
			}
			mCurrentGatt = null;
		}catch(Exception e){}
	}

	public void readRSSI(){
		mCurrentGatt.readRemoteRssi();
	}


	/**
	 *
	 * Check whether the given device is the current {@link BluetoothDevice}
	 * @param device like {@link BluetoothDevice}
	 * @return true if it is the current device
	 */
	public boolean isSelectedCurrentDevice(final BluetoothDevice device) {
		if (device.equals(currentDevice)) {
			return true;
		}
		else {
			return false;
		}
	}


	/**
	 *
	 * Connects to the GATT server hosted on the Bluetooth LE device.
	 * The connection result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)} callback.
	 * {@link BluetoothManagerService#mGattCallback} method for callback information
	 * @param context The context
	 * @return Return true if the connection is initiated successfully. The connection result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)} callback.
	 */
	public boolean connectToCurrentDevice(Context context) {
		if (currentDevice == null) {
			return false;
		}

		return connectToDevice(currentDevice, context);
	}


	/**
	 * Connects to the GATT server hosted on the Bluetooth LE device.
	 *
	 * @param device The device for the connect
	 * @param ctx The context
	 * @return Return true if the connection is initiated successfully. The connection result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)} callback.
	 *
	 */
	public boolean connectToDevice(BluetoothDevice device, Context ctx) {

		if (device == null) {
			return false;
		}

		final String address = device.getAddress();
		printDebug("Device address: " + address);


		// Queues are cleared so operations left from an earlier device are not started against
		// this one. currentDevice is replaced even when the checks below fail.
		emptyWriteQueue();
		emptyReadQueue();
		emptyDescriptorQueue();
		currentDevice = device;
		if (mBluetoothAdapter == null || address == null) {
			printDebug("BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		final BluetoothDevice deviceItem = mBluetoothAdapter.getRemoteDevice(address);
		if (deviceItem == null) {
			printDebug("Device not found.  Unable to connect.");
			return false;
		}

		try{
			// autoConnect false requests a direct connection. Every connection shares the single
			// mGattCallback, which reads this singleton's state.
			mCurrentGatt = device.connectGatt(ctx, false, mGattCallback);
		}catch(Exception e){}

		printDebug("Trying to create a new connection.");
		return true;
	}


	/**
	 * Refresh the cached GATT values through the hidden refresh method
	 * @param gatt the gatt
	 * @return boolean
	 */
	private boolean refreshDeviceCache(BluetoothGatt gatt){
		// Calls BluetoothGatt's non-public refresh method by reflection. If it is absent or
		// throws, the result is false.
		try {
			Method refresh = gatt.getClass().getMethod("refresh");
			if(refresh != null) {
				return (Boolean) refresh.invoke(gatt);
			}
		}
		catch(Exception e) {
			printDebug("An exception occured while refreshing device");

		}
		return false;
	}

	/**
	 *
	 * Disable notifications for a given characteristic
	 * @param characteristic The characteristic to disable notifications for
	 * @return {@code Boolean}
	 * Return true if successfully
	 */
	@SuppressLint("NewApi")
	private boolean disableNotificationsForCharacteristic(BluetoothGattCharacteristic characteristic) {
		try{

			// Local delivery is turned off before the descriptor write tells the peripheral to
			// stop.
			if(mCurrentGatt.setCharacteristicNotification(characteristic, false) == false) {
				printDebug("cannot unsubscribe characteristic");
				return false;
			}

			final UUID uuid = UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG);
			final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(uuid);

			// Without a configuration descriptor the peripheral side can't be changed. The local
			// notification state set above stays as it is.
			if (descriptor == null) {
				return false;
			}

			characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			boolean statusValue = descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			final boolean status = mCurrentGatt.writeDescriptor(descriptor);
			printDebug("unsubscribe characteristic");

			if(!statusValue || !status){
				return false;
			}

			return true;

		}catch(Exception e){
			return false;
		}
	}



	/**
	 * Enable notifications for a given characteristic
	 * @param characteristic The characteristic to read
	 * @return {@code Boolean}
	 * Return true if successfully
	 */
	@SuppressLint("NewApi")
	private boolean enableNotificationsForCharacteristic(BluetoothGattCharacteristic characteristic) {
		try{

			// Two steps are needed. setCharacteristicNotification routes onCharacteristicChanged
			// to this app, and writing the configuration descriptor asks the peripheral to send
			// notifications. The descriptor write completes in onDescriptorWrite.
			if(mCurrentGatt.setCharacteristicNotification(characteristic, true) == true) {

				final UUID uuid = UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG);
				final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(uuid);

				if (descriptor == null) {
					return false;
				}
				printDebug("pass to suscribe characteristic : " + characteristic.getUuid().toString().toUpperCase());

				characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

				boolean statusValue = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				final boolean status = mCurrentGatt.writeDescriptor(descriptor);
				if(!statusValue || !status){
					printDebug("cannot subscribe characteristic here - " + characteristic.getUuid().toString());
					return false;
				}

				printDebug("subscribed characteristic - " + characteristic.getUuid().toString());
				return true;

			} else{
				printDebug("cannot subscribe characteristic");
			}

		}catch(Exception e){
		}
		printDebug("cannot subscribe characteristic - " + characteristic.getUuid().toString());
		return false;
	}


	/**
	 * Check if the {@link BluetoothGattCharacteristic} is able to be notificable
	 * @param characteristic The characteristic to check
	 * @return {@code Boolean}
	 * Return true if it is able.
	 */
	private static boolean isCharactericticNotifycable(BluetoothGattCharacteristic characteristic) {
		try{
			final int charaProp = characteristic.getProperties();

			if (characteristic == null || (charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) <= 0) {
				return false;
			}

		}catch(Exception e){
			return false;
		}
		return true;
	}


	/**
	 *
	 * Subscribe to the given {@link BluetoothGattCharacteristic}
	 * @param characteristic The characteristic to be subscribed
	 * @return {@code Boolean}
	 * Return true if the characteristic is notificable.
	 */
	private boolean subscribeToCharacteristic(final BluetoothGattCharacteristic characteristic) {
		// (Check for NOTIFY attribute)
		if (isCharactericticNotifycable(characteristic)) {

			final boolean status = enableNotificationsForCharacteristic(characteristic);

			// The return value only reports that the characteristic passed the notify check. A
			// failed enable is just logged.
			if (status) {
				printDebug("register notification");
			} else {
				printDebug("not register notification");
			}
			return true;
		}
		return false;
	}

	private boolean unsubscribeToCharacteristic(final BluetoothGattCharacteristic characteristic) {
		return disableNotificationsForCharacteristic(characteristic);
	}


	/**
	 * Request a read on a given {@link BluetoothGattCharacteristic}. The read result is reported
	 * asynchronously through the {@link BluetoothGattCallback#onCharacteristicRead(BluetoothGatt, BluetoothGattCharacteristic, int)}
	 * callback.
	 * Callback reports the value obtained from the remote device.
	 * @param characteristic The characteristic to read from.
	 */
	private void readCharacteristic(final BluetoothGattCharacteristic characteristic) {
		mCurrentGatt.readCharacteristic(characteristic);
	}

	/**
	 * Request a read on a given {@link BluetoothGattDescriptor}. The read result is reported
	 * asynchronously through the {@link BluetoothGattCallback#onDescriptorRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattDescriptor, int)}
	 * callback.
	 * @param descriptor The descriptor to read from.
	 */
	private void readDescriptor(final BluetoothGattDescriptor descriptor) {
		mCurrentGatt.readDescriptor(descriptor);
	}

	/**
	 *
	 * Read all values from given {@link BluetoothGattService}
	 * @param service {@link BluetoothGattService} to read from.
	 */
	public void readCharacteristicsForService(BluetoothGattService service) {

		List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();

		if (characteristicsCallback != null) {
			characteristicsCallback.onCharacteristicsFound(characteristics, service);
		}

	}


	/**
	 *
	 * Read descriptors values from given {@link BluetoothGattCharacteristic}
	 * @param characteristic {@link BluetoothGattCharacteristic} to read from.
	 */
	private void readDescriptorsForCharacteristic(final BluetoothGattCharacteristic characteristic) {
		final List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
		if (descriptorsCallback != null) {

			descriptorsCallback.onDescriptorsFound(descriptors);
		}
	}

	/**
	 *
	 * Write a given {@link BluetoothGattCharacteristic}
	 * @param characteristic {@link BluetoothGattCharacteristic} to write
	 * @return Status of writing characteristic. Returns true if the write operation was initiated successfully
	 */
	private boolean writeCharacteristic(final BluetoothGattCharacteristic characteristic) {
		return mCurrentGatt.writeCharacteristic(characteristic);
	}

	/**
	 *
	 * Write a given {@link BluetoothGattDescriptor}
	 * @param descriptor {@link BluetoothGattDescriptor} to write
	 * @return Status of writing descriptor. Returns true if the write operation was initiated successfully
	 */
	private boolean writeDescriptor(final BluetoothGattDescriptor descriptor) {
		return mCurrentGatt.writeDescriptor(descriptor);
	}

	/**
	 * Register the given {@link BluetoothManagerCharacteristicsCallback} listener
	 * @param callback {@link BluetoothManagerCharacteristicsCallback} to be called.
	 */
	public void setCharacteristicsCallback(BluetoothManagerCharacteristicsCallback callback) {
		this.characteristicsCallback = callback;
	}

	/**
	 * Register the given {@link BluetoothManagerDescriptorsCallback} listener
	 * @param callback {@link BluetoothManagerDescriptorsCallback} to be called.
	 */
	public void setDescriptorsCallback(BluetoothManagerDescriptorsCallback callback) {
		this.descriptorsCallback = callback;
	}

	/**
	 * Register the given {@link BluetoothManagerServicesCallback} listener
	 * @param callback {@link BluetoothManagerServicesCallback} to be called.
	 */
	public void setServicesCallback(BluetoothManagerServicesCallback callback) {
		this.servicesCallback = callback;
	}

	/**
	 * Register the given {@link BluetoothManagerQueueCallback} listener
	 * @param callback {@link BluetoothManagerQueueCallback} to be called.
	 */
	public void setQueueCallback(BluetoothManagerQueueCallback callback) {
		this.queueCallback = callback;
	}

	/**
	 *
	 * Get all connected devices
	 * @return A {@code List} of connected {@link BluetoothDevice}
	 */
	public List<BluetoothDevice> getConnectedDevices() {
		/* Return null if there is not GATT instance. */
		if (mCurrentGatt == null) {
			return null;
		}

		List<BluetoothDevice> connected;
		try{
			connected = mBluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
		}catch(Exception e){
			connected = null;
		}

		return connected;
	}


	/**
	 * Verify if device is alredy connected
	 * @param device Bluetooth device
	 * @return device status
	 */
	private boolean isDeviceAlreadyConnected(BluetoothDevice device){
		try{
			List<BluetoothDevice> connectedDevices = getConnectedDevices();

			// null covers both no connection and a failed query.
			if(connectedDevices == null){
				return false;
			}

			// Matches by name, not address, so devices sharing a name count as connected. Any
			// exception yields false.
			for (BluetoothDevice dev : connectedDevices) {
				if (dev.getName().equals(device.getName())) {
					return true;
				}
			}
		}catch(Exception e){

		}

		return false;
	}

	public boolean discoverServices() {
		if (mCurrentGatt == null) {
			return false;
		}
		return mCurrentGatt.discoverServices();
	}

	/**
	 *
	 * Get the list of {@link BluetoothGattService} with all the information like {@link BluetoothGattCharacteristic} or
	 * {@link BluetoothGattDescriptor}
	 * @return List of {@link BluetoothGattService}
	 */
	public List<BluetoothGattService> getServices() {

		return mCurrentGatt.getServices();
	}

	/**
	 * Subscribe to the characteristic of the given {@link BluetoothGattDescriptor}
	 * @param characteristic The characteristic to be subscribe
	 * @return Return the status of suscription status
	 */
	private boolean subscribeToDescriptorQueue(final BluetoothGattCharacteristic characteristic) {
		final boolean status = enableNotificationsForCharacteristic(characteristic);

		if (status) {
			printDebug("register notification");
		} else {
			printDebug("not register notification");
			// No onDescriptorWrite follows to advance the queue
			emptyDescriptorQueue();
		}
		return status;
	}

	/**
	 * Unsubscribe from the characteristic of the given {@link BluetoothGattDescriptor}
	 * @param characteristic The characteristic to be unsubscribed
	 * @return Return the status of unsuscription status
	 */
	private boolean unsubscribeToDescriptorQueue(final BluetoothGattCharacteristic characteristic) {
		final boolean status = disableNotificationsForCharacteristic(characteristic);

		if (status) {
			printDebug("register notification");
		} else {
			printDebug("not register notification");
			// No onDescriptorWrite follows to advance the queue
			emptyDescriptorQueue();
		}
		return status;
	}



	/**
	 * Subscribe to the characteristic of the given {@link BluetoothGattDescriptor}
	 * @param descriptor The descriptor for the characteristic to be subscribe
	 */
	private void subscribeToDescriptor(final BluetoothGattDescriptor descriptor) {
		final BluetoothGattCharacteristic charac = descriptor.getCharacteristic();
		final String uuidCharact = charac.getUuid().toString();

		// (Check for NOTIFY attribute)
		if (isCharactericticNotifycable(charac)) {

			// Checking whether characteristic or descriptor is already subscribed
			if (!hasUUIDSubscribedCharacteristic(uuidCharact)){
				//If not Subscribed yet, then add characteristic or descriptor to the String Array
				subscribedCharacteristics.add(uuidCharact);
				// unsubscribeDescriptor is one shared flag, read back in onDescriptorRead. If a
				// subscribe and an unsubscribe are both issued before the first descriptor read
				// completes, both reads act on the value set last.
				unsubscribeDescriptor = false;
				// The descriptor read only triggers the change: onDescriptorRead then enables
				// notifications. The subscribed callback below therefore fires before
				// notifications are on.
				readDescriptor(descriptor);
				if(characteristicsCallback != null){
					characteristicsCallback.onCharacteristicSubscribed(charac, unsubscribeDescriptor);
				}

			} else {
				printDebug("not susbcribed");
			}

		} else {
			printDebug("not notificable");
		}
	}


	/**
	 * Unsubscribe to the characteristic of the given {@link BluetoothGattDescriptor}
	 * @param descriptor The descriptor for the characteristic to be unsubscribed
	 */
	private void unsubscribeToDescriptor(final BluetoothGattDescriptor descriptor) {
		final BluetoothGattCharacteristic charac = descriptor.getCharacteristic();
		final String uuidCharact = charac.getUuid().toString();

		// (Check for NOTIFY attribute)
		if (isCharactericticNotifycable(charac)) {

			// Checking whether characteristic or descriptor is already subscribed
			if (hasUUIDSubscribedCharacteristic(uuidCharact)){
				//If already Subscribed, then remove characteristic or descriptor from the String Array
				subscribedCharacteristics.remove(uuidCharact);
				unsubscribeDescriptor = true;

				readDescriptor(descriptor);
				if(characteristicsCallback != null){
					characteristicsCallback.onCharacteristicSubscribed(charac, unsubscribeDescriptor);
				}

			} else {
				printDebug("descriptor not subscribed");
			}

		} else {
			printDebug("descriptor not notificable");
		}
	}

	/**
	 * Check if the given characteristic's {@link UUID} is suscribed
	 * @param uuidCharac The characteristic {@link UUID} to be check
	 * @return Return true if it is suscribed
	 */
	private boolean hasUUIDSubscribedCharacteristic(final String uuidCharac){
		boolean status = false;
		// Exact match on UUID.toString(), which is lower-case. arraySubscribeStatus uses
		// upper-case keys, so the two key sets do not mix.
		for (String currentUUID : subscribedCharacteristics){
			if (currentUUID.equals(uuidCharac)){
				status = true;
				break;
			}
		}
		return status;
	}

	/**
	 * Check if the given {@link BluetoothGattDescriptor}'s parent is suscribed
	 * @param descriptor The descriptor to be check
	 * @return Return true if it is suscribed
	 */
	private boolean isDescriptorSubscribed(final BluetoothGattDescriptor descriptor){
		return hasUUIDSubscribedCharacteristic(descriptor.getCharacteristic().getUuid().toString());
	}

	/**
	 * Check if the {@link Thread} is waiting for some operation on bluetooth
	 * @return Return true if the {@link Thread} is waiting
	 */
	private static boolean waitIdle() {
		// 300 / 10 = 30, so the loop sleeps 29 times for 200 ms, about 5.8 s, and ends with i at
		// 0.
		int i = 300;
		i /= 10;
		while (--i > 0) {
			try {

				Thread.sleep(200);
			} catch (final InterruptedException e) {
			}
		}

		if (i > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Add descriptor to the write queue list.
	 * Descriptors will continue subscribing until the whole queue finish
	 * @param descriptor the descriptor to add to the queue
	 * @return status
	 */
	private boolean addToDescriptorWriteQueue(final BluetoothGattDescriptor descriptor) {
		if (mBluetoothAdapter == null || mCurrentGatt == null) {
			printDebug("BluetoothAdapter not initialized");
			return false;
		}

		return descriptorWriteQueue.add(descriptor);
	}

	/**
	 * Add the {@link BluetoothGattDescriptor} informs the system that we handle a particular Notification
	 * It also sends a message to the client's characteristic that it should alert the client upon a change
	 * @param descriptor the descriptor to be suscribed
	 */
	@Deprecated
	private void writeGattDescriptorQueue(BluetoothGattDescriptor descriptor, final boolean subscribe) {
		addToDescriptorWriteQueue(descriptor);

		if (descriptorWriteQueue.size() == 1){
			if (subscribe){
				subscribeToDescriptorQueue(descriptor.getCharacteristic());
			}else{
				unsubscribeToDescriptorQueue(descriptor.getCharacteristic());
			}
		}
	}


	/**
	 * Queues the characteristic's configuration descriptor and records whether to enable or
	 * disable it. Only the head of descriptorWriteQueue is in flight. The write starts here only
	 * when the queue was empty before; otherwise onDescriptorWrite starts it after the earlier
	 * ones complete.
	 */
	public void writeCharacteristicSubscription(final BluetoothGattCharacteristic characteristic,
	                                            final boolean subscribe) {

		final UUID uuid = UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG);
		final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(uuid);
		addToDescriptorWriteQueue(descriptor);

		arraySubscribeStatus.put(characteristic.getUuid().toString().toUpperCase(), subscribe);

		if (descriptorWriteQueue.size() == 1){
			if (subscribe){
				subscribeToDescriptorQueue(characteristic);
			}else{
				unsubscribeToDescriptorQueue(characteristic);
			}
		}
	}

	/**
	 * Add characteristic to the read queue
	 * @param characteristic The characteristic to read from.
	 * @return The {@link BluetoothGattCharacteristic} added, or null if Bluetooth was not initialized
	 */
	private BluetoothGattCharacteristic addToCharacteristicReadQueue(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mCurrentGatt == null) {
			printDebug("BluetoothAdapter not initialized");
			return null;
		}

		characteristicReadQueue.add(characteristic);

		return characteristic;
	}

	/**
	 * Empty read characteristic queue
	 */
	private void emptyReadQueue(){
		characteristicReadQueue.clear();
	}

	/**
	 * Empty write characteristic queue
	 */
	private void emptyWriteQueue(){
		characteristicWriteQueue.clear();
	}

	/**
	 * Empty descriptor queue
	 */
	private void emptyDescriptorQueue(){
		descriptorWriteQueue.clear();
	}


	/**
	 * Read a given {@link BluetoothGattCharacteristic}.  The read result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 * @param characteristic The characteristic to read from.
	 * @return The status of reading characteristic. False if Bluetooth was not initialized
	 */
	private boolean readCharacteristicQueue(BluetoothGattCharacteristic characteristic) {
		// Returns true only when the read starts at once. A read queued behind others returns
		// false and is started later from onCharacteristicRead.
		if (mBluetoothAdapter == null || mCurrentGatt == null) {
			printDebug("BluetoothAdapter not initialized");
			return false;
		}
		addToCharacteristicReadQueue(characteristic);

		if (characteristicReadQueue.size() == 1)
			return mCurrentGatt.readCharacteristic(characteristic);
		else
			return false;
	}

	/**
	 * Read a given {@link BluetoothGattCharacteristic}.  The read result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 * @param characteristicUUID The characteristic UUID to be read from within the service
	 * @param serviceUUID The service UUID to be read from
	 * @return The status of reading characteristic. False if Bluetooth was not initialized
	 */
	private boolean readCharacteristicQueue(String characteristicUUID, String serviceUUID) {
		if (mBluetoothAdapter == null || mCurrentGatt == null) {
			printDebug("BluetoothAdapter not initialized");
			return false;
		}
		// getService returns null when the service is unknown, and the next line then throws.
		final BluetoothGattService service = mCurrentGatt.getService(UUID.fromString(serviceUUID));
		final BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characteristicUUID));

		return readCharacteristicQueue(characteristic);
	}



	/**
	 * Write a single byte value to a given {@link BluetoothGattCharacteristic}.  The write result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onCharacteristicWrite(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 * @param characteristic The characteristic to write
	 * @param nValue The value to write
	 * @return The status for writing the characteristic
	 */
	private boolean writeCustomCharacteristic(final BluetoothGattCharacteristic characteristic, int nValue) {
		// Only the low byte is sent. For example, 300 is 0x12C and 300 & 0xFF gives 0x2C (44); -1
		// gives 0xFF.
		byte[] value = new byte[1];
		value[0] = (byte) (nValue & 0xFF);

		return writeCustomCharacteristic(characteristic, value);
	}


	/**
	 * Write a given {@link BluetoothGattCharacteristic}.  The write result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onCharacteristicWrite(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 * @param characteristic The characteristic to write
	 * @param data The byte to write in Hexadecimal
	 * @return The status for writing the characteristic
	 */
	@SuppressLint("NewApi")
	private boolean writeCustomCharacteristic(final BluetoothGattCharacteristic characteristic, String data) {
		return writeCustomCharacteristic(characteristic, Utils.hexStringToByteArray(data));
	}


	/**
	 * Write a given {@link BluetoothGattCharacteristic}.  The write result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onCharacteristicWrite(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 * @param characteristic The characteristic to write
	 * @param data The bytes to write
	 * @return The status for writing the characteristic
	 */
	@SuppressLint("NewApi")
	private boolean writeCustomCharacteristic(final BluetoothGattCharacteristic characteristic, byte [] data) {

		try{
			if (characteristic == null) {
				printDebug("characteristic not found!");
				return false;
			} else {
				characteristic.setValue(data);
				// The default write type is write with response. onCharacteristicWrite follows
				// each write and drives the write queue.
				characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

				boolean status = mCurrentGatt.writeCharacteristic(characteristic);
				printDebug("writing characteristic status: " + (status ? "TRUE" : "FALSE") + " - characteristic: " + characteristic.getUuid().toString().toUpperCase());
				return status;
			}
		}catch(Exception e){

			return false;
		}
	}


	/**
	 * Log a debug message
	 * @param logString message to log
	 */
	private static void printDebug(String logString) {
		PrinterLog.printDebug(logString);
	}


	/**
	 * Get a {@link BluetoothGattCharacteristic} by the characteristic {@link UUID}
	 * @param charUUID Characteristic {@link UUID} to get the characteristic
	 * @return A {@link BluetoothGattCharacteristic}
	 */
	public BluetoothGattCharacteristic getCharacteristicByUUID(final UUID charUUID){
		// Only the main service is searched. Before discovery, or without that service, getService
		// returns null and this line throws NullPointerException.
		return mCurrentGatt.getService(UUID.fromString(StringConstants.kServiceMainUUID)).getCharacteristic(charUUID);
	}


	/**
	 * Checking whether a Bluetooth LE device is connected through GATT
	 * @param context
	 * @return true if Device is connected
	 */
	private static boolean isDeviceBluetoothConnected(Context context){
		try{
			BluetoothManager btManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);

			// checking BLUETOOTH connected devices
			List<BluetoothDevice> btCheck = btManager.getConnectedDevices(BluetoothProfile.GATT);
			// True if any LE device is connected over GATT anywhere on the system, not necessarily
			// the current one.
			for(BluetoothDevice device: btCheck){
				if(device.getType() == BluetoothDevice.DEVICE_TYPE_LE){
					return true;
				}
			}
		}catch(Exception e){}

		return false;
	}


	/**
	 * Add characteristic to write queue
	 *
	 * @param characteristic the characteristic to add to the queue
	 * @param data the data to write
	 * @return the characteristic added, or null if Bluetooth was not initialized
	 */
	private BluetoothGattCharacteristic addToCharacteristicWriteQueue(BluetoothGattCharacteristic characteristic, byte [] data) {
		if (mBluetoothAdapter == null || mCurrentGatt == null) {
			printDebug("BluetoothAdapter not initialized");
			return null;
		}

		characteristicWriteQueue.add(characteristic);
		charactericticsWriteData.put(characteristic,data);
		return characteristic;
	}

	/**
	 * Write a given {@link BluetoothGattCharacteristic}.  The write result is reported asynchronously through the
	 * {@code BluetoothGattCallback#onCharacteristicWrite(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 * @param characteristic The characteristic to write
	 * @param data The data to write
	 * @return The status for writing the characteristic
	 */
	public boolean writeCharacteristicQueue(BluetoothGattCharacteristic characteristic, byte [] data) {
		// Returns true only when the write starts at once. A write queued behind others returns
		// false, even though onCharacteristicWrite sends it later.
		if (mBluetoothAdapter == null || mCurrentGatt == null) {
			printDebug("BluetoothAdapter not initialized");
			return false;
		}

		addToCharacteristicWriteQueue(characteristic,data);
		if (characteristicWriteQueue.size() == 1)
		{
			return writeCustomCharacteristic(characteristic, data);
		}
		else
		{
			return false;
		}
	}

	public void gattClose(){
		mCurrentGatt.close();
	}


	/**
	 * Calls createBond by reflection; any lookup or invocation failure returns false. True only
	 * means bonding started. The outcome arrives through bondReceiver as onBonded or
	 * onBondedFailed, which needs initialize to have registered it.
	 */
	public boolean startBonding(BluetoothDevice device){
		boolean status = false;
		try{
			final Method createBond = BluetoothDevice.class.getMethod("createBond");
			status = (Boolean) createBond.invoke(device);
		}catch(Exception e){}
		return status;
	}

	private void removeBonding(BluetoothDevice device){
		try{
			Method method = device.getClass().getMethod("removeBond");
			method.invoke(device);
		}catch(Exception e){}
	}

	/**
	 * Removes the bond of every device paired with the default adapter, not only the current one.
	 */
	private void removeAllBondings(){

		try{
			BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();

			Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

			for(BluetoothDevice deviceItem : pairedDevices){

				removeBonding(deviceItem);
			}


		}catch(Exception e){}

	}




	/***
	 * Callback of the BluetoothGatt
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {


		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			try{
				// Locks only the passed object, in this and the other callbacks. Callbacks on
				// different objects are not serialized against one another.
				synchronized (gatt) {

					if (newState == BluetoothProfile.STATE_CONNECTING) {
						printDebug("Attemping to connect device...");
					}

					if (newState == BluetoothProfile.STATE_DISCONNECTING) {
						printDebug("Attemping to disconnect device...");
					}

					if (newState == BluetoothProfile.STATE_CONNECTED) {
						if(servicesCallback != null){
							servicesCallback.onConnectedToDevice(currentDevice, newState);
						}
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

						printDebug("Disconnected from GATT server.");

						try{
							if(mCurrentGatt != null){
								mCurrentGatt.close();
								mCurrentGatt.disconnect();
							}
						}catch(Exception e){}

						// exit suppresses the disconnect report entirely. forceDiscoverPeripherals
						// suppresses it as well, here and in the branch below.
						if(exit){
							return;
						}

						if(servicesCallback != null && !forceDiscoverPeripherals){
							servicesCallback.onDisconnectFromDevice(currentDevice, newState);
						}

					} else {
						// Reached for every state other than connected and disconnected, including
						// the connecting and disconnecting states logged above.
						printDebug("Disconnected from GATT server in other state.");
						if(servicesCallback != null && !forceDiscoverPeripherals){
							servicesCallback.onDisconnectFromDevice(currentDevice, newState);
						}
					}
				}
			}catch(Exception e){}
		}


		@SuppressWarnings("deprecation")
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			try{
				synchronized (gatt) {

					// These status values go to onBondAuthenticationError before the success
					// check, and no onServicesFound follows.
					if(BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION == status || BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION == status || status == 133){
						if(servicesCallback != null){
							servicesCallback.onBondAuthenticationError(gatt);
						}

						return;
					}

					if (status == BluetoothGatt.GATT_SUCCESS) {

						printDebug("onServicesDiscovered received: GATT_SUCCESS");
						// onServicesFound(null) means either no current connection or a failed
						// discovery. The callback can't tell which.
						if (mCurrentGatt == null) {
							if(servicesCallback != null){
								servicesCallback.onServicesFound(null);
							}
						} else {

							try{
								if (mCurrentGatt != null) {

									try{
										final List<BluetoothGattService> services = mCurrentGatt.getServices();
										printDebug("onServicesDiscovered services: " + services.size());

										if(servicesCallback != null){
											servicesCallback.onServicesFound(services);
										}
									}catch(Exception e){}
									printDebug("onServicesDiscovered OK, Subscribing...");
								}
							}catch(Exception e){
								printDebug("ERROR al descubrir servicios");
							}

						}

					} else {
						printDebug("onServicesDiscovered received: " + status);
						if(servicesCallback != null){
							servicesCallback.onServicesFound(null);
						}
					}

				}
			}catch(Exception e){}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			try{
				synchronized (characteristic) {

					// These status values are reported as bond authentication errors. The queued
					// writes are dropped, so the next write starts at once.
					if(BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION == status || BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION == status){
						emptyWriteQueue();
						if(servicesCallback != null){
							servicesCallback.onBondAuthenticationError(gatt);
						}
						return;
					}

					// The head of the queue is the write that just completed. The next queued
					// write starts only from here.
					if (characteristicWriteQueue.size() > 0){
						characteristicWriteQueue.remove();
						if(characteristicWriteQueue.size() == 0){
							// Stored write data is dropped once the queue drains.
							charactericticsWriteData.clear();
							if(characteristicsCallback != null){
								characteristicsCallback.onFinishWriteAllCharacteristics();
							}

							if(characteristicsCallback != null){
								// Here and below, the callback gets the characteristic whose write
								// just completed, not the next queued one.
								characteristicsCallback.onStartWriteCharacteristic(characteristic, status);
							}
						}else if (!characteristicWriteQueue.isEmpty()){
							try{
								final BluetoothGattCharacteristic nextCharacteristic = characteristicWriteQueue.element();
								if(characteristicsCallback != null){
									characteristicsCallback.onStartWriteCharacteristic(characteristic, status);
								}

								if (mCurrentGatt != null){
									// Write data is keyed by characteristic object. Two queued
									// writes to the same characteristic share one entry, so both
									// send the bytes stored last.
									byte [] data = charactericticsWriteData.get(nextCharacteristic);
									writeCustomCharacteristic(nextCharacteristic, data);
								}
							}catch(Exception e){}
						}
					}

					printDebug("onCharacteristicWrite");
				}
			}catch(Exception e){}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			try{
				synchronized (characteristic) {

					// These status values are reported as bond authentication errors. The queued
					// reads are dropped and no descriptor report follows.
					if(BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION == status || BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION == status || status == 133){
						emptyReadQueue();
						if(servicesCallback != null){
							servicesCallback.onBondAuthenticationError(gatt);
						}

						return;
					}

					// Mirrors the write queue: the head is the read in flight, and the next read
					// starts only from here.
					if (characteristicReadQueue.size() > 0){
						characteristicReadQueue.remove();
						if(characteristicReadQueue.size() == 0){
							if(queueCallback != null){
								queueCallback.onFinishReadAllCharacteristics();
							}

							if(queueCallback != null){
								queueCallback.onStartReadCharacteristic(characteristic);
							}
						}else if (!characteristicReadQueue.isEmpty()){
							final BluetoothGattCharacteristic nextCharacteristic = characteristicReadQueue.element();
							if(queueCallback != null){
								queueCallback.onStartReadCharacteristic(characteristic);
							}
							if (mCurrentGatt != null){
								mCurrentGatt.readCharacteristic(nextCharacteristic);
							}
						}
					}


					// Every completed read, queued or not, reports the characteristic's
					// descriptors. A failed read reports null.
					if (status == BluetoothGatt.GATT_SUCCESS) {
						final List <BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
						if(descriptorsCallback != null){
							descriptorsCallback.onDescriptorsFound(descriptors);
						}
					}else{
						if(descriptorsCallback != null){
							descriptorsCallback.onDescriptorsFound(null);
						}
					}
				}
			}catch(Exception e){}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

			try{
				synchronized (characteristic) {

					printDebug("characteristic changed: " + characteristic.getUuid().toString());

					if(characteristicsCallback != null){
						characteristicsCallback.onCharacteristicChanged(characteristic);
					}

					if(queueCallback != null){
						queueCallback.onCharacteristicChangedQueue(characteristic);
					}
				}
			}catch(Exception e){}
		}



		@Override
		public void onDescriptorWrite(final android.bluetooth.BluetoothGatt gatt, final android.bluetooth.BluetoothGattDescriptor descriptor, final int status) {
			try{
				synchronized (descriptor) {

					printDebug("onDescriptorWrite status: " + ((status == BluetoothGatt.GATT_SUCCESS) ? "written" : "not written")
							+ " - " + descriptor.getCharacteristic().getUuid().toString()
							+ " - status: " + status);


					// The head of the descriptor queue is popped on every descriptor write
					// completion, whichever descriptor it was for. A write started outside the
					// queue, through onDescriptorRead, also advances it.
					if (descriptorWriteQueue.size() > 0){
						printDebug("llega onDescriptorWrite : " + descriptor.getCharacteristic().getUuid().toString().toUpperCase());

						printDebug("se suscribe, elements : " + descriptorWriteQueue.size());
						descriptorWriteQueue.remove();
						printDebug("se suscribe, elements after : " + descriptorWriteQueue.size());
						if(descriptorWriteQueue.size() == 0){

							if(queueCallback != null){
								arraySubscribeStatus.clear();
								printDebug("finaliza onDescriptorWrite");
								queueCallback.onFinishWriteAllDescriptors();
							}
						}else{

							final BluetoothGattDescriptor desc = descriptorWriteQueue.element();

							if(desc != null){

								// Keys are upper-cased characteristic UUIDs, matching
								// writeCharacteristicSubscription. A second request for the same
								// characteristic before the queue drains overwrites the flag, so
								// every still-queued entry for it uses the latest value.
								final Boolean subscribeStatus = arraySubscribeStatus.get(desc.getCharacteristic().getUuid().toString().toUpperCase());

								queueStatus = subscribeStatus;
								printDebug("llega onDescriptorWrite");

								if(queueCallback != null){
									queueCallback.onStartWriteQueueDescriptor(desc);
								}

								if (queueStatus){
									printDebug("se suscribe, elements inside : " + descriptorWriteQueue.size());
									printDebug("subscribing charac inside: " + desc.getCharacteristic().getUuid().toString().toUpperCase());
									subscribeToDescriptorQueue(desc.getCharacteristic());
								}else{
									printDebug("unsubscribing charac: " + desc.getCharacteristic().getUuid().toString().toUpperCase());
									unsubscribeToDescriptorQueue(desc.getCharacteristic());
								}
							}
						}
					}
					if(descriptorsCallback != null){
						descriptorsCallback.onDescriptorWrite(descriptor, status);
					}
				}
			}catch(Exception e){}
		};

		@Override
		public void onDescriptorRead(final android.bluetooth.BluetoothGatt gatt, final android.bluetooth.BluetoothGattDescriptor descriptor, final int status) {
			try{
				synchronized (descriptor) {
					if(descriptorsCallback != null){
						// Descriptor data is reported only on the subscribe path.
						if (!unsubscribeDescriptor){
							descriptorsCallback.onDescriptorDataFound(descriptor);
							printDebug("descriptorsCallback.onDescriptorDataFound(descriptor)");
						}

					}


					final BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();

					// The shared flag set by subscribeToDescriptor or unsubscribeToDescriptor
					// decides which way this read is followed up. The read status is not checked
					// first.
					if (unsubscribeDescriptor){

						if (unsubscribeToCharacteristic(characteristic)) {
							printDebug("unregistered notification");
						} else {
							printDebug("not unregistered notification");
						}

					}else{

						if (subscribeToCharacteristic(characteristic)) {
							printDebug("register notification");
						} else {
							printDebug("not register notification");
						}

					}


				}
			}catch(Exception e){}
		};


		@SuppressWarnings("deprecation")
		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status){

			if(servicesCallback != null){
				servicesCallback.onReadRemoteRssi(rssi,status);
			}
		}

	};




}
