/*
 * Checks what MainActivity's pages show for battery frames sent through BatteryRig, and the
 * dialogs behind the dot icon. Each test starts from a freshly connected MainActivity opened in
 * openMain. Tabs are switched by clicking their icons before frames arrive, and send runs posted
 * work, so views are read straight after it.
 */
package com.ralralor.battery.fragment;

import static com.ralralor.battery.BatteryRig.frame;
import static com.ralralor.battery.BatteryRig.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralralor.battery.BatteryRig;
import com.ralralor.battery.R;
import com.ralralor.battery.activity.MainActivity;
import com.ralralor.battery.view.RoundProgressBar;
import com.ralralor.battery.view.Thermometer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {
    private BatteryRig rig;
    private MainActivity main;

    @Before
    public void openMain() {
        rig = new BatteryRig("00:11:22:33:44:01", "Batt-1", true);
        main = rig.openMain();
    }

    /**
     * Reads a TextView's text from MainActivity's layout.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void liveFrameShowsOnBasicInfo() {
        // Four cells, SoC 80, positive current and 100 cycles; 12850 is expected to read 12.9V and
        // 100000 to read 100.0AH.
        rig.send(frame(12850, 5000, 100000, 100, 80, 2981, 0, 0, 3300, 3301, 3302, 3303));
        assertEquals(80, ((RoundProgressBar) main.findViewById(R.id.roundProgressBar1)).getProgress());
        assertEquals("12.9V", text(R.id.Voltage_basic));
        assertEquals("100.0AH", text(R.id.capacity));
        assertEquals("Charging", text(R.id.status));
        assertEquals("Perfect", text(R.id.health));

        // Negative current gives Discharging, and 2001 cycles drops health to Good.
        rig.send(frame(12850, -5000, 100000, 2001, 80, 2981, 0, 0, 3300, 3301, 3302, 3303));
        assertEquals("Discharging", text(R.id.status));
        assertEquals("Good", text(R.id.health));
        // Zero current gives Standby, and 2000 cycles is still Perfect, fixing the health boundary
        // between 2000 and 2001.
        rig.send(frame(12850, 0, 100000, 2000, 80, 2981, 0, 0, 3300, 3301, 3302, 3303));
        assertEquals("Standby", text(R.id.status));
        assertEquals("Perfect", text(R.id.health));
    }

    @Test
    public void utcPageShowsDialsAndThermometers() {
        main.findViewById(R.id.iv_para).performClick();
        rig.send(frame(48000, -5000, 100000, 6200, 80, 2981, 0, 0, 3300, 3301, 3302, 3303));
        // 48000 is expected to turn the voltage dial 160 degrees.
        assertEquals(160f, main.findViewById(R.id.dialView1).getRotation(), 0.01f);
        assertEquals("48.0V", text(R.id.text_voltage));
        // -5000 turns the current dial 5 degrees and reads -5.0A.
        assertEquals(5f, main.findViewById(R.id.dialView2).getRotation(), 0.01f);
        assertEquals("-5.0A", text(R.id.text_current));
        // Temperature 2981 reads 25.0, while 6200 cycles read 5000, so the second thermometer
        // shows at most 5000 here.
        assertEquals("25.0", ((Thermometer) main.findViewById(R.id.Thermometer1)).getContent());
        assertEquals("5000", ((Thermometer) main.findViewById(R.id.Thermometer2)).getContent());

        // A current of 20 reads 0.0A with the dial at 0, and 4000 cycles show unchanged.
        rig.send(frame(48000, 20, 100000, 4000, 80, 2981, 0, 0, 3300, 3301, 3302, 3303));
        assertEquals(0f, main.findViewById(R.id.dialView2).getRotation(), 0.01f);
        assertEquals("0.0A", text(R.id.text_current));
        assertEquals("4000", ((Thermometer) main.findViewById(R.id.Thermometer2)).getContent());
    }

    @Test
    public void eventsPageListsRisingAndFallingBitsNewestFirst() {
        main.findViewById(R.id.iv_charge).performClick();
        ListView list = main.findViewById(R.id.list_evens);
        // Status 0x11 and AFE 0x20 set three bits at once, giving three entries, newest first.
        rig.send(frame(12850, 0, 100000, 100, 80, 2981, 0x11, 0x20, 3300, 3301, 3302, 3303));
        assertEquals(3, list.getAdapter().getCount());
        // endsWith is used because each entry has other text before the message.
        assertTrue(((String) list.getAdapter().getItem(0)).endsWith(main.getString(R.string.Over_current_when_discharging)));
        assertTrue(((String) list.getAdapter().getItem(1)).endsWith(main.getString(R.string.Hi_Temp_when_charging)));
        assertTrue(((String) list.getAdapter().getItem(2)).endsWith(main.getString(R.string.energy_short)));

        // Clearing 0x01 and the AFE bit while 0x10 stays set adds two return-to-normal entries and
        // none for the bit that held.
        rig.send(frame(12850, 0, 100000, 100, 80, 2981, 0x10, 0, 3300, 3301, 3302, 3303));
        assertEquals(5, list.getAdapter().getCount());
        assertTrue(((String) list.getAdapter().getItem(0)).endsWith(main.getString(R.string.Temp_returned_to_normal)));
        assertTrue(((String) list.getAdapter().getItem(1)).endsWith(main.getString(R.string.energy_short_to_normal)));
    }

    @Test
    public void buyPageOpensTheShop() {
        main.findViewById(R.id.iv_buy).performClick();
        // The shop link fires an ACTION_VIEW intent with the shop address.
        main.findViewById(R.id.tv_go_web).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.battery-shop.example", intent.getDataString());
    }

    @Test
    public void backArrowFinishes() {
        main.findViewById(R.id.back).performClick();
        assertTrue(main.isFinishing());
    }

    /**
     * Opens the password dialog from the dot icon, confirms the given password and returns
     * whichever dialog is newest: the info dialog for 1234, the rename dialog for 5678, an error
     * otherwise.
     */
    private AlertDialog login(String password) {
        main.findViewById(R.id.dot).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.PasswordEidtText)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static int light(AlertDialog dialog, int id) {
        // The resource id a light's drawable was created from, which tells red from green.
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void infoDialogShowsLightsAndCells() {
        // Status 0x81 sets two bits, lighting HV and HTC red; the others stay green.
        rig.send(frame(12850, 0, 100000, 100, 80, 2981, 0x81, 0, 3300, 3301, 3302, 3303));
        AlertDialog info = login("1234");
        assertEquals(R.drawable.red_light, light(info, R.id.HV));
        assertEquals(R.drawable.red_light, light(info, R.id.HTC));
        assertEquals(R.drawable.green_light, light(info, R.id.LV));
        assertEquals(R.drawable.green_light, light(info, R.id.HTD));
        // One grid cell per cell value in the frame.
        assertEquals(4, ((GridView) info.findViewById(R.id.gv_batter)).getAdapter().getCount());
    }

    @Test
    public void renameDialogWritesTheName() {
        AlertDialog rename = login("5678");
        ((EditText) rename.findViewById(R.id.NameEidtText)).setText("abc");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The name is written as its bytes followed by their count: abc gives three bytes and a
        // trailing 3.
        assertArrayEquals(new byte[]{'a', 'b', 'c', 3}, shadowOf(rig.gatt).getLatestWrittenBytes());

        rename = login("5678");
        ((EditText) rename.findViewById(R.id.NameEidtText)).setText("\u00e4b");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The count is of UTF-8 bytes, not characters: ä takes two bytes, so two characters still
        // end in 3.
        assertArrayEquals(new byte[]{(byte) 0xC3, (byte) 0xA4, 'b', 3}, shadowOf(rig.gatt).getLatestWrittenBytes());
    }

    @Test
    public void otherPasswordShowsTheError() {
        // An empty password matches neither code, so the error dialog shows.
        AlertDialog error = login("");
        // innerText gathers the text of the whole dialog window.
        assertTrue(shadowOf(error.getWindow().getDecorView()).innerText().contains(main.getString(R.string.password_error)));
    }
}
