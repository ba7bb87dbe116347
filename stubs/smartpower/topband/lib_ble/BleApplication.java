/*
 * Stand-in for the battery maker's BLE library smartpower.topband.lib_ble, which can't be had:
 * a small working replacement on the plain android.bluetooth API, written from this app's calls.
 */
package smartpower.topband.lib_ble;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context where the library and the app can read it.
 */
public class BleApplication extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
