/*
 * Checks both ways the launch can go. With Bluetooth LE, the first screen shows its version,
 * starts one scan and shows the refresh spinner. Without it, the app toasts and finishes before
 * scanning.
 */
package com.ralralor.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.ralralor.battery.activity.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the app from the launcher intent that the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The cast is unchecked because the launcher class is known only by name, from the manifest,
     * at run time.
     */
    @SuppressWarnings("unchecked")
    static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // Confirms the manifest's application class is in use before launching.
        assertTrue(app instanceof MyApp);
        // Resolved through the package manager, so a manifest without a launcher entry fails on
        // the next line with a null intent.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start and resume with that same intent.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Runs what the activity posted during start-up before the asserts look.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launcherShowsVersionAndScans() throws Exception {
        // Setting the feature before launch selects the scanning path; the other test leaves it
        // unset.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        Activity activity = launch();
        assertEquals("Version: 1.0", ((TextView) activity.findViewById(R.id.text_version)).getText().toString());
        assertTrue(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
    }

    @Test
    public void withoutBleShowsToastAndFinishes() throws Exception {
        Activity activity = launch();
        assertEquals(activity.getString(R.string.unsupport_BLE), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // No scan may start once the activity decides to finish.
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size() > 0);
    }
}
