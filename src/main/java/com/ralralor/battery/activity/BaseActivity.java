/*
 * Base for the app's screens. Each instance is listed in ActivityManager from onCreate until
 * onDestroy, and on every onStart it passes itself to the BLEManager singleton as the BLECallback.
 * Subclasses receive write, read, notification, service and connection events by overriding those
 * methods and calling super. The base handlers only show toasts, except that service discovery
 * with status 3 also turns on notifications for the notify characteristic. openBluetoothDialog and
 * playToast are helpers for subclasses.
 */
package com.ralralor.battery.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.ralralor.battery.R;
import com.ralralor.battery.constant.Constant;
import com.ralralor.battery.utils.ActivityManager;

import smartpower.topband.lib_ble.BLECallback;
import smartpower.topband.lib_ble.BLEManager;
import smartpower.topband.lib_ble.BaseUtil;

abstract public class BaseActivity extends AppCompatActivity implements View.OnClickListener, BLECallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity is added to the manager before super.onCreate runs, and onDestroy removes
        // it again.
        ActivityManager.getManager().addActivity(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A null intent is ignored rather than passed to startActivity.
     */
    protected void start2NextActivity(Intent intent) {
        if (intent != null) {
            startActivity(intent);
        }
    }

    protected void openBluetoothDialog() {
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The dialog appears only when the adapter is off. It cannot be cancelled, so the user
        // must pick exit, which finishes this activity, or OK, which hands the activity to
        // BaseUtil.setBluetoothAdapter.
        if (!(mBluetoothAdapter.isEnabled())) {
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            build.setMessage(getString(R.string.open_bluetoothAdapter));
            build.setNegativeButton(getString(R.string.exit_app), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            build.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    BaseUtil.setBluetoothAdapter(BaseActivity.this);
                }
            });
            build.setCancelable(false);
            build.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, not only on create, so an activity that comes back from behind
        // another one is passed to BLEManager again.
        initBleCallback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal errors are printed and swallowed so they do not propagate out of onDestroy.
        try {
            ActivityManager.getManager().removeActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Toast toast;

    /**
     * The previous toast is cancelled first, so rapid calls replace the message on screen instead
     * of queueing several toasts.
     */
    protected void playToast(String text) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setText(text);
        toast.show();
    }

    private void initBleCallback() {
        BLEManager.getInstance().setBleConnectStatuesCallback(this);
    }

    @Override
    public void onWrite(String hex, int status) {

    }

    @Override
    public void onRead(byte[] data) {

    }

    @Override
    public void onNotification(byte[] data) {
    }

    @Override
    public void onServicesDiscovered(int status) {
        // Only status 3 enables notifications on the UUID_NOTIFY characteristic of UUID_SERVICE;
        // any other status just shows the undiscovered toast. Subclasses that call super get this
        // before their own handling.
        if (status == 3) {
            BLEManager.getInstance().setCharacteristicNotification(BLEManager.getInstance().getGattCharacteristic(Constant.UUID_SERVICE, Constant.UUID_NOTIFY), true);
            playToast(getString(R.string.services_discovered));
        } else {
            playToast(getString(R.string.services_undiscovered));
        }
    }

    @Override
    public void onConnectedChanged(int status) {
        // Only status 1 counts as connected; every other value shows the disconnected toast.
        if (status == 1) {
            playToast(getString(R.string.Ble_connected));
        } else {
            playToast(getString(R.string.Ble_disconnected));
        }
    }
}
