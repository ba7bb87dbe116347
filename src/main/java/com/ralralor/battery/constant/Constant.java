/*
 * Holds the UUIDs that the app and its tests use to find the battery's service and
 * characteristics; the three differ only in their first group.
 */
package com.ralralor.battery.constant;

import java.util.UUID;

/**
 * The battery's GATT service, its notifying characteristic and its rename characteristic.
 */
public class Constant {
    public static final UUID UUID_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_NOTIFY = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_RENAME = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
}
