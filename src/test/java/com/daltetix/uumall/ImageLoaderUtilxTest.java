/*
 * Checks that ImageLoaderUtilx decodes a local PNG into an ImageView at its real size, and that
 * options passed to displayImage are the ones applied.
 */
package com.daltetix.uumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderUtilxTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void displayImagePutsLocalImageIntoView() throws Exception {
        // A 64x48 image is written with the JVM's ImageIO, so the decoded bitmap's size can be
        // compared.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        File file = folder.newFile("goods.png");
        ImageIO.write(image, "png", file);
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());

        ImageLoaderUtilx.getInstance(RuntimeEnvironment.getApplication()).displayImage(view, "file://" + file.getAbsolutePath());
        // Loading is asynchronous: polls up to 100 times at 50 ms, about 5 seconds, idling the
        // main looper each time so the posted display can run.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertEquals(48, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void displayImageUsesTheOptionsItIsGiven() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ColorDrawable empty = new ColorDrawable(Color.GRAY);
        // An empty URI makes the loader show the options' empty-URI drawable at once; assertSame
        // shows the given options were used rather than defaults.
        ImageLoaderUtilx.getInstance(RuntimeEnvironment.getApplication()).displayImage(view, "", null,
                new DisplayImageOptions.Builder().showImageForEmptyUri(empty).build());
        assertSame(empty, view.getDrawable());
    }
}
