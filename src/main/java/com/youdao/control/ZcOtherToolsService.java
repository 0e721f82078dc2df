package com.youdao.control;

import android.annotation.SuppressLint;
import android.app.Service;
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
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.youdao.control.locdatabase.BlueAddressBase;
import com.youdao.control.locdatabase.LocalBlueAddressDao;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 车载蓝牙模块连接服务（首页和蓝牙登录页启动并绑定，跨页面保持连接）。
 * A screen names the car it wants with getCurrentAddressAndUserId; the service links only a user
 * to a car that user has in the local BLE-address DB (LocalBlueAddressDao), and keeps one link at
 * a time. Packets go to characteristic fcf1; what the unit sends on fcf4 comes back as the
 * com.example.bluetooth.le.ACTION_DATA_AVAILABLE broadcast, EXTRA_DATA holding the plain text.
 */
@SuppressLint("NewApi")
public class ZcOtherToolsService extends Service {
	private final static String TAG = "ZcOtherToolsService";

	public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED_ERR = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_ERR";
	public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

	/** 写 */
	public final static UUID UUID_WRITE = UUID.fromString("0000fcf1-0000-1000-8000-00805f9b34fb");
	/** 读（通知） */
	public final static UUID UUID_NOTIFY = UUID.fromString("0000fcf4-0000-1000-8000-00805f9b34fb");
	public final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic writeCharacteristic;
	private int mConnectionState = STATE_DISCONNECTED;
	/** 服务已发现，可以收发数据 */
	private boolean mConnected;

	/** 页面当前要使用的蓝牙地址、用户、设备号 */
	private String currentAddress = "";
	private String currentUserId = "";
	private String currentDevicedId = "";
	/** 当前连接所属的蓝牙地址和用户 */
	private String connectedAddress = "";
	private String connectedUserId = "";

	/** 本地蓝牙地址库中的车辆 */
	private List<BlueAddressBase> locAlbums = new ArrayList<BlueAddressBase>();
	private boolean hasNewLocVal = true;

	public class LocalBinder extends Binder {
		public ZcOtherToolsService getService() {
			return ZcOtherToolsService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		close();
		super.onDestroy();
	}

	/**
	 * 初始化蓝牙适配器；每次绑定都会调用，不影响已有连接。
	 * @return false when the device has no Bluetooth
	 */
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	/** 蓝牙连接可用（服务已发现） */
	public boolean getMyConntecd() {
		return mConnected;
	}

	/** 手机蓝牙是否打开 */
	public boolean isCurrenBleOpenOrClosed() {
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}

	/**
	 * 设置当前页面要使用的车辆，未连接时去连接它。
	 * @return false when the link is held for another user or car (已经有其它用户已经使用连接),
	 *         or when the car cannot be linked: not in the local DB for this user, or Bluetooth off
	 */
	public boolean getCurrentAddressAndUserId(String address, String userId, String devicedId) {
		if (mConnectionState != STATE_DISCONNECTED && !isTheConnected(address, userId)) {
			return false;
		}
		setCurrentAddressAndUserId(address, userId, devicedId);
		if (mConnectionState != STATE_DISCONNECTED) {
			return true;
		}
		return toConnectCurrent();
	}

	/** 只设置当前车辆，不连接；("", "", "") 清除 */
	public void setCurrentAddressAndUserId(String address, String userId, String devicedId) {
		currentAddress = address;
		currentUserId = userId;
		currentDevicedId = devicedId;
	}

	/** 当前连接的不是该地址的设备（已被其它车辆或用户使用） */
	public boolean isCurrentConnectedBle(String address) {
		return mConnected && (address == null || !address.equalsIgnoreCase(connectedAddress));
	}

	/** 已为该用户连接到该地址 */
	public boolean getCurrentConnetedUser(String userId, String address) {
		return mConnected && isTheConnected(address, userId);
	}

	/** 忘记当前选择的地址 */
	public void setCurrUseAddressNone() {
		currentAddress = "";
	}

