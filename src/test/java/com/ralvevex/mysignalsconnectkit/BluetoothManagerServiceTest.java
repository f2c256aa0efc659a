/*
 * Exercises the connect, discovery, subscription, write-queue, bond and RSSI paths of
 * BluetoothManagerService against a simulated device. The device has one main service holding a
 * data characteristic and a command characteristic. The shadow GATT answers discovery and writes
 * at once, so tests that need to control timing put the holder in front of the service and later
 * pass each kept acknowledgement to the service's own callback. setUp registers all four callbacks
 * and initializes the service before any connect.
 */
package com.ralvevex.mysignalsconnectkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralvevex.mysignalsconnectkit.callbacks.BluetoothManagerCharacteristicsCallback;
import com.ralvevex.mysignalsconnectkit.callbacks.BluetoothManagerDescriptorsCallback;
import com.ralvevex.mysignalsconnectkit.callbacks.BluetoothManagerQueueCallback;
import com.ralvevex.mysignalsconnectkit.callbacks.BluetoothManagerServicesCallback;
import com.ralvevex.mysignalsconnectkit.utils.StringConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Plays the sensor device through Robolectric's Bluetooth shadows and records, as one list of
 * words, what the service reports to its four callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothManagerServiceTest {

	/**
	 * UUID of the standard Client Characteristic Configuration descriptor. Each test
	 * characteristic carries one so it can be subscribed.
	 */
	private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final UUID MAIN = UUID.fromString(StringConstants.kServiceMainUUID);
	/**
	 * Characteristic UUIDs of the simulated device. The name helper tells them apart in the event
	 * words.
	 */
	private static final UUID DATA = UUID.fromString("3c1f6e2a-8b4d-4f0e-9a57-21d6c0b8e414");
	private static final UUID COMMAND = UUID.fromString("3c1f6e2a-8b4d-4f0e-9a57-21d6c0b8e415");

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Ordered log of every callback report. Each assertion compares the whole log.
	 */
	private final List<String> events = new ArrayList<>();
	/**
	 * Acknowledgements caught by the holder, in arrival order. Tests pass them on to the service
	 * by index.
	 */
	private final List<Object> held = new ArrayList<>();
	/**
	 * The service comes from getInstance, so every test configures it again in setUp before use.
	 */
	private final BluetoothManagerService service = BluetoothManagerService.getInstance();
	private BluetoothDevice device;
	private BluetoothGattCharacteristic data;
	private BluetoothGattCharacteristic command;
	private BluetoothGattService mainService;

	private final BluetoothManagerServicesCallback servicesCallback = new BluetoothManagerServicesCallback() {
		@Override
		public void onConnectedToDevice(BluetoothDevice remoteDevice, int newState) {
			events.add("connected " + remoteDevice.getAddress() + " " + newState);
		}

		@Override
		public void onDisconnectFromDevice(BluetoothDevice remoteDevice, int newState) {
			events.add("disconnected " + remoteDevice.getAddress() + " " + newState);
		}

		@Override
		public void onServicesFound(List<BluetoothGattService> gatt_services) {
			// A failed discovery reports a null list, hence the guard. The event then reads
			// "services null".
			events.add("services " + (gatt_services == null ? null : gatt_services.size()));
		}

		@Override
		public void onBonded() {
			events.add("bonded");
		}

		@Override
		public void onBondedFailed() {
			events.add("bond failed");
		}

		@Override
		public void onBondAuthenticationError(BluetoothGatt gatt) {
			events.add("authentication error");
		}

		@Override
		public void onReadRemoteRssi(int rssi, int status) {
			events.add("rssi " + rssi + " " + status);
		}
	};

	private final BluetoothManagerCharacteristicsCallback characteristicsCallback = new BluetoothManagerCharacteristicsCallback() {
		@Override
		public void onCharacteristicsFound(List<BluetoothGattCharacteristic> gatt_characteristics, BluetoothGattService gatt_service) {
			events.add("characteristics " + gatt_characteristics.size());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
			// Logs the value bytes, so the content of a notification shows in the event.
			events.add("changed " + Arrays.toString(characteristic.getValue()));
		}

		@Override
		public void onCharacteristicSubscribed(BluetoothGattCharacteristic characteristic, boolean isSuccess) {
		}

		@Override
		public void onCharacteristicWritten(BluetoothGattCharacteristic characteristic, int status) {
		}

		@Override
		public void onFinishWriteAllCharacteristics() {
			events.add("all written");
		}

		@Override
		public void onStartWriteCharacteristic(BluetoothGattCharacteristic characteristic, int status) {
			events.add("write acknowledged " + name(characteristic));
		}

		@Override
		public void onStartReadCharacteristic(BluetoothGattCharacteristic characteristic) {
		}
	};

	private final BluetoothManagerDescriptorsCallback descriptorsCallback = new BluetoothManagerDescriptorsCallback() {
		@Override
		public void onDescriptorsFound(List<BluetoothGattDescriptor> gatt_descriptors) {
		}

		@Override
		public void onDescriptorWrite(BluetoothGattDescriptor gatt_descriptor, int status) {
			events.add("descriptor written " + name(gatt_descriptor.getCharacteristic()) + " " + status);
		}

		@Override
		public void onDescriptorDataFound(BluetoothGattDescriptor gatt_descriptor) {
		}
	};

	private final BluetoothManagerQueueCallback queueCallback = new BluetoothManagerQueueCallback() {
		@Override
		public void onStartWriteQueueDescriptor(BluetoothGattDescriptor currentDescriptor) {
			events.add("next descriptor " + name(currentDescriptor.getCharacteristic()));
		}

		@Override
		public void onStartReadCharacteristic(BluetoothGattCharacteristic currentCharacteristic) {
		}

		@Override
		public void onFinishWriteAllDescriptors() {
			events.add("all descriptors written");
		}

		@Override
		public void onFinishReadAllCharacteristics() {
		}

		@Override
		public void onCharacteristicChangedQueue(BluetoothGattCharacteristic characteristic) {
			events.add("changed in queue " + name(characteristic));
		}
	};

	/**
	 * Stands in front of the service's GATT callback and keeps the device's acknowledgements, so
	 * that the test hands each one on when it chooses.
	 */
	private final BluetoothGattCallback holder = new BluetoothGattCallback() {
		// The shadow delivers each write here as soon as it is sent. Logging the value at that
		// moment records exactly what went out.
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			held.add(characteristic);
			events.add("sent " + name(characteristic) + " " + Arrays.toString(characteristic.getValue()));
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			held.add(descriptor);
			events.add("sent descriptor " + name(descriptor.getCharacteristic()) + " " + Arrays.toString(descriptor.getValue()));
		}
	};

	private String name(BluetoothGattCharacteristic characteristic) {
		// Anything that is not the data characteristic, including one with a random UUID, is named
		// command.
		return characteristic.getUuid().equals(DATA) ? "data" : "command";
	}

	@Before
	public void setUp() {
		service.setServicesCallback(servicesCallback);
		service.setCharacteristicsCallback(characteristicsCallback);
		service.setDescriptorsCallback(descriptorsCallback);
		service.setQueueCallback(queueCallback);
		// initialize must return true here. An instance that was never initialized refuses to
		// connect, as the refusal test shows.
		assertTrue(service.initialize(context));
		BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// Every test uses the same address, so the connected and disconnected events name it.
		device = adapter.getRemoteDevice("00:11:22:33:44:55");

		// mainService must exist before characteristic() runs, because each new characteristic is
		// added to it.
		mainService = new BluetoothGattService(MAIN, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		data = characteristic(DATA);
		command = characteristic(COMMAND);
	}

	private BluetoothGattCharacteristic characteristic(UUID uuid) {
		// The write and notify properties let one characteristic be both written through the queue
		// and subscribed.
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		// Gives the characteristic a CCC descriptor, which is what a subscription writes.
		characteristic.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
		mainService.addCharacteristic(characteristic);
		return characteristic;
	}

	/** Connects to the device and answers with STATE_CONNECTED; returns the device's GATT shadow. */
	private ShadowBluetoothGatt connect() {
		assertTrue(service.connectToDevice(device, context));
		// This connection change makes the service report connected with state 2, which is
		// STATE_CONNECTED.
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
		// Each connect adds a new GATT to the device, so the latest one belongs to the connection
		// just made.
		return shadowOf(gatt());
	}

	/** Connects, discovers the main service and puts the holder in front of the service. */
	private BluetoothGattCallback connectAndHoldAcknowledgements() {
		ShadowBluetoothGatt gatt = connect();
		// The service must be discoverable before discoverServices runs, since the shadow answers
		// discovery from what was added to it.
		gatt.addDiscoverableService(mainService);
		assertTrue(service.discoverServices());
		// Permits notifications on both characteristics in the shadow. The random-UUID
		// characteristic in the subscription test gets no such permit.
		gatt.allowCharacteristicNotification(data);
		gatt.allowCharacteristicNotification(command);
		// Keeps the service's own callback before the holder replaces it, so tests can still
		// deliver acknowledgements to the service.
		BluetoothGattCallback serviceCallback = gatt.getGattCallback();
		gatt.setGattCallback(holder);
		// Clears the connect and discovery events, so assertions start with the first write or
		// subscription.
		events.clear();
		return serviceCallback;
	}

	/** The GATT of the device's latest connection. */
	private BluetoothGatt gatt() {
		List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
		return gatts.get(gatts.size() - 1);
	}

	@Test
	public void connectsListsAndDisconnects() {
		// Registers the device as GATT-connected in the manager shadow, so getConnectedDevices can
		// list it.
		shadowOf((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE))
				.addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
		connect();
		assertTrue(service.isSelectedCurrentDevice(device));
		assertEquals(List.of(device), service.getConnectedDevices());

		service.disconnectDevice();
		shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
		// States 2 and 0 are STATE_CONNECTED and STATE_DISCONNECTED.
		assertEquals(List.of("connected 00:11:22:33:44:55 2", "disconnected 00:11:22:33:44:55 0"), events);

		// The service remembers the last device, so connectToCurrentDevice needs no device after a
		// disconnect.
		assertTrue(service.connectToCurrentDevice(context));
		// close closes the GATT and leaves getConnectedDevices returning null.
		service.close();
		assertNull(service.getConnectedDevices());
		assertTrue(shadowOf(gatt()).isClosed());

		connect();
		events.clear();
		// With bond notification unregistered, a bonded broadcast brings no event. serviceDestroy
		// afterwards also leaves getConnectedDevices returning null.
		service.unregisterBondNotification();
		bondState(BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING);
		service.serviceDestroy();
		assertNull(service.getConnectedDevices());
		assertEquals(List.of(), events);
	}

	@Test
	public void refusesToConnectWithoutDeviceOrInitialize() {
		assertFalse(service.connectToDevice(null, context));
		// A new instance that was never initialized refuses every operation and lists nothing.
		BluetoothManagerService fresh = new BluetoothManagerService();
		assertFalse(fresh.connectToDevice(device, context));
		assertFalse(fresh.connectToCurrentDevice(context));
		assertFalse(fresh.discoverServices());
		assertFalse(fresh.readRemoteRSSI());
		assertNull(fresh.getConnectedDevices());
	}

	@Test
	public void discoversServicesAndCharacteristics() {
		ShadowBluetoothGatt gatt = connect();
		gatt.addDiscoverableService(mainService);
		events.clear();
		// Discovery reports the one main service at once. Reading its characteristics then reports
		// both.
		assertTrue(service.discoverServices());
		assertSame(mainService, service.getServices().get(0));
		service.readCharacteristicsForService(mainService);
		assertSame(command, service.getCharacteristicByUUID(COMMAND));
		assertEquals(List.of("services 1", "characteristics 2"), events);
	}

	@Test
	public void reportsFailedServiceDiscovery() {
		BluetoothGattCallback callback = connect().getGattCallback();
		events.clear();
		// Each of these three statuses is reported as an authentication error rather than as a
		// services report. Plain GATT_FAILURE gives "services null" instead.
		for (int status : new int[] {5, 15, 133}) {
			callback.onServicesDiscovered(gatt(), status);
		}
		callback.onServicesDiscovered(gatt(), BluetoothGatt.GATT_FAILURE);
		assertEquals(List.of("authentication error", "authentication error", "authentication error", "services null"), events);
	}

	@Test
	public void subscribesOneDescriptorAtATimeAndDeliversNotifications() {
		BluetoothGattCallback serviceCallback = connectAndHoldAcknowledgements();
		// Three requests in a row. The random-UUID request leaves no event, data's descriptor goes
		// out with the enable value [1, 0], and command's disable request waits behind it.
		service.writeCharacteristicSubscription(characteristic(UUID.randomUUID()), true);
		service.writeCharacteristicSubscription(data, true);
		service.writeCharacteristicSubscription(command, false);
		assertEquals(List.of("sent descriptor data [1, 0]"), events);

		// Forwarding data's acknowledgement first starts and sends the waiting command descriptor,
		// with [0, 0], and only then reports data's write. Forwarding command's acknowledgement
		// reports the queue finished before reporting command's own write.
		serviceCallback.onDescriptorWrite(gatt(), (BluetoothGattDescriptor) held.get(0), BluetoothGatt.GATT_SUCCESS);
		serviceCallback.onDescriptorWrite(gatt(), (BluetoothGattDescriptor) held.get(1), BluetoothGatt.GATT_SUCCESS);
		assertEquals(List.of("sent descriptor data [1, 0]", "next descriptor command", "sent descriptor command [0, 0]",
				"descriptor written data 0", "all descriptors written", "descriptor written command 0"), events);

		events.clear();
		data.setValue(new byte[] {36});
		// A notification goes first to the characteristics callback and then to the queue
		// callback.
		serviceCallback.onCharacteristicChanged(gatt(), data);
		assertEquals(List.of("changed [36]", "changed in queue data"), events);
	}

	@Test
	public void writesCharacteristicsInOrderOfAcknowledgement() {
		BluetoothGattCallback serviceCallback = connectAndHoldAcknowledgements();
		// The first write goes out and returns true. The second finds a write still in flight, so
		// it returns false and waits in the queue.
		assertTrue(service.writeCharacteristicQueue(command, new byte[] {1, 2}));
		assertFalse(service.writeCharacteristicQueue(data, new byte[] {3}));
		assertEquals(List.of("sent command [1, 2]"), events);

		// Command's acknowledgement is reported and then sends the queued data write. Data's
		// acknowledgement reports "all written" before its own acknowledgement.
		serviceCallback.onCharacteristicWrite(gatt(), command, BluetoothGatt.GATT_SUCCESS);
		serviceCallback.onCharacteristicWrite(gatt(), data, BluetoothGatt.GATT_SUCCESS);
		assertEquals(List.of("sent command [1, 2]", "write acknowledged command", "sent data [3]",
				"all written", "write acknowledged data"), events);
	}

	@Test
	public void dropsTheWriteQueueOnAuthenticationError() {
		BluetoothGattCallback serviceCallback = connectAndHoldAcknowledgements();
		service.writeCharacteristicQueue(command, new byte[] {1});
		service.writeCharacteristicQueue(data, new byte[] {2});
		// An acknowledgement with status 5 is reported as an authentication error and drops the
		// queued [2]. The next write therefore goes straight out and returns true.
		serviceCallback.onCharacteristicWrite(gatt(), command, 5);
		assertTrue(service.writeCharacteristicQueue(data, new byte[] {3}));
		assertEquals(List.of("sent command [1]", "authentication error", "sent data [3]"), events);
	}

	@Test
	public void bondsThroughTheBondStateBroadcast() {
		// Makes bond creation succeed in the shadow, so startBonding returns true.
		shadowOf(device).setCreatedBond(true);
		assertTrue(service.startBonding(device));
		// A drop from bonded to none brings no event. Bonded after bonding reports "bonded", and a
		// repeat of it is ignored.
		bondState(BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDED);
		bondState(BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING);
		assertEquals(List.of("bonded"), events);

		// After a reported outcome, the service ignores bond broadcasts until initialize runs
		// again. After that, none following bonding reports "bond failed", and the later bonded
		// broadcast is ignored.
		service.initialize(context);
		bondState(BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING);
		bondState(BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING);
		assertEquals(List.of("bonded", "bond failed"), events);
	}

	private void bondState(int state, int previous) {
		context.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
				.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous));
		// Idling the main looper delivers the broadcast to registered receivers before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void readsTheRemoteRssi() {
		ShadowBluetoothGatt gatt = connect();
		gatt.setRssi(-57);
		events.clear();
		// Both readRemoteRSSI and readRSSI report the shadow's -57 with status 0 through
		// onReadRemoteRssi.
		assertTrue(service.readRemoteRSSI());
		service.readRSSI();
		assertEquals(List.of("rssi -57 0", "rssi -57 0"), events);
	}
}
