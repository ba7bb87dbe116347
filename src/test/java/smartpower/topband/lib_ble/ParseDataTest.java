/*
 * Checks BLEManager.parseData on hand-built advertisement records, including records that end
 * early.
 */
package smartpower.topband.lib_ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;

public class ParseDataTest {

    @Test
    public void collectsSixteenAndOneTwentyEightBitUuidsAndStopsAtTheEnd() {
        UUID battery = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
        UUID custom = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
        // The flags structure is skipped. Type 3 gives ffe0 and 180f from little-endian pairs, and
        // type 7 gives one reversed 128-bit UUID. The zero length then stops parsing, so 0x180a is
        // never read.
        byte[] record = {
                2, 0x01, 0x06,
                5, 0x03, (byte) 0xe0, (byte) 0xff, 0x0f, 0x18,
                17, 0x07, (byte) 0x9e, (byte) 0xca, (byte) 0xdc, 0x24, 0x0e, (byte) 0xe5, (byte) 0xa9, (byte) 0xe0,
                (byte) 0x93, (byte) 0xf3, (byte) 0xa3, (byte) 0xb5, 0x01, 0x00, 0x40, 0x6e,
                0, 0x03, 0x0a, 0x18};
        assertEquals(Arrays.asList(battery, UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), custom),
                BLEManager.parseData(record).uuids);

        // At index 3, length 5 reaches index 8, beyond this 7-byte array, so parsing stops with
        // nothing collected.
        byte[] truncated = {2, 0x01, 0x06, 5, 0x03, (byte) 0xe0, (byte) 0xff};
        assertTrue(BLEManager.parseData(truncated).uuids.isEmpty());
        assertTrue(BLEManager.parseData(new byte[0]).uuids.isEmpty());
    }
}
