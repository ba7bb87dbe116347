/*
 * Exercises the connection side of the app through BatteryRig's shadow Bluetooth: how the scan
 * list fills, times out and refreshes, how a missing permission and a disabled adapter are
 * handled, and how tapping a row leads through connection and notification setup to MainActivity.
 * Each test builds its own rig and activity, and toasts and dialogs are checked only after posted
 * work has run.
 */
package com.ralralor.battery.activity;

import static com.ralralor.battery.BatteryRig.advertisement;
import static com.ralralor.battery.BatteryRig.idle;
import static com.ralralor.battery.BatteryRig.scanCallback;
import static com.ralralor.battery.BatteryRig.startList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralralor.battery.BatteryRig;
import com.ralralor.battery.R;
import com.ralralor.battery.entity.BatteryEntity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BleJobsTest {

    /**
     * Reads the text of one child of a list row by id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scanListsEachBatteryOnce() {
        BleListActivity activity = startList();
        BatteryRig one = new BatteryRig("00:11:22:33:44:01", "Batt-1", true);
        BatteryRig two = new BatteryRig("00:11:22:33:44:02", "Batt-2", true);
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:03");
        // The same battery seen twice with different signals must give one row that keeps the
        // first reading, -60.
        scanCallback().onLeScan(one.device, -60, advertisement(0xFFE0));
        scanCallback().onLeScan(one.device, -65, advertisement(0xFFE0));
        scanCallback().onLeScan(two.device, -70, advertisement(0xFFE0));
        // A device advertising a different service UUID must not be listed.
        scanCallback().onLeScan(other, -50, advertisement(0x180F));
        idle();

        ListView list = activity.findViewById(R.id.list_ble);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Name:Batt-1", text(row, R.id.text_name));
        // The text_mac view holds the signal text.
        assertEquals("Signal:-60dB", text(row, R.id.text_mac));
        assertEquals("Name:Batt-2", text(list.getAdapter().getView(1, null, list), R.id.text_name));
    }

    @Test
    public void scanTimeoutRescansUntilFoundAndPullRefreshRescans() throws Exception {
        BleListActivity activity = startList();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);
        BluetoothAdapter.LeScanCallback first = scanCallback();

        // Ten seconds with nothing found ends the scan and starts another, so the callback changes
        // while the spinner stays on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        BluetoothAdapter.LeScanCallback second = scanCallback();
        assertNotSame(first, second);
        assertTrue(swipe.isRefreshing());

        // Once a battery has been seen, the next timeout stops scanning altogether and hides the
        // spinner.
        second.onLeScan(new BatteryRig("00:11:22:33:44:01", "Batt-1", true).device, -60, advertisement(0xFFE0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        assertFalse(swipe.isRefreshing());

        // SwipeRefreshLayout has no getter for its listener, so the private field is read to fire
        // a pull as a user would; the name is the support library's.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A pull starts exactly one new scan.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
    }

    @Test
    public void locationPermissionRationaleRequestAndRescan() {
        // With rationale requested and the grant skipped by startListWithBle, the activity takes
        // the explain-then-request path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        BleListActivity activity = BatteryRig.startListWithBle();

        assertEquals(activity.getString(R.string.ble_need), ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The scan that exists before the grant; the grant must replace it with a new one.
        BluetoothAdapter.LeScanCallback before = scanCallback();
        // Delivers the user's grant directly, without a system dialog.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotSame(before, scanCallback());
    }

    @Test
    public void tapConnectsAndOpensMainActivity() {
        BatteryRig rig = new BatteryRig("00:11:22:33:44:01", "Batt-1", true);
        BleListActivity activity = rig.tapInList();
        // A tap shows a dialog while connecting.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((ListView) activity.findViewById(R.id.list_ble)).performItemClick(null, 0, 0);
        // A second tap while connecting must not open a second GATT.
        assertEquals(1, shadowOf(rig.device).getBluetoothGatts().size());

        rig.connected();
        // The dialog closes once connected and notifying.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The entity passed to MainActivity must carry the very device that was tapped.
        assertSame(rig.device, ((BatteryEntity) intent.getParcelableExtra(MainActivity.DATA)).getBluetoothDevice());
    }

    @Test
    public void refusedNotificationShowsToastAndStays() {
        // allowNotify false makes turning on notification fail after discovery.
        BatteryRig rig = new BatteryRig("00:11:22:33:44:01", "Batt-1", false);
        BleListActivity activity = rig.tapInList();
        rig.connected();
        assertEquals(activity.getString(R.string.open_notification_failure), ShadowToast.getTextOfLatestToast());
        // The app stays on the list and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void connectionAndServiceToasts() {
        BatteryRig rig = new BatteryRig("00:11:22:33:44:01", "Batt-1", true);
        BleListActivity activity = rig.tapInList();
        rig.connected();
        // showedToast searches every toast shown, since later toasts replace the latest one.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.Ble_connected)));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.services_discovered)));

        // A failed discovery reported later on the same connection.
        shadowOf(rig.gatt).getGattCallback().onServicesDiscovered(rig.gatt, BluetoothGatt.GATT_FAILURE);
        idle();
        assertEquals(activity.getString(R.string.services_undiscovered), ShadowToast.getTextOfLatestToast());
        // A disconnect must toast too.
        shadowOf(rig.gatt).notifyDisconnection(rig.device.getAddress());
        idle();
        assertEquals(activity.getString(R.string.Ble_disconnected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bluetoothOffDialog() {
        BleListActivity activity = startList();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter on, no dialog appears.
        activity.openBluetoothDialog();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(adapter).setEnabled(false);
        activity.openBluetoothDialog();
        // Positive turns Bluetooth on, and the list stays open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(adapter.isEnabled());
        assertFalse(activity.isFinishing());

        shadowOf(adapter).setEnabled(false);
        activity.openBluetoothDialog();
        // Negative leaves Bluetooth off and finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mainActivityTabsBackAndReconnect() {
        BatteryRig rig = new BatteryRig("00:11:22:33:44:01", "Batt-1", true);
        MainActivity main = rig.openMain();
        ViewPager pager = main.findViewById(R.id.viewpage);
        // Four pages, one per tab.
        assertEquals(4, pager.getAdapter().getCount());

        // Each tab icon moves the pager and shows only its own label.
        main.findViewById(R.id.iv_para).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_parra).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_basic).getVisibility());
        main.findViewById(R.id.iv_charge).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_charge).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_parra).getVisibility());

        // MainActivity answers a failed discovery by connecting again, so the device now has a
        // second GATT.
        shadowOf(rig.gatt).getGattCallback().onServicesDiscovered(rig.gatt, BluetoothGatt.GATT_FAILURE);
        idle();
        assertEquals(2, shadowOf(rig.device).getBluetoothGatts().size());

        // rig.gatt now names the new GATT, which is connected before the back key.
        rig.connected();
        // Back must disconnect that connection.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(shadowOf(rig.gatt).isConnected());
    }
}
