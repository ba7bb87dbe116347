/*
 * Stand-in for the battery maker's BLE library smartpower.topband.lib_ble, which can't be had:
 * a small working replacement on the plain android.bluetooth API, written from this app's calls.
 */
package smartpower.topband.lib_ble;

import android.bluetooth.BluetoothDevice;

/**
 * Receives each advertisement that the scan sees.
 */
public interface BleScanResCallback {
    void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);
}
