/*
 * Lists nearby BLE devices whose advertisement carries the app's service UUID, and connects to the
 * one the user taps. onCreate checks BLE support, asks for location permission, switches Bluetooth
 * on and starts a scan. Each matching advertisement is wrapped in a BatteryEntity and sent through
 * mHandler to the list adapter. Pull-to-refresh restarts the scan and marks the list to be
 * replaced by the next result. A tap connects through BLEManager; once services are discovered
 * with status 3 and notifications are enabled, the tapped entity is passed to MainActivity.
 */
package com.ralralor.battery.activity;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralor.battery.R;
import com.ralralor.battery.adapter.BleListAdapter;
import com.ralralor.battery.constant.Constant;
import com.ralralor.battery.entity.BatteryEntity;
import com.ralralor.battery.utils.BaseUtil;
import com.ralralor.battery.utils.LogHelper;

import smartpower.topband.lib_ble.BLEManager;
import smartpower.topband.lib_ble.BleScanResCallback;
import smartpower.topband.lib_ble.ParsedAd;

public class BleListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listBle;
    private TextView textVersion;
    private BleListAdapter mBleListAdapter;
    /**
     * Passed to BLEManager.startScan as its delay argument every time a scan starts.
     */
    private final int mDelayTime = 10;
    /**
     * Set by onRefresh and consumed by the first addDevice call after it, so old rows stay visible
     * until a new scan produces a result.
     */
    private boolean isNeedClear;
    /**
     * Time in milliseconds of the last accepted list tap, used to drop taps that come within one
     * second of it.
     */
    private long clickDelay;
    /**
     * Row index of the device being connected; start2MainActivity reads it again.
     */
    private int mClickPosition;
    private Dialog dialogLoading;

    private final BleScanResCallback callback = new BleScanResCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            ParsedAd data = BLEManager.parseData(scanRecord);

            // Matching is done on text: the string form of the advertised UUID collection must
            // contain the string of UUID_SERVICE, and advertisements with no UUIDs are skipped.
            // Results are posted as message 1 rather than added here, so the adapter is only
            // changed from mHandler's thread.
            if (data.uuids != null && data.uuids.toString().indexOf(Constant.UUID_SERVICE.toString()) != -1) {
                BatteryEntity batteryEntity = new BatteryEntity(device, rssi);
                Message msg = mHandler.obtainMessage(1);
                msg.obj = batteryEntity;
                mHandler.sendMessage(msg);
            }
        }
    };

    private final BLEManager.ScanCancleCallback scanCancleCallback = new BLEManager.ScanCancleCallback() {
        @Override
        public void scanCancle() {
            // BLEManager calls this when a scan is cancelled; it turns off the refresh spinner.
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * The handler is built while the activity is constructed on the main thread, so handleMessage
     * runs there; only what 1 is handled.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    addDevice((BatteryEntity) msg.obj);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_list);
        // Without BLE support the activity shows a toast and finishes without building its UI or
        // scanning.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, getString(R.string.unsupport_BLE), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The permission request does not block; if permission is granted later,
            // onRequestPermissionsResult starts another scan.
            mayRequestLocation();
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
            if (!mBluetoothAdapter.isEnabled()) {
                // enable() is called without prompting the user, and the scan below starts right
                // away without waiting for the adapter to come on.
                mBluetoothAdapter.enable();
            }
            initUI();
            initListener();
            startScan();
        }
    }

    protected void initUI() {
        textVersion = findViewById(R.id.text_version);
        // The version label is the version string resource followed by the app's version name.
        textVersion.setText(getString(R.string.version) + BaseUtil.getVersionName(this));
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mBleListAdapter = new BleListAdapter(this);
        listBle = findViewById(R.id.list_ble);
        listBle.setAdapter(mBleListAdapter);
    }

    protected void initListener() {
        listBle.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending device messages are dropped first so addDevice cannot run after destruction;
        // then the scan is stopped and BLEManager is shut down.
        mHandler.removeCallbacksAndMessages(null);
        BLEManager.getInstance().stopScan(scanTimeoutRunnable);
        BLEManager.getInstance().exit();
    }

    private void startScan() {
        // The spinner change is posted to the view's queue and runs after this pass, while
        // onRefresh starts the scan at once.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        onRefresh();
    }

    private void showLoadingDialog() {
        dialogLoading = new Dialog(this, R.style.Translucent_NoTitle);
        dialogLoading.setContentView(R.layout.dialog_loading);
        dialogLoading.getWindow().setGravity(Gravity.CENTER);
        dialogLoading.show();
    }

    private void dismissDialog() {
        // The field is cleared only when the dialog was showing; a dialog that was already
        // dismissed stays referenced until showLoadingDialog replaces it.
        if (dialogLoading != null) {
            if (dialogLoading.isShowing()) {
                dialogLoading.dismiss();
                dialogLoading = null;
            }
        }
    }

    private void addDevice(BatteryEntity batteryEntity) {
        // The first result after a refresh empties the list before it is added; later results of
        // the same scan are appended.
        if (isNeedClear) {
            isNeedClear = false;
            mBleListAdapter.clear();
        }
        mBleListAdapter.add(batteryEntity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps within 1000 ms of the last accepted one are ignored. For example, if a tap is
        // accepted at t=5000, one at 5800 is dropped and one at 6001 is handled. Only accepted
        // taps show the dialog and connect.
        if ((System.currentTimeMillis() - clickDelay) > 1000) {
            mClickPosition = position;
            showLoadingDialog();
            doItemClick();
            clickDelay = System.currentTimeMillis();
        }
    }

    private void doItemClick() {
        // mClickPosition is read again in start2MainActivity. The adapter row at that index must
        // still be the same device when services are discovered.
        BLEManager.getInstance().connect(true, mBleListAdapter.getItem(mClickPosition).getBluetoothDevice());
    }

    @Override
    public void onWrite(String hex, int status) {
        super.onWrite(hex, status);
        LogHelper.i("test", "onWrite==" + hex);
    }

    @Override
    public void onRead(byte[] data) {
        super.onRead(data);
    }

    @Override
    public void onNotification(byte[] data) {
        super.onNotification(data);
    }

    @Override
    public void onServicesDiscovered(int status) {
        // super shows a toast and, for status 3, already enables notifications. The call is
        // repeated here because its boolean result decides whether to move on. The loading dialog
        // is closed for any status.
        super.onServicesDiscovered(status);
        dismissDialog();
        if (status == 3) {
            if (BLEManager.getInstance().setCharacteristicNotification(BLEManager.getInstance().getGattCharacteristic(Constant.UUID_SERVICE, Constant.UUID_NOTIFY), true)) {
                start2MainActivity();
            } else {
                playToast(getString(R.string.open_notification_failure));
            }
        }
    }

    /**
     * The entity goes as an extra under MainActivity.DATA. onServicesDiscovered already dismissed
     * the dialog, so the dismiss here finds none.
     */
    private void start2MainActivity() {
        Intent intent = new Intent(BleListActivity.this, MainActivity.class);
        intent.putExtra(MainActivity.DATA, mBleListAdapter.getItem(mClickPosition));
        startActivity(intent);
        dismissDialog();
    }

    @Override
    public void onConnectedChanged(int status) {
        super.onConnectedChanged(status);
    }

    /**
     * Handed to BLEManager with each scan. If BLEManager's scanResult flag is set, the scan is
     * stopped; otherwise onRefresh starts a new one, so scanning repeats until that flag is set.
     */
    private final Runnable scanTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (BLEManager.getInstance().scanResult) {
                BLEManager.getInstance().stopScan(this);
            } else {
                onRefresh();
            }
        }
    };

    @Override
    public void onRefresh() {
        // Start scan; the first device it finds replaces the old list
        isNeedClear = true;
        BLEManager.getInstance().startScan(callback, mDelayTime, scanCancleCallback, scanTimeoutRunnable);
    }

    /**
     * Request code shared by the permission request and onRequestPermissionsResult.
     */
    private final int REQUEST_COARSE_LOCATION = 0;

    private void mayRequestLocation() {
        // Runtime permissions exist only from API 23 on; earlier versions skip the request. A
        // rationale toast is shown first when the system reports that one should be.
        if (Build.VERSION.SDK_INT >= 23) {
            int checkLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (checkLocationPermission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    playToast(getString(R.string.ble_need));
                }
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_COARSE_LOCATION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_COARSE_LOCATION:
                // An empty result array or a denial leaves the list without a new scan.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScan();
                }
                break;

            default:
                break;
        }
    }
}
