/*
 * Stand-in for the battery maker's BLE library smartpower.topband.lib_ble, which can't be had:
 * a small working replacement on the plain android.bluetooth API, written from this app's calls.
 */
package smartpower.topband.lib_ble;

/**
 * Receives every event of the connected device, on the main thread.
 */
public interface BLECallback {
    void onWrite(String hex, int status);

    void onRead(byte[] data);

    void onNotification(byte[] data);

    void onServicesDiscovered(int status);

    void onConnectedChanged(int status);
}
