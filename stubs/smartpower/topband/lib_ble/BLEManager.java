/*
 * Stand-in for the battery maker's BLE library smartpower.topband.lib_ble, which can't be had:
 * a small working replacement on the plain android.bluetooth API, written from this app's calls.
 */
package smartpower.topband.lib_ble;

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
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * Scans, connects to one device and hands its GATT events to the registered BLECallback on the
 * main thread.
 */
public class BLEManager {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String BASE_UUID = "%08x-0000-1000-8000-00805f9b34fb";

    public interface ScanCancleCallback {
        void scanCancle();
    }

    private static BLEManager instance;

    /** True once the current scan has seen an advertisement. */
    public boolean scanResult;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private ScanCancleCallback scanCancleCallback;
    private BLECallback callback;
    private BluetoothGatt gatt;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                post(EVENT_CONNECTED, 1, null);
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                post(EVENT_CONNECTED, 0, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(EVENT_SERVICES, status == BluetoothGatt.GATT_SUCCESS ? 3 : 4, null);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            post(EVENT_NOTIFICATION, 0, characteristic.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            post(EVENT_WRITE, status, characteristic.getValue());
        }
    };

    private static final int EVENT_CONNECTED = 0;
    private static final int EVENT_SERVICES = 1;
    private static final int EVENT_NOTIFICATION = 2;
    private static final int EVENT_WRITE = 3;

    public static synchronized BLEManager getInstance() {
        if (instance == null) {
            instance = new BLEManager();
        }
        return instance;
    }

    private BluetoothAdapter getAdapter() {
        return ((BluetoothManager) BleApplication.context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Runs the event on the main thread, for the callback registered at that moment. */
    private void post(final int event, final int status, final byte[] data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                switch (event) {
                    case EVENT_CONNECTED:
                        callback.onConnectedChanged(status);
                        break;
                    case EVENT_SERVICES:
                        callback.onServicesDiscovered(status);
                        break;
                    case EVENT_NOTIFICATION:
                        callback.onNotification(data);
                        break;
                    default:
                        callback.onWrite(toHex(data), status);
                        break;
                }
            }
        });
    }

    /**
     * Starts an LE scan whose results go to resCallback; timeout runs after delaySeconds.
     */
    public void startScan(final BleScanResCallback resCallback, int delaySeconds, ScanCancleCallback cancleCallback, Runnable timeout) {
        stopLeScan();
        scanResult = false;
        scanCancleCallback = cancleCallback;
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                scanResult = true;
                resCallback.onLeScan(device, rssi, scanRecord);
            }
        };
        getAdapter().startLeScan(leScanCallback);
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, delaySeconds * 1000L);
    }

    public void stopScan(Runnable timeout) {
        handler.removeCallbacks(timeout);
        stopLeScan();
        if (scanCancleCallback != null) {
            scanCancleCallback.scanCancle();
        }
    }

    private void stopLeScan() {
        if (leScanCallback != null) {
            getAdapter().stopLeScan(leScanCallback);
            leScanCallback = null;
        }
    }

    /**
     * Collects the 16-bit and 128-bit service UUIDs of an advertisement's length/type/data
     * structures, stopping at a zero length or at a structure that runs past the record.
     */
    public static ParsedAd parseData(byte[] scanRecord) {
        ParsedAd parsedAd = new ParsedAd();
        int i = 0;
        while (scanRecord != null && i < scanRecord.length) {
            int length = scanRecord[i] & 0xff;
            if (length == 0 || i + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xff;
            int end = i + 1 + length;
            if (type == 0x02 || type == 0x03) {
                for (int p = i + 2; p + 2 <= end; p += 2) {
                    int uuid16 = (scanRecord[p] & 0xff) | (scanRecord[p + 1] & 0xff) << 8;
                    parsedAd.uuids.add(UUID.fromString(String.format(BASE_UUID, uuid16)));
                }
            } else if (type == 0x06 || type == 0x07) {
                for (int p = i + 2; p + 16 <= end; p += 16) {
                    ByteBuffer buffer = ByteBuffer.wrap(scanRecord, p, 16).order(ByteOrder.LITTLE_ENDIAN);
                    long least = buffer.getLong();
                    parsedAd.uuids.add(new UUID(buffer.getLong(), least));
                }
            }
            i = end;
        }
        return parsedAd;
    }

    public void setBleConnectStatuesCallback(BLECallback callback) {
        this.callback = callback;
    }

    public void connect(boolean autoConnect, BluetoothDevice device) {
        stopLeScan();
        if (gatt != null) {
            gatt.close();
        }
        gatt = device.connectGatt(BleApplication.context, autoConnect, gattCallback);
    }

    public BluetoothGattCharacteristic getGattCharacteristic(UUID service, UUID characteristic) {
        BluetoothGattService gattService = gatt == null ? null : gatt.getService(service);
        return gattService == null ? null : gattService.getCharacteristic(characteristic);
    }

    /**
     * Turns notification of the characteristic on or off, on the GATT and in its 0x2902
     * descriptor; false when there is no such characteristic or the GATT refuses.
     */
    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (characteristic == null || gatt == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
        return true;
    }

    /**
     * Writes the value's bytes to the characteristic, read as hex text when isHex is true.
     */
    public void writeCharacteristic(String value, UUID service, UUID characteristic, boolean isHex) {
        BluetoothGattCharacteristic gattCharacteristic = getGattCharacteristic(service, characteristic);
        if (gattCharacteristic == null) {
            return;
        }
        byte[] bytes = value.getBytes();
        if (isHex) {
            bytes = new byte[value.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(value.substring(i * 2, i * 2 + 2), 16);
            }
        }
        gattCharacteristic.setValue(bytes);
        gatt.writeCharacteristic(gattCharacteristic);
    }

    public void disConnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /** Stops scanning, drops the connection and the callback. */
    public void exit() {
        stopLeScan();
        disConnect();
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        scanCancleCallback = null;
        callback = null;
    }

    private static String toHex(byte[] data) {
        StringBuilder builder = new StringBuilder();
        if (data != null) {
            for (byte b : data) {
                builder.append(String.format("%02X", b));
            }
        }
        return builder.toString();
    }
}