	/** 本地蓝牙地址库有增删：重新读取，并在未连接时尝试连接当前车辆 */
	public void setHasNewLocVal_() {
		hasNewLocVal = true;
		if (mConnectionState == STATE_DISCONNECTED) {
			toConnectCurrent();
		}
	}

	/** 写一包数据到车载模块 */
	public void WriteValue(String strValue) {
		final BluetoothGatt gatt = mBluetoothGatt;
		final BluetoothGattCharacteristic characteristic = writeCharacteristic;
		if (gatt == null || characteristic == null) {
			return;
		}
		characteristic.setValue(strValue.getBytes());
		gatt.writeCharacteristic(characteristic);
	}

	/** 断开连接；尚未连上时直接取消 */
	public void disconnect() {
		if (mBluetoothGatt == null) {
			return;
		}
		if (mConnectionState == STATE_CONNECTED) {
			// 断开后在回调里释放
			mBluetoothGatt.disconnect();
		} else {
			close();
		}
	}

	private void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		writeCharacteristic = null;
		mConnectionState = STATE_DISCONNECTED;
		mConnected = false;
		connectedAddress = "";
		connectedUserId = "";
	}

	private boolean isTheConnected(String address, String userId) {
		return address != null && address.equalsIgnoreCase(connectedAddress)
				&& userId != null && userId.equals(connectedUserId);
	}

	private boolean toConnectCurrent() {
		if (!isTheLocCar(currentAddress, currentUserId)) {
			return false;
		}
		return connect(currentAddress);
	}

	/** 该用户在本地蓝牙地址库中有这个地址的车 */
	private boolean isTheLocCar(String address, String userId) {
		if (address == null || userId == null) {
			return false;
		}
		if (hasNewLocVal) {
			LocalBlueAddressDao db = new LocalBlueAddressDao(getApplicationContext());
			List<BlueAddressBase> albums = db.selectList();
			db.destroy();
			locAlbums = albums == null ? new ArrayList<BlueAddressBase>() : albums;
			hasNewLocVal = false;
		}
		for (BlueAddressBase album : locAlbums) {
			if (userId.equals(album.customerid) && address.equalsIgnoreCase(album.blueaddress)) {
				return true;
			}
		}
		return false;
	}

	private boolean connect(String address) {
		// 地址来自服务器，格式不对时不连接
		if (!isCurrenBleOpenOrClosed() || !BluetoothAdapter.checkBluetoothAddress(address)) {
			return false;
		}
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		close();
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		if (mBluetoothGatt == null) {
			return false;
		}
		connectedAddress = address;
		connectedUserId = currentUserId;
		mConnectionState = STATE_CONNECTING;
		return true;
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (gatt != mBluetoothGatt) {
				return;
			}
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mConnectionState = STATE_CONNECTED;
				broadcastUpdate(ACTION_GATT_CONNECTED);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				close();
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (gatt != mBluetoothGatt) {
				return;
			}
			if (status != BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED_ERR);
				return;
			}
			for (BluetoothGattService gattService : gatt.getServices()) {
				for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
					if (UUID_WRITE.equals(characteristic.getUuid())) {
						writeCharacteristic = characteristic;
					} else if (UUID_NOTIFY.equals(characteristic.getUuid())) {
						setCharacteristicNotification(gatt, characteristic);
					}
				}
			}
			mConnected = true;
			broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
		}
	};

	/** 打开模块的通知，回复才会送到 onCharacteristicChanged */
	private void setCharacteristicNotification(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		gatt.setCharacteristicNotification(characteristic, true);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor != null) {
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}
	}

	private void broadcastUpdate(final String action) {
		sendBroadcast(new Intent(action));
	}

	private void broadcastUpdate(final String action,
			final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);
		final byte[] data = characteristic.getValue();
		if (data != null && data.length > 0) {
			intent.putExtra(EXTRA_DATA, new String(data));
		}
		sendBroadcast(intent);
	}
}
