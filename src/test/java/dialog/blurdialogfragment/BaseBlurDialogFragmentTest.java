/*
 * Blurs a 5 by 3 black bitmap with a single white pixel in place at radius 1 and checks the
 * resulting grey values, both inside the image and at its top edge.
 */
package dialog.blurdialogfragment;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseBlurDialogFragmentTest {

    @Test
    public void blurAveragesEachPixelWithItsNeighboursInBothDirections() {
        Bitmap bitmap = Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF000000);
        bitmap.setPixel(2, 1, 0xFFFFFFFF);
        // Radius 1 averages a window of 3 pixels, first along rows and then down columns, writing
        // back into the same bitmap.
        BaseBlurDialogFragment.blur(bitmap, 1);
        // 255 spread over 3 pixels across, then 3 down: 255 / 3 / 3 = 28
        assertEquals(0xFF1C1C1C, bitmap.getPixel(2, 1));
        assertEquals(0xFF1C1C1C, bitmap.getPixel(1, 1));
        // Two columns away from the white pixel lies outside the radius-1 window in both passes.
        assertEquals(0xFF000000, bitmap.getPixel(0, 1));
        // at an edge the average is over the pixels that exist: 85 / 2 = 42
        assertEquals(0xFF2A2A2A, bitmap.getPixel(1, 0));
    }
}
