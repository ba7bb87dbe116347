/*
 * Stands in for a battery in the Robolectric tests. Each rig registers a shadow device whose GATT
 * connection is intercepted and given the battery service. Tests drive the app in order: start the
 * list, feed a scan result, tap the row, report the connection, then push frames built by frame()
 * through send(). Every step runs the work the app posted on the main looper before it returns, so
 * callers can assert right away.
 */
package com.ralralor.battery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import com.ralralor.battery.activity.BleListActivity;
import com.ralralor.battery.activity.MainActivity;

import com.ralralor.battery.constant.Constant;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The battery, played by Robolectric's Bluetooth shadows. */
public class BatteryRig {
    public final BluetoothDevice device;
    /**
     * Null until the app connects; reassigned on every new connection, so after a reconnect it
     * names the newest GATT.
     */
    public BluetoothGatt gatt;

    /** A battery at mac; allowNotify false makes it refuse notification. */
    public BatteryRig(String mac, String name, final boolean allowNotify) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // Runs when the app opens a GATT to this device, so the service, both characteristics and
        // the descriptor exist before discovery is reported.
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            BluetoothGattService service = new BluetoothGattService(Constant.UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(Constant.UUID_NOTIFY,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            notify.addDescriptor(new BluetoothGattDescriptor(java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notify);
            service.addCharacteristic(new BluetoothGattCharacteristic(Constant.UUID_RENAME,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            shadowOf(g).addDiscoverableService(service);
            // When this is left out, the shadow does not permit notification on this
            // characteristic, which is how the failure path is tested.
            if (allowNotify) {
                shadowOf(g).allowCharacteristicNotification(notify);
            }
        });
    }

    /** An advertisement: flags, then the 16-bit service UUID list (0xFFE0 for the battery). */
    public static byte[] advertisement(int uuid16) {
        // Each structure is a length byte counting the type byte, then the type and its data;
        // 0xFFE0 is written low byte first, as 0xE0 then 0xFF.
        return new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) uuid16, (byte) (uuid16 >> 8)};
    }

    /** Starts the app, lists this battery, taps it, connects and opens MainActivity as the app does. */
    public MainActivity openMain() {
        BleListActivity list = tapInList();
        connected();
        // Built from the intent BleListActivity started, so MainActivity gets the same extras as
        // in the app.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        idle();
        return main;
    }

    /** Starts BleListActivity, lets it see this battery and taps its row. */
    public BleListActivity tapInList() {
        BleListActivity list = startList();
        // Goes to the scan that startList began; the list must already be scanning.
        scanCallback().onLeScan(device, -60, advertisement(0xFFE0));
        idle();
        ((ListView) list.findViewById(R.id.list_ble)).performItemClick(null, 0, 0);
        return list;
    }

    /** BleListActivity on a phone with Bluetooth LE, location already granted. */
    public static BleListActivity startList() {
        // Granting up front keeps BleListActivity from asking for location, so it scans at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        return startListWithBle();
    }

    public static BleListActivity startListWithBle() {
        // Without this feature flag the app toasts and finishes, as StartTest checks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BleListActivity activity = Robolectric.setupActivity(BleListActivity.class);
        idle();
        return activity;
    }

    public static BluetoothAdapter.LeScanCallback scanCallback() {
        // The callback of the scan now running; it changes when the app rescans, so fetch it again
        // after each rescan.
        return shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
    }

    /** Connects and discovers the services, then runs what that posted. */
    public void connected() {
        // gatt must already be set by a tap; this reports it connected to the app's callback.
        shadowOf(gatt).notifyConnection(device.getAddress());
        idle();
    }

    /** Sends bytes as notifications of up to 20 bytes, then runs what they posted. */
    public void send(byte[] bytes) {
        // Needs a connected rig; this is the characteristic the interceptor created.
        BluetoothGattCharacteristic notify = gatt.getService(Constant.UUID_SERVICE).getCharacteristic(Constant.UUID_NOTIFY);
        // A 67-byte frame goes out as chunks of 20, 20, 20 and 7 bytes, each delivered in order as
        // its own notification.
        for (int i = 0; i < bytes.length; i += 20) {
            byte[] chunk = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + 20));
            notify.setValue(chunk);
            // Calls the app's callback directly, as the stack would on a notification, using the
            // overload that carries the value.
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, chunk);
        }
        idle();
    }

    public static void idle() {
        // Runs every task posted to the main looper, so assertions see the UI after the app's
        // handlers ran.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A frame: 0xA0, the payload as upper-case hex text (least significant byte first), its
     * checksum, 'S', '\0' padding to 66, 88 or 121 bytes, and one closing byte.
     */
    public static byte[] frame(int voltage, int current, int capacity, int cycles, int soc, int temperature,
                               int status, int afe, int... cells) {
        StringBuilder text = new StringBuilder();
        // Widths in bytes: 4 for voltage, current and capacity, 2 for cycles, SoC and temperature,
        // 1 for the rest, with the two zeros filling fixed slots. Negative values wrap: current
        // -5000 becomes 78ECFFFF.
        int[][] fields = {{voltage, 4}, {current, 4}, {capacity, 4}, {cycles, 2}, {soc, 2}, {temperature, 2},
                {status, 1}, {0, 1}, {afe, 1}, {0, 1}};
        for (int[] field : fields) {
            hex(text, field[0], field[1]);
        }
        for (int cell : cells) {
            hex(text, cell, 2);
        }
        int sum = 0;
        // Sums byte values, not characters: the pair "32" adds 0x32.
        for (int i = 0; i < text.length(); i += 2) {
            sum += Integer.parseInt(text.substring(i, i + 2), 16);
        }
        // Only the low 16 bits are kept, and they are written most significant first, unlike the
        // fields.
        text.append(String.format("%04X", sum & 0xffff)).append('S');
        // With four cells the text is 42 + 16 + 5 = 63 characters, so after 0xA0 two zeros pad it
        // to 66, and the closing byte makes 67; text already that long gets no padding.
        int length = cells.length <= 4 ? 66 : cells.length <= 8 ? 88 : 121;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xA0);
        // The text is only hex digits and 'S', so the default charset gives one byte per
        // character.
        byte[] ascii = text.toString().getBytes();
        out.write(ascii, 0, ascii.length);
        for (int i = 1 + ascii.length; i < length; i++) {
            out.write(0);
        }
        out.write(0);
        return out.toByteArray();
    }

    private static void hex(StringBuilder text, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            // Least significant byte first: 12850 in 4 bytes is 0x3232, written 32320000.
            text.append(String.format("%02X", (value >> (8 * i)) & 0xff));
        }
    }
}
