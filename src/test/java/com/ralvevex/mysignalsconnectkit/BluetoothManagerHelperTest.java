/*
 * Checks BluetoothManagerHelper against Robolectric's shadow Bluetooth adapter. The tests feed it
 * scan results and advance the main looper clock to reach its scan timeout. Every test reports
 * through one callback that records each device list it receives and counts the not-found reports,
 * so assertions can read the whole history of a test. setUp builds a fresh helper and keeps the
 * shadow of its adapter. Through that shadow, tests switch Bluetooth on or off, read the
 * registered LE scan callbacks and set bonded devices.
 */
package com.ralvevex.mysignalsconnectkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;

import com.ralvevex.mysignalsconnectkit.callbacks.BluetoothManagerHelperCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothManagerHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Holds a copy of every list passed to onListDevicesFound, so each entry keeps the devices as
	 * they were at that report and later reports cannot change it.
	 */
	private final List<List<BluetoothDevice>> found = new ArrayList<>();
	/**
	 * Counts onManagerDidNotFoundDevices calls. The timeout tests check it after each stretch of
	 * looper time.
	 */
	private int notFound;
	private final BluetoothManagerHelperCallback callback = new BluetoothManagerHelperCallback() {
		@Override
		public void onListDevicesFound(ArrayList<BluetoothDevice> listDevicesFound) {
			found.add(new ArrayList<>(listDevicesFound));
		}

		@Override
		public void onManagerDidNotFoundDevices() {
			notFound++;
		}
	};
	private BluetoothManagerHelper helper;
	private ShadowBluetoothAdapter adapter;

	@Before
	public void setUp() {
		helper = new BluetoothManagerHelper(callback, context);
		// Shadow of the adapter the helper uses. In these tests, getBluetoothAdapter returns that
		// same adapter even when passed null.
		adapter = shadowOf(helper.getBluetoothAdapter(context));
	}

	/**
	 * Builds a remote device whose Bluetooth class is a health pulse oximeter, for use as a scan
	 * result.
	 */
	private static BluetoothDevice sensor(BluetoothAdapter bluetoothAdapter, String address) {
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		Parcel parcel = Parcel.obtain();
		parcel.writeInt(BluetoothClass.Device.HEALTH_PULSE_OXIMETER);
		// Rewinds the parcel to position zero, so createFromParcel reads back the class value just
		// written.
		parcel.setDataPosition(0);
		shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
		return device;
	}

	@Test
	public void checksLeSupportAndState() {
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		assertTrue(BluetoothManagerHelper.hasBluetooth(context));
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		assertFalse(BluetoothManagerHelper.hasBluetooth(context));

		adapter.setEnabled(true);
		assertTrue(helper.isBluetoothEnabled());
		adapter.setEnabled(false);
		assertFalse(helper.isBluetoothEnabled());
		// A helper built without callback or context reports Bluetooth as disabled.
		assertFalse(new BluetoothManagerHelper().isBluetoothEnabled());
	}

	@Test
	public void switchesBluetoothOnOffAndResets() {
		BluetoothAdapter bluetoothAdapter = helper.getBluetoothAdapter(null);
		adapter.setEnabled(false);
		assertTrue(helper.enableBluetooth());
		assertTrue(bluetoothAdapter.isEnabled());
		assertTrue(helper.disableBluetooth());
		assertFalse(bluetoothAdapter.isEnabled());
		// A reset after a disable leaves the adapter enabled again.
		helper.resetBluetooth();
		assertTrue(bluetoothAdapter.isEnabled());
	}

	@Test
	public void scansUntilTheTimerStopsTheScan() {
		// Uses the shared instance, which needs setInitParameters before it can scan and report to
		// the callback.
		BluetoothManagerHelper shared = BluetoothManagerHelper.getInstance();
		shared.setInitParameters(callback, context);
		BluetoothAdapter bluetoothAdapter = shared.getBluetoothAdapter(null);
		shared.startLEScan(true);
		assertTrue(shared.isScanning);
		BluetoothAdapter.LeScanCallback scan = adapter.getSingleLeScanCallback();
		BluetoothDevice first = sensor(bluetoothAdapter, "00:11:22:33:44:01");
		BluetoothDevice second = sensor(bluetoothAdapter, "00:11:22:33:44:02");
		// Each result is reported as the whole list so far: one device after the first result,
		// both after the second. rssiValue keeps the latest reading, -48.
		scan.onLeScan(first, -60, new byte[0]);
		scan.onLeScan(second, -48, new byte[0]);
		assertEquals(-48, shared.rssiValue);
		assertEquals(List.of(List.of(first), List.of(first, second)), found);

		// After 59 seconds of looper time no timeout has fired. One more second reaches 60, which
		// brings one not-found report, ends scanning and removes the scan callback, even though
		// two devices were listed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals(0, notFound);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, notFound);
		assertFalse(shared.isScanning);
		assertTrue(adapter.getLeScanCallbacks().isEmpty());
	}

	@Test
	public void keepsOneTimeoutForTheLatestScan() {
		// Classic discovery is already running when the LE scan starts. The scan still times out
		// at 60 seconds and unregisters.
		helper.getBluetoothAdapter(null).startDiscovery();
		helper.startLEScan(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(1, notFound);
		assertTrue(adapter.getLeScanCallbacks().isEmpty());

		helper.startLEScan(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// Restarting at 30 seconds replaces the first timeout. At 60 seconds after the first start
		// nothing is reported and scanning continues. The report comes at 90, sixty seconds after
		// the restart, which makes the count 2.
		helper.startLEScan(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(1, notFound);
		assertTrue(helper.isScanning);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(2, notFound);
	}

	@Test
	public void stopsTheScanOnRequestAndOnLateResults() {
		helper.startLEScan(true);
		// Calling startLEScan with false stops the scan and unregisters its callback.
		helper.startLEScan(false);
		assertTrue(adapter.getLeScanCallbacks().isEmpty());

		helper.startLEScan(true);
		BluetoothAdapter.LeScanCallback scan = adapter.getSingleLeScanCallback();
		// With isScanning cleared by hand, a late result is still listed once but stops the scan.
		// No timeout report follows within 60 seconds.
		helper.isScanning = false;
		scan.onLeScan(sensor(helper.getBluetoothAdapter(null), "00:11:22:33:44:03"), -70, new byte[0]);
		assertEquals(1, found.size());
		assertTrue(adapter.getLeScanCallbacks().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(0, notFound);
	}

	@Test
	public void listsBondedDevices() {
		BluetoothDevice paired = helper.getBluetoothAdapter(null).getRemoteDevice("00:11:22:33:44:05");
		// getBondedDevices returns the adapter's bonded set as a list holding the same device
		// objects.
		adapter.setBondedDevices(Collections.singleton(paired));
		List<BluetoothDevice> bonded = helper.getBondedDevices();
		assertEquals(1, bonded.size());
		assertSame(paired, bonded.get(0));
	}
}
