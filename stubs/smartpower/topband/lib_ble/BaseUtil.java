/*
 * Stand-in for the battery maker's BLE library smartpower.topband.lib_ble, which can't be had:
 * a small working replacement on the plain android.bluetooth API, written from this app's calls.
 */
package smartpower.topband.lib_ble;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;

public class BaseUtil {

    /**
     * Turns the phone's Bluetooth adapter on.
     */
    public static void setBluetoothAdapter(Activity activity) {
        BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothManager.getAdapter().enable();
    }
}
