/*
 * Draws the app's progress views under Robolectric's native graphics into 100×100 bitmaps and
 * checks one pixel inside the fill and one outside it. Battery and Thermometer come from app
 * layouts, so their XML attributes apply. The ring is built with no attributes, and DialView is
 * only driven through its surface callbacks.
 */
package com.ralralor.battery.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.ralralor.battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The custom views draw their progress from their attributes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    private static Bitmap draw(View view) {
        // Without a layout the view has zero size and would draw nothing.
        view.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void viewsFillToTheirProgress() {
        Application app = RuntimeEnvironment.getApplication();
        Battery battery = LayoutInflater.from(app).inflate(R.layout.gv_battery_item, null).findViewById(R.id.battery);
        // At 50 the assertions expect fill at y 45 and background at y 20.
        battery.setProgress(50);
        Bitmap cell = draw(battery);
        assertEquals(Color.GREEN, cell.getPixel(40, 45));
        assertEquals(Color.WHITE, cell.getPixel(40, 20));
        // Moving the view right by 50 must not change the drawing, since View.draw paints in the
        // view's own coordinates.
        battery.layout(50, 0, 150, 100);
        Bitmap shifted = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        battery.draw(new Canvas(shifted));
        assertTrue(cell.sameAs(shifted));

        Thermometer thermometer = LayoutInflater.from(app).inflate(R.layout.fragment_utc, null).findViewById(R.id.Thermometer2);
        thermometer.setProgress(2500);
        Bitmap bar = draw(thermometer);
        assertEquals(Color.GREEN, bar.getPixel(10, 14));
        assertEquals(Color.rgb(0x19, 0x76, 0xd2), bar.getPixel(10, 30));

        RoundProgressBar ring = new RoundProgressBar(app, null);
        // A quarter is expected to colour the upper right and leave the lower left grey.
        ring.setProgress(25);
        Bitmap round = draw(ring);
        assertEquals(Color.GREEN, round.getPixel(82, 18));
        assertEquals(Color.LTGRAY, round.getPixel(18, 82));
    }

    @Test
    public void dialViewDrawsAgainOnANewSurface() {
        DialView dial = new DialView(RuntimeEnvironment.getApplication(), null);
        // The test passes when creating the surface a second time after destroying it throws
        // nothing.
        dial.surfaceCreated(dial.getHolder());
        dial.surfaceDestroyed(dial.getHolder());
        dial.surfaceCreated(dial.getHolder());
        dial.surfaceDestroyed(dial.getHolder());
    }
}
