/*
 * Stand-in for the battery maker's BLE library smartpower.topband.lib_ble, which can't be had:
 * a small working replacement on the plain android.bluetooth API, written from this app's calls.
 */
package smartpower.topband.lib_ble;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The service UUIDs that an advertisement lists.
 */
public class ParsedAd {
    public List<UUID> uuids = new ArrayList<>();
}
