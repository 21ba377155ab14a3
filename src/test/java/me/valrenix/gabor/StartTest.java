/*
 * Launches the app, creates its surface, and writes the first frame to target/screen.png for
 * viewing. It checks a pixel inside the start button against a fixed colour. It also checks that
 * the centre of each of the 32 tiles, laid out four to a row, is not white.
 */
package me.valrenix.gabor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: launches the app as Android does, draws its first frame and saves it as target/screen.png. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstFrameShowsStartButtonOverFourColumnsOfTiles() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.MainView view = a.view;
        view.surfaceCreated(view.getHolder());

        Bitmap screen = ShadowScreenSurface.screen;
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Probed an eighth of st into the button so the sample stays clear of its edge and any
        // label at its middle.
        assertEquals(0xff1e5bc6, screen.getPixel(view.st + view.st / 8, view.jt / 2));
        for (int i = 0; i < 32; i++) {
            int x = i % 4 * a.ww + view.satan + a.ww / 2, y = i / 4 * a.hh + view.joutan + a.hh / 2;
            assertNotEquals("tile " + i, Color.WHITE, screen.getPixel(x, y));
        }
        // Tiles begin at or below the button's height jt, so the button row never overlaps the
        // first tile row.
        assertTrue(view.joutan >= view.jt);
    }
}
