/*
 * Checks SmartPowerUtil on frames built by BatteryRig.frame: broadcastUpdate must join a frame
 * sent in 20-byte pieces and refuse an altered one, getBatteryInfo must list cells, and
 * handleMessage must fill a BatteryEntity. broadcastUpdate keeps state between calls, so the call
 * order in the first test matters.
 */
package com.ralralor.battery.utils;

import static com.ralralor.battery.BatteryRig.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralralor.battery.entity.BatteryEntity;
import com.ralralor.battery.entity.BatteryInfoEntity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartPowerUtilTest {

    /**
     * Drops the first byte and decodes the rest with the platform charset, giving the string form
     * that getBatteryInfo and handleMessage take.
     */
    private static String text(byte[] frame) {
        return new String(frame, 1, frame.length - 1);
    }

    @Test
    public void broadcastUpdateChecksTheSumAcrossNotifications() {
        byte[] bad = frame(12850, 0, 100000, 100, 80, 2981, 0, 0, 3300, 3301, 3302, 3303);
        // With one byte altered after building, broadcastUpdate is expected to return an empty
        // string.
        bad[1] = 'F';
        assertEquals("", SmartPowerUtil.broadcastUpdate(bad));

        byte[] good = frame(12850, 0, 100000, 100, 80, 2981, 0, 0, 3300, 3301, 3302, 3303);
        // When the frame is sent as 20-byte pieces, the first two are expected to give an empty
        // string and the last the joined text.
        assertEquals("", SmartPowerUtil.broadcastUpdate(Arrays.copyOfRange(good, 0, 20)));
        assertEquals("", SmartPowerUtil.broadcastUpdate(Arrays.copyOfRange(good, 20, 40)));
        String read = SmartPowerUtil.broadcastUpdate(Arrays.copyOfRange(good, 40, good.length));
        // Only the first 65 of the 66 characters are compared, so the last one is left unchecked.
        assertEquals(66, read.length());
        assertEquals(text(good).substring(0, 65), read.substring(0, 65));
    }

    @Test
    public void getBatteryInfoCountsTheCells() {
        // Cell values come last; 3300, 0, 3302, 3303 give four entries, so this zero still counts.
        List<BatteryInfoEntity> four = SmartPowerUtil.getBatteryInfo(text(frame(0, 0, 0, 0, 0, 0, 0, 0, 3300, 0, 3302, 3303)));
        assertEquals(4, four.size());
        assertEquals("Cell 1", four.get(0).name);
        assertEquals("3300mV", four.get(0).mv);
        assertEquals(3300, four.get(0).progressbar);
        // Eight values with the fourth one zero are expected to give 7 entries, and sixteen values
        // with two zeros give 14.
        assertEquals(7, SmartPowerUtil.getBatteryInfo(text(frame(0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 0, 5, 6, 7, 8))).size());
        assertEquals(14, SmartPowerUtil.getBatteryInfo(text(frame(0, 0, 0, 0, 0, 0, 0, 0,
                1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 11, 12, 13, 0, 15, 16))).size());
    }

    @Test
    public void handleMessageKeepsTheCapacityAgainstAJump() {
        BatteryEntity entity = new BatteryEntity(null, 0);
        assertFalse(SmartPowerUtil.handleMessage("A0", entity));
        SmartPowerUtil.handleMessage(text(frame(12850, 0, 100000, 100, 80, 2981, 0, 0, 1, 2, 3, 4)), entity);
        SmartPowerUtil.handleMessage(text(frame(12850, 0, 100000, 100, 80, 2981, 0, 0, 1, 2, 3, 4)), entity);
        // Capacity jumps from 100000 to 110000 after two equal readings; the assertions expect the
        // new voltage to be taken and the capacity to be kept.
        SmartPowerUtil.handleMessage(text(frame(12900, 0, 110000, 100, 80, 2981, 0, 0, 1, 2, 3, 4)), entity);
        assertEquals(100000, entity.getmCapacity());
        assertEquals(12900, entity.getmVoltage());
        // A fall to 99000 is expected to be accepted.
        SmartPowerUtil.handleMessage(text(frame(12900, 0, 99000, 100, 80, 2981, 0, 0, 1, 2, 3, 4)), entity);
        assertEquals(99000, entity.getmCapacity());
    }
}
