/*
 * Drives ConvertAdapter's background step directly, with the launcher as its context and callback,
 * and checks each output file by its bytes or decoded pixels. convert() runs doInBackground
 * synchronously as position 0 of last index 0, writing into the folder "t" that setUp creates, and
 * returns the written file. assertColour lets each channel differ by less than 12, so lossy JPEG
 * output still matches.
 */
package com.ralmebex.imageconverter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.android.billingclient.api.BillingClient;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ConvertAdapter's branches, run with the launcher as its ConvertInterface and green as the transparent colour. */
@RunWith(RobolectricTestRunner.class)
public class ConvertAdapterTest {
    private HomeActivity home;

    @Before
    public void setUp() {
        // Clearing the singleton and billing state keeps picked images or purchases from one test
        // out of the next.
        Constant.instance = null;
        BillingClient.resetForTest();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The output folder must exist beforehand, because convert() bypasses convertImages, which
        // is what normally creates it.
        Device.storage("Image Converter/t").mkdirs();
    }

    private File convert(File source, String type) {
        // Green is the fill colour, so filled areas can be told apart from white and from the
        // source colours.
        return new File(new ConvertAdapter(home, Color.GREEN, type, 100, "t", source.getPath(), 0, 0).doInBackground());
    }

    private static void assertColour(int expected, int actual) {
        // The actual pixel in hex is the failure message.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    @Test
    public void sameTypeIsAByteCopy() throws Exception {
        File source = Device.picture("in/a.png", 10, 10, Color.RED);
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(convert(source, "PNG").toPath()));
    }

    @Test
    public void transparentPartsTakeTheGivenColourInAJpeg() throws Exception {
        // The left half stays fully transparent, since a new ARGB_8888 bitmap starts all zero, and
        // the right half is opaque blue.
        Bitmap half = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        for (int x = 10; x < 20; x++) {
            for (int y = 0; y < 10; y++) {
                half.setPixel(x, y, Color.BLUE);
            }
        }
        File source = Device.storage("in/half.png");
        source.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(source)) {
            half.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap jpeg = BitmapFactory.decodeFile(convert(source, "JPG").getPath());
        // (3,5) lies in the transparent half and (16,5) in the blue half.
        assertColour(Color.GREEN, jpeg.getPixel(3, 5));
        assertColour(Color.BLUE, jpeg.getPixel(16, 5));
        // a bitmap format the type names is written in that format, transparency kept
        File webp = convert(source, "WEBP");
        // A WebP file starts with the RIFF container tag.
        assertEquals("RIFF", new String(Files.readAllBytes(webp.toPath()), 0, 4, "US-ASCII"));
        assertEquals(0, Color.alpha(BitmapFactory.decodeFile(webp.getPath()).getPixel(3, 5)));
    }

    @Test
    public void brokenTiffOrNamelessSourceEndsTheTask() throws Exception {
        File nameless = Device.storage("in/photo");
        // A real PNG without an extension still converts to a red JPEG.
        assertTrue(Device.picture("in/photo.png", 10, 10, Color.RED).renameTo(nameless));
        assertColour(Color.RED, BitmapFactory.decodeFile(convert(nameless, "JPG").getPath()).getPixel(5, 5));
        File broken = Device.storage("in/broken.tiff");
        Files.write(broken.toPath(), "not a picture".getBytes("US-ASCII"));
        // An unreadable TIFF leaves an empty output file instead of throwing out of the task.
        assertEquals(0, convert(broken, "JPG").length());
    }

    @Test
    public void tiffSourceGivesAJpegAtHalfSize() throws Exception {
        // The TIFF is produced by the converter itself and then converted back to JPEG, where
        // 40x30 becomes 20x15.
        File tiff = convert(Device.picture("in/a.png", 40, 30, Color.RED), "TIFF");
        File jpeg = convert(tiff, "JPG");
        byte[] bytes = Files.readAllBytes(jpeg.toPath());
        // FF D8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xff, bytes[0]);
        assertEquals((byte) 0xd8, bytes[1]);
        Bitmap bitmap = BitmapFactory.decodeFile(jpeg.getPath());
        assertEquals(20, bitmap.getWidth());
        assertEquals(15, bitmap.getHeight());
        assertColour(Color.RED, bitmap.getPixel(10, 7));
    }

    @Test
    public void pdfSourceGivesItsFirstPageAsAPicture() throws Exception {
        File pdf = convert(Device.picture("in/a.png", 40, 30, Color.RED), "PDF");
        File jpeg = convert(pdf, "JPG");
        assertEquals((byte) 0xff, Files.readAllBytes(jpeg.toPath())[0]);
        Bitmap page = BitmapFactory.decodeFile(jpeg.getPath());
        // an A4 page at the display's density; the picture fills the printable width from the top
        assertEquals(595, page.getWidth());
        assertEquals(842, page.getHeight());
        // (297,200) lies inside the picture near the top of the page, and (297,800) lies in the
        // blank lower part.
        assertColour(Color.RED, page.getPixel(297, 200));
        assertColour(Color.WHITE, page.getPixel(297, 800));
    }
}
