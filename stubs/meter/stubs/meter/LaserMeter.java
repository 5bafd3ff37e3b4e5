/*
 * STAND-IN, test/start code only: plays the Bluetooth LE laser distance meter that the app's
 * bluetooth.BluetoothLeService and bluetooth.DeviceScanActivity talk to, on Robolectric's Bluetooth
 * shadows (ShadowBluetoothAdapter, ShadowBluetoothLeScanner, ShadowBluetoothDevice,
 * ShadowBluetoothGatt). There is no real device here; this class is that device.
 *
 * The device as the app expects it (see BluetoothLeService's class comment):
 *   GATT service        0000ffe0-0000-1000-8000-00805f9b34fb
 *   reading (NOTIFY)    0000ffe1-0000-1000-8000-00805f9b34fb, one notification per measurement,
 *                       the distance in metres as ASCII text with millimetres, e.g. "3.250"
 *   its CCC descriptor  00002902-0000-1000-8000-00805f9b34fb (the app writes 01 00 to subscribe)
 *
 * Use (on the Robolectric main thread):
 *   LaserMeter meter = LaserMeter.install();   // Bluetooth on, meter advertising (name NAME, ADDRESS)
 *   ... DeviceScanActivity lists it; BluetoothLeService connects to ADDRESS ...
 *   meter.send(3.25);                          // the open DistancePopup's tvResult shows "3.250m"
 * Robolectric never creates started services itself, so the caller starts the one MainActivity asked for:
 *   Robolectric.buildService(BluetoothLeService.class,
 *           shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
 */
package stubs.meter;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class LaserMeter {
    public static final String ADDRESS = "D0:5F:B8:41:2C:7A";
    public static final String NAME = "LASER-METER";

    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID READING_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic reading;
    private final BluetoothGattDescriptor ccc;
    /** The latest connection the app opened to this meter (null before the first). */
    private BluetoothGatt gatt;

    /**
     * Switches the default adapter on (as the user would), and makes this meter show up in LE
     * scans and accept GATT connections. Call again in every test (Robolectric resets the shadows).
     */
    public static LaserMeter install() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        LaserMeter meter = new LaserMeter(adapter.getRemoteDevice(ADDRESS));
        ScanResult advertisement = new ScanResult(meter.device, null, -55, SystemClock.elapsedRealtimeNanos());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advertisement);
        return meter;
    }

    private LaserMeter(BluetoothDevice device) {
        this.device = device;
        service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        reading = new BluetoothGattCharacteristic(READING_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        ccc = new BluetoothGattDescriptor(CCC_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        reading.addDescriptor(ccc);
        service.addCharacteristic(reading);

        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(NAME);
        // device.connectGatt(...) by the app: offer the service, allow the notification, and accept
        // the connection a moment later (on the main looper), as a radio link comes up after the call.
        shadowDevice.setGattConnectionInterceptor(newGatt -> {
            gatt = newGatt;
            ccc.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            final ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
            shadowGatt.addDiscoverableService(service);
            shadowGatt.allowCharacteristicNotification(reading);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!shadowGatt.isClosed()) {
                    shadowGatt.notifyConnection(ADDRESS);
                }
            });
        });
    }

    /** True once the app is connected and has subscribed to the reading (CCC written 01 00). */
    public boolean isSubscribed() {
        shadowOf(Looper.getMainLooper()).idle();
        if (gatt == null) {
            return false;
        }
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        return shadowGatt.isConnected() && !shadowGatt.isClosed()
                && Arrays.equals(ccc.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /**
     * Measures: notifies a reading of the given metres (sent as "%.3f" text, e.g. "3.250") to the
     * subscribed app, then runs the main looper so what the app posted to its UI is done on return.
     * Throws IllegalStateException if the app is not connected and subscribed.
     */
    public void send(double metres) {
        if (!isSubscribed()) {
            throw new IllegalStateException("laser meter: no app connected and subscribed to the reading");
        }
        byte[] value = String.format(Locale.US, "%.3f", metres).getBytes(StandardCharsets.US_ASCII);
        reading.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, reading, value);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
