/*
 * Application subclass that only runs BleApplication's own onCreate.
 */
package com.ralralor.battery.activity;

import smartpower.topband.lib_ble.BleApplication;

public class MyApp extends BleApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
