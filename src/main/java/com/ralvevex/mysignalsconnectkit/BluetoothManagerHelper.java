package com.ralvevex.mysignalsconnectkit;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.ralvevex.mysignalsconnectkit.callbacks.BluetoothManagerHelperCallback;
import com.ralvevex.mysignalsconnectkit.utils.PrinterLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Wraps the platform BluetoothAdapter for BLE scanning and reports found devices through a
 * BluetoothManagerHelperCallback. Construct it with a callback and context, or call getInstance
 * and then setInitParameters.
 */
public class BluetoothManagerHelper {

	/**
	 * Shared instance, created lazily by getInstance. It starts with no callback, handler or
	 * adapter.
	 */
	private static BluetoothManagerHelper                  mInstance     = null;
	private BluetoothAdapter                               mBluetoothAdapter = null;
	public boolean                                         isScanning;
	private Handler                                        mHandler;
	private Runnable                                       runnableBluetooth;                                   // Time
																							                                                  // to
																							                                                  // turn
																							                                                  // off
																							                                                  // scanning

	// Callback
	private BluetoothManagerHelperCallback                 callback   = null;

	/**
	 * Grows with every scan result and is replaced only by setInitParameters, so it carries
	 * devices across scans and may hold the same device more than once.
	 */
	private ArrayList<BluetoothDevice>                     peripherals;

	public static final int                                REQUEST_ENABLE_BT = 1;
	/**
	 * Scan timeout: 60000 ms is one minute.
	 */
	private static final long                              SCAN_PERIOD = 60000;                                   // millisecond

  public int rssiValue;

	/**
	 * getInstance in order to follow Singleton pattern too
	 */
	public static BluetoothManagerHelper getInstance() {
		// The returned instance cannot scan until setInitParameters has supplied a context and
		// callback.
		return mInstance == null ? (mInstance = new BluetoothManagerHelper()) : mInstance;
	}

	/**
	 * Must run before startLEScan, which needs the handler and adapter set here. The Handler
	 * binds to the calling thread's Looper, or to the main Looper on a thread without one.
	 */
	public void setInitParameters(BluetoothManagerHelperCallback callback, Context context) {
		try {
			this.callback = callback;

			// BLE functionality
			peripherals = new ArrayList<BluetoothDevice>();

			this.mHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
			this.isScanning = false;

			initScanDevices(context);
		} catch (Exception e) {
    }
	}

	/**
	 * A null context leaves the previous adapter in place.
	 */
	private void initScanDevices(Context context) {
		try {
			if (context != null) {
				final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
				this.mBluetoothAdapter = bluetoothManager.getAdapter();
			}
		} catch (Exception e) {
    }
	}

	/**
	 * Refreshes the cached adapter when given a context. With null it returns whatever was cached,
	 * which is null if no adapter was ever obtained.
	 */
	public BluetoothAdapter getBluetoothAdapter(Context context) {
		try {
			if (context != null) {
				final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
				this.mBluetoothAdapter = bluetoothManager.getAdapter();
			}
		} catch (Exception e) {
    }

		return this.mBluetoothAdapter;
	}

	/**
	 * Default constructor
	 */
	public BluetoothManagerHelper() {
	}

	/**
	 * Constructor
	 * 
	 * @param callback
	 *            This class can be instantiate in order to use its scan devices
	 *            methods
	 */
	public BluetoothManagerHelper(BluetoothManagerHelperCallback callback, Context context) {

		setInitParameters(callback, context);
	}

