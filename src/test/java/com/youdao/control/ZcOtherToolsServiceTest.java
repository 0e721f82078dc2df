/*
 * Drives ZcOtherToolsService through a full link against Robolectric's Bluetooth shadows. The
 * service is obtained through its LocalBinder. It refuses to link until the car's address row
 * exists in LocalBlueAddressDao for the same user and it has been told the table changed. It then
 * opens a GATT connection whose shadow is given a service with write and notify characteristics.
 * Writes are checked on the shadow, while connection, discovery, incoming data and disconnection
 * are checked as the ordered list of broadcasts a registered receiver records.
 */
package com.youdao.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.youdao.control.locdatabase.BlueAddressBase;
import com.youdao.control.locdatabase.LocalBlueAddressDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZcOtherToolsServiceTest {
	/**
	 * Used both as the car's stored address and as the remote device the service connects to, so
	 * the two must match.
	 */
	private static final String ADDR = "00:11:22:33:AA:BB";
	/**
	 * Filled on the main looper by the receiver, one entry per broadcast in arrival order.
	 */
	private final List<String> events = new ArrayList<String>();

	@Test
	public void linksTheUsersCarWritesPacketsAndBroadcastsReplies() {
		Context app = RuntimeEnvironment.getApplication();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Enabled before the service is initialized and before any connection is attempted.
		shadowOf(adapter).setEnabled(true);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				String data = i.getStringExtra(ZcOtherToolsService.EXTRA_DATA);
				// Shortens each action to its suffix, e.g. GATT_CONNECTED, and appends ":" plus
				// the extra data when present, giving "DATA_AVAILABLE:1,ok,010" for the reply sent
				// below.
				events.add(i.getAction().replace("com.example.bluetooth.le.ACTION_", "") + (data == null ? "" : ":" + data));
			}
		}, gattFilter());

		ZcOtherToolsService service = ((ZcOtherToolsService.LocalBinder) Robolectric
				.buildService(ZcOtherToolsService.class).create().get().onBind(new Intent())).getService();
		assertTrue(service.initialize());
		// no address, or a car not yet in the local DB: nothing to link
		assertFalse(service.getCurrentAddressAndUserId("noHas", "u1", "noDevicedId"));
		assertFalse(service.getCurrentAddressAndUserId(ADDR, "u1", "d1"));
		// HomePageMainActivity syncs the car into the local BLE-address DB and tells the service
		LocalBlueAddressDao db = new LocalBlueAddressDao(app);
		BlueAddressBase car = new BlueAddressBase();
		car.id = "7"; car.customerid = "u1"; car.blueaddress = ADDR; car.devicedId = "d1";
		db.insertAlbum(car);
		// The DAO is closed before the service is told to reread the rows.
		db.destroy();
		service.setHasNewLocVal_();
		// The row is tied to customer u1, so the same address and device under u2 do not link.
		assertFalse(service.getCurrentAddressAndUserId(ADDR, "u2", "d1"));
		assertTrue(service.getCurrentAddressAndUserId(ADDR, "u1", "d1"));

		// The successful link opened a GATT connection to ADDR, and the first one recorded on the
		// device shadow is the one the service holds.
		BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice(ADDR)).getBluetoothGatts().get(0);
		ShadowBluetoothGatt unit = shadowOf(gatt);
		BluetoothGattService gattService = new BluetoothGattService(
				UUID.fromString("0000fcf0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(ZcOtherToolsService.UUID_WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(ZcOtherToolsService.UUID_NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		gattService.addCharacteristic(write);
		gattService.addCharacteristic(notify);
		// The discoverable service carries the write and notify UUIDs the service exposes;
		// notifyConnection then reports the link as up, which yields the connected and
		// services-discovered broadcasts.
		unit.addDiscoverableService(gattService);
		unit.notifyConnection(ADDR);
		assertTrue(service.getMyConntecd());
		assertTrue(service.getCurrentConnetedUser("u1", ADDR));
		assertFalse(service.isCurrentConnectedBle(ADDR));

		// Each string goes out as its bytes unchanged, with the second write replacing the first
		// as the latest.
		service.WriteValue("QD,abc");
		assertArrayEquals("QD,abc".getBytes(), unit.getLatestWrittenBytes());
		service.WriteValue("def=");
		assertArrayEquals("def=".getBytes(), unit.getLatestWrittenBytes());

		byte[] reply = "1,ok,010".getBytes();
		notify.setValue(reply);
		// Delivers the reply as a notification on the notify characteristic, which the service
		// rebroadcasts as data available with the reply text.
		unit.getGattCallback().onCharacteristicChanged(gatt, notify, reply);
		service.disconnect();
		// The broadcasts are queued; idling delivers all four before the list is compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[GATT_CONNECTED, GATT_SERVICES_DISCOVERED, DATA_AVAILABLE:1,ok,010, GATT_DISCONNECTED]",
				events.toString());
		assertFalse(service.getMyConntecd());
	}

	private static IntentFilter gattFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ZcOtherToolsService.ACTION_GATT_CONNECTED);
		filter.addAction(ZcOtherToolsService.ACTION_GATT_DISCONNECTED);
		filter.addAction(ZcOtherToolsService.ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(ZcOtherToolsService.ACTION_DATA_AVAILABLE);
		return filter;
	}
}
