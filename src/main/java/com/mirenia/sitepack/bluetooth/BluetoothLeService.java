package com.mirenia.sitepack.bluetooth;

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
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.mirenia.sitepack.MainActivity;
import com.mirenia.sitepack.popup.DistancePopup;
import com.mirenia.sitepack.util.CustomLog;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Link to the Bluetooth LE laser distance meter. Started by MainActivity.startBluetoothService with
 * the action com.sitepack.ble.service and the extra "address" (the saved device, may be empty).
 *
 * The meter is a GATT server with the serial-style service 0000ffe0-0000-1000-8000-00805f9b34fb.
 * Its characteristic 0000ffe1-0000-1000-8000-00805f9b34fb notifies one reading per measurement:
 * the distance in metres as ASCII text, e.g. "3.254". Notifications are switched on through the
 * characteristic's Client Characteristic Configuration descriptor (0x2902). Each reading is shown
 * in the open DistancePopup as "<text>m", the text that popup saves as the distance.
 */
public class BluetoothLeService extends Service {
	private static final UUID UUID_METER_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	private static final UUID UUID_METER_READING = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	private static final UUID UUID_CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;

	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while the service runs.
	 */
	private static BluetoothLeService instance = null;

	public BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private String mBluetoothDeviceAddress;
	private int mConnectionState = STATE_DISCONNECTED;

	/**
	 * GATT callbacks arrive on a binder thread; the popup's views are changed on the main thread.
	 */
	private Handler mHandler;

	public static synchronized BluetoothLeService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mHandler = new Handler(Looper.getMainLooper());

		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String address = intent.getStringExtra("address");
		CustomLog.d("BluetoothLeService address => " + address);

		if (!address.equals("")) {
			connect(address);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		close();
		instance = null;
		super.onDestroy();
	}

	/**
	 * Connects to the meter at address. A connection to the same address is kept, or re-opened
	 * when it was lost; any other connection is closed first.
	 */
	public void connect(String address) {
		if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
			if (mConnectionState == STATE_DISCONNECTED) {
				mConnectionState = STATE_CONNECTING;
				mBluetoothGatt.connect();
			}
			return;
		}

		close();

		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		mConnectionState = STATE_CONNECTING;
		mBluetoothDeviceAddress = address;
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		CustomLog.d("BluetoothLeService connect => " + address);
	}

	/**
	 * Drops the current GATT connection.
	 */
	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		mConnectionState = STATE_DISCONNECTED;
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				CustomLog.d("BluetoothLeService connected");
				mConnectionState = STATE_CONNECTED;
				showInfo(true);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				CustomLog.d("BluetoothLeService disconnected");
				mConnectionState = STATE_DISCONNECTED;
				showInfo(false);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				CustomLog.e("BluetoothLeService discovery failed => " + status);
				return;
			}

			BluetoothGattService service = gatt.getService(UUID_METER_SERVICE);
			if (service == null) {
				CustomLog.e("BluetoothLeService no meter service");
				return;
			}

			// Subscribe: enable locally, then write the CCC descriptor so the meter sends.
			BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID_METER_READING);
			gatt.setCharacteristicNotification(characteristic, true);

			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CLIENT_CONFIG);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (UUID_METER_READING.equals(characteristic.getUuid())) {
				String distance = new String(characteristic.getValue(), Charset.forName("US-ASCII")).trim();
				CustomLog.d("BluetoothLeService distance => " + distance);
				showResult(distance + "m");
			}
		}
	};

	private void showResult(final String text) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				DistancePopup popup = DistancePopup.getInstance();
				if (popup != null) {
					popup.tvResult.setText(text);
				}
			}
		});
	}

	private void showInfo(final boolean connected) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				DistancePopup popup = DistancePopup.getInstance();
				if (popup == null) {
					return;
				}

				if (MainActivity.getInstance().typeLanguage.equals("korea")) {
					popup.tvInfo.setText(connected ? "측정기가 연결되었습니다." : "측정기 연결이 끊어졌습니다.");
				} else if (MainActivity.getInstance().typeLanguage.equals("english")) {
					popup.tvInfo.setText(connected ? "Meter connected." : "Meter disconnected.");
				}
			}
		});
	}
}