	/**
	 * hasBluetooth method. Test if the device supports Bluetooth LE.
	 * 
	 * @return boolean
	 */
	public static boolean hasBluetooth(Context context) {
		
	  // Checks only for the LE feature. The context must not be null.
	  if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
		  return false;
		}
		return true;
	}

	/**
	 * isBluetoothEnabled method. Test if Bluetooth device is enabled or not.
	 * 
	 * @return boolean
	 */
	public boolean isBluetoothEnabled() {
		// Also false when no adapter has been obtained.
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())
			return true;
		else
			return false;
	}

	/**
	 * stopLeScan method. Stops scanning for Bluetooth LE devices.
	 * @return void
	 */
	public void stopLeScan() {
		try {
			
			// Cleared before stopping, so scan results still in flight see isScanning false and
			// stop again.
			this.isScanning = false;
			if (mLeScanCallback != null && mBluetoothAdapter != null)
				mBluetoothAdapter.stopLeScan(mLeScanCallback);

			// Scanning has stopped
			if (runnableBluetooth != null)
				mHandler.removeCallbacks(this.runnableBluetooth);
		} catch (Exception e) {
    }
	}

	/**
	 * startLEScan method. Start scanning for Bluetooth LE devices. 
	 * @param scanning Enable/Disable scanning
	 * @return void
	 */
	public void startLEScan(final boolean scanning) {
		// true arms the timeout and starts a scan; false only stops.
		if (scanning) {

			// A scan started again keeps only its own timeout
			if (runnableBluetooth != null)
				mHandler.removeCallbacks(runnableBluetooth);

			// Create a handler
			runnableBluetooth = new Runnable() {
				@Override
				public void run() {
					// Runs after SCAN_PERIOD whether or not devices were seen, so
					// onManagerDidNotFoundDevices also marks the end of a scan that did find some.
					stopLeScan();

					printDebug("stop scanning");

					// Inform Bluetooth device was not found
					if (callback != null)
						callback.onManagerDidNotFoundDevices();
				}
			};

			// Init scanning
			try {
				
				// Check if it is scanning
				if (mBluetoothAdapter.isDiscovering())
					stopLeScan();

				// Start scanning
				this.isScanning = true;

				// mLeScanCallback return information from peripherals
				if (!mBluetoothAdapter.startLeScan(mLeScanCallback))
					printDebug("Android function startLeScan failed");
				else
					printDebug("start scanning BLE devices...");
			} catch (Exception e) {
	    }

			// Stops scanning when timer ends. Posted after stopLeScan above, which removes it.
			mHandler.postDelayed(runnableBluetooth, SCAN_PERIOD);
		} else {
			stopLeScan();
		}
	}

	/**
	 * BluetoothAdapter.LeScanCallback Callback interface used to deliver LE
	 * scan results
	 */
	private final BluetoothAdapter.LeScanCallback mLeScanCallback =	new BluetoothAdapter.LeScanCallback() {

														// Called for every advertisement received, possibly
														// many times for the same device. Each call appends
														// to peripherals and hands the whole accumulated
														// list to the callback.
														@Override
														public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
															
															// Debug BLE
															printDebug("INSIDE ONLESCAN");

                              // Last RSSI from any device, not kept per device.
                              rssiValue = rssi;
															
															// Debug BLE
                              printDebug("device: " + device.getName() + " Addr: " + device.getAddress() + " device class: "+ device.getBluetoothClass().getDeviceClass());
                              
                              printDebug("UUIDS: " + device.getUuids());

															// Send peripheral
															peripherals.add(device);

															if (!isScanning)
																stopLeScan();

															// Communicate new
															// non-empty list
															// array
															if (callback != null)
																callback.onListDevicesFound(peripherals);

														}
													};
	
	/**
	 * getBondedDevices method. Gets a list of currently paired devices
	 * @return List List of devices paired
	 */
	public List<BluetoothDevice> getBondedDevices() {
		
	  // Needs an adapter from setInitParameters or getBluetoothAdapter. Returns null if the
	  // platform gives no set, and an empty list when nothing is paired.
	  Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

		/**
		 * If there are paired devices
		 */
		if (pairedDevices != null) {
			List<BluetoothDevice> listDevices = null;

			try {

			  listDevices = new ArrayList<BluetoothDevice>(pairedDevices);

			} catch (Exception e) {
      }// catch

			return listDevices;
		} else {
			return null;
		}
	}

	/**
	 * enableBluetooth method. Enable Bluetooth Device
	 * @return boolean If Bluetooth was enabled correctly or not
	 */
	public boolean enableBluetooth() {
		return mBluetoothAdapter.enable();
	}

	/**
	 * disableBluetooth method. Disable Bluetooth Device
	 * @return boolean If Bluetooth was disabled correctly or not
	 */
	public boolean disableBluetooth() {
		return mBluetoothAdapter.disable();

	}

	/**
	 * resetBluetooth method. Reset Bluetooth Device disabling and enabling it
	 * @return void
	 */
	public void resetBluetooth() {
		try {
			// Uses the platform default adapter, not the cached mBluetoothAdapter.
			BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();

			mBtAdapter.disable();
			mBtAdapter.enable();
		} catch (Exception e) {
    }
	}

	/**
	 * Print Debug string
	 */
	private static void printDebug(String logString) {

		PrinterLog.printDebug(logString);
	}
}
